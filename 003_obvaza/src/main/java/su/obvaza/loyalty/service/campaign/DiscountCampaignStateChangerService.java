/*
 * Binds the shared state-change logic to the discount campaign store, giving discount campaigns
 * their own changer bean.
 */
package su.obvaza.loyalty.service.campaign;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.ICampaignMetaInfoApi;
import su.obvaza.loyalty.api.IDiscountCampaignStateChangerApi;

/**
 * Смена статуса дисконтных акций.
 */
@Service
public class DiscountCampaignStateChangerService extends CampaignStateChangerService implements IDiscountCampaignStateChangerApi {

    /**
     * Taking the concrete discount store fixes which collection this changer reads and writes.
     */
    @Autowired
    public DiscountCampaignStateChangerService(DiscountCampaignMongoService campaignStore, ICampaignMetaInfoApi campaignMetaInfoApi) {
        super(campaignStore, campaignMetaInfoApi);
    }
}
