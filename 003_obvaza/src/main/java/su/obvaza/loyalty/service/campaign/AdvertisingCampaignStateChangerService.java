/*
 * Status changes for advertising campaigns, with the behaviour coming from
 * CampaignStateChangerService.
 */
package su.obvaza.loyalty.service.campaign;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.ICampaignMetaInfoApi;
import su.obvaza.loyalty.api.IAdvertisingCampaignStateChangerApi;

/**
 * Смена статуса рекламных акций.
 */
@Service
public class AdvertisingCampaignStateChangerService extends CampaignStateChangerService implements IAdvertisingCampaignStateChangerApi {

    /**
     * Asking for the concrete AdvertisingCampaignMongoService makes Spring inject the advertising
     * store, not another campaign store, into the base class.
     */
    @Autowired
    public AdvertisingCampaignStateChangerService(AdvertisingCampaignMongoService campaignStore, ICampaignMetaInfoApi campaignMetaInfoApi) {
        super(campaignStore, campaignMetaInfoApi);
    }
}
