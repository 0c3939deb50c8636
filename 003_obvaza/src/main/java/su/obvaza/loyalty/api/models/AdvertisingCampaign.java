/*
 * Advertising campaign stored in the advertisingCampaigns collection. It adds a display order that
 * defaults to OTHER and a nullable Integer priority, and getCampaignType returns ADVERTISING.
 */
package su.obvaza.loyalty.api.models;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Рекламная акция.
 */
@Getter
@Setter
@ToString(callSuper = true)
@Document(collection = "advertisingCampaigns")
public class AdvertisingCampaign extends Campaign {

    /**
     * Порядок показа: первой или в общем порядке.
     */
    public enum Order {
        FIRST,
        OTHER
    }

    private Order order = Order.OTHER;
    private Integer priority;

    @Override
    public CampaignType getCampaignType() {
        return CampaignType.ADVERTISING;
    }
}
