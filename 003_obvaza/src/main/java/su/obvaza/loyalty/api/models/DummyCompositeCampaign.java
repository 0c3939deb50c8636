package su.obvaza.loyalty.api.models;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Строка составной акции в таблице акций (родитель входящих в неё акций).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class DummyCompositeCampaign extends Campaign {

    private Integer priority;

    public DummyCompositeCampaign(String name) {
        setName(name);
    }

    @Override
    public CampaignType getCampaignType() {
        return CampaignType.COMPOSITE;
    }
}
