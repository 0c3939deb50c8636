/*
 * Status changes come from CampaignStateChangerService; this subclass only binds that logic to the
 * limit campaign store.
 */
package su.obvaza.loyalty.service.campaign;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.ICampaignMetaInfoApi;
import su.obvaza.loyalty.api.ILimitCampaignStateChangerApi;

/**
 * Смена статуса акций списания бонусов.
 */
@Service
public class LimitCampaignStateChangerService extends CampaignStateChangerService implements ILimitCampaignStateChangerApi {

    /**
     * Takes the concrete LimitCampaignMongoService, so the inherited logic acts on limit
     * campaigns.
     */
    @Autowired
    public LimitCampaignStateChangerService(LimitCampaignMongoService campaignStore, ICampaignMetaInfoApi campaignMetaInfoApi) {
        super(campaignStore, campaignMetaInfoApi);
    }
}
