/*
 * Binds the shared state-change logic to the coupon campaign store, giving coupon campaigns their
 * own changer bean.
 */
package su.obvaza.loyalty.service.campaign;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.ICampaignMetaInfoApi;
import su.obvaza.loyalty.api.ICouponCampaignStateChangerApi;

/**
 * Смена статуса акций выдачи купонов.
 */
@Service
public class CouponCampaignStateChangerService extends CampaignStateChangerService implements ICouponCampaignStateChangerApi {

    /**
     * Taking the concrete coupon store, not the generic type, fixes which collection this changer
     * works on.
     */
    @Autowired
    public CouponCampaignStateChangerService(CouponCampaignMongoService campaignStore, ICampaignMetaInfoApi campaignMetaInfoApi) {
        super(campaignStore, campaignMetaInfoApi);
    }
}
