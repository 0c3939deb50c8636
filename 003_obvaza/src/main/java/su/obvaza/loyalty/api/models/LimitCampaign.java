/*
 * Campaign that limits bonus redemption, stored in limitCampaigns. disAppliedType, null until set,
 * chooses which discount campaigns the redemption applies to, and getCampaignType is fixed to
 * LIMIT.
 */
package su.obvaza.loyalty.api.models;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Акция ограничения списания бонусов.
 */
@Getter
@Setter
@ToString(callSuper = true)
@Document(collection = "limitCampaigns")
public class LimitCampaign extends Campaign {

    /**
     * На какие скидочные акции распространяется списание.
     */
    public enum DisAppliedType {
        ALL_CAMPAIGN,
        ALLOW_CAMPAIGN,
        NO_CAMPAIGN
    }

    private DisAppliedType disAppliedType;

    @Override
    public CampaignType getCampaignType() {
        return CampaignType.LIMIT;
    }
}
