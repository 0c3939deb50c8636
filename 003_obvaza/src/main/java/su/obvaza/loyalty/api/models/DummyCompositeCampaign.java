package su.obvaza.loyalty.api.models;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Строка составной акции в таблице акций (родитель входящих в неё акций). Своего статуса у составной акции нет:
 * строка - черновик, чтобы её можно было изменить и удалить (статусы входящих акций проверяются при удалении).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class DummyCompositeCampaign extends Campaign {

    private Integer priority;

    public DummyCompositeCampaign(String name) {
        setName(name);
        setState(CampaignState.DRAFT);
    }

    @Override
    public CampaignType getCampaignType() {
        return CampaignType.COMPOSITE;
    }
}
