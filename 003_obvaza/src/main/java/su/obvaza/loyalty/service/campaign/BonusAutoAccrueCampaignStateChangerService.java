/*
 * Status changes for bonus auto-accrual campaigns, with the behaviour coming from
 * CampaignStateChangerService.
 */
package su.obvaza.loyalty.service.campaign;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.ICampaignMetaInfoApi;
import su.obvaza.loyalty.api.IBonusAutoAccrueCampaignStateChangerApi;

/**
 * Смена статуса акций автоначисления бонусов.
 */
@Service
public class BonusAutoAccrueCampaignStateChangerService extends CampaignStateChangerService implements IBonusAutoAccrueCampaignStateChangerApi {

    /**
     * Asking for the concrete BonusAutoAccrueCampaignMongoService makes Spring inject that store,
     * not another campaign store, into the base class.
     */
    @Autowired
    public BonusAutoAccrueCampaignStateChangerService(BonusAutoAccrueCampaignMongoService campaignStore, ICampaignMetaInfoApi campaignMetaInfoApi) {
        super(campaignStore, campaignMetaInfoApi);
    }
}
