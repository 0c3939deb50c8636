/*
 * Status changes for bonus campaigns, with the behaviour coming from CampaignStateChangerService.
 */
package su.obvaza.loyalty.service.campaign;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.ICampaignMetaInfoApi;
import su.obvaza.loyalty.api.IBonusCampaignStateChangerApi;

/**
 * Смена статуса бонусных акций.
 */
@Service
public class BonusCampaignStateChangerService extends CampaignStateChangerService implements IBonusCampaignStateChangerApi {

    /**
     * Asking for the concrete BonusCampaignMongoService makes Spring inject the bonus store into
     * the base class.
     */
    @Autowired
    public BonusCampaignStateChangerService(BonusCampaignMongoService campaignStore, ICampaignMetaInfoApi campaignMetaInfoApi) {
        super(campaignStore, campaignMetaInfoApi);
    }
}
