/*
 * Storage for bonus auto-accrual campaigns, built on CampaignMongoService with the
 * BonusAutoAccrueCampaign class and the BONUS_AUTO_ACCRUE collection kind, plus one query for
 * active campaigns.
 */
package su.obvaza.loyalty.service.campaign;

import static org.springframework.data.mongodb.core.query.Criteria.where;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.ICampaignMongoBaseApi;
import su.obvaza.loyalty.api.ICatalogMongoApi;
import su.obvaza.loyalty.api.IBonusAutoAccrueCampaignMongoBaseApi;
import su.obvaza.loyalty.api.ILoyaltyGenerateIdApi;
import su.obvaza.loyalty.api.models.CampaignState;
import su.obvaza.loyalty.api.models.BonusAutoAccrueCampaign;
import su.obvaza.loyalty.api.models.utils.LoyaltyConstants;

/**
 * Акции автоначисления бонусов (коллекция акций и коллекция их шаблонов).
 */
@Service
// интерфейс вида акций объявлен вторым: см. CampaignMongoService
public class BonusAutoAccrueCampaignMongoService extends CampaignMongoService<BonusAutoAccrueCampaign>
        implements ICampaignMongoBaseApi<BonusAutoAccrueCampaign>, IBonusAutoAccrueCampaignMongoBaseApi {

    @Autowired
    public BonusAutoAccrueCampaignMongoService(MongoTemplate mongoTemplate, ILoyaltyGenerateIdApi generateIdApi,
            ICatalogMongoApi catalogMongoApi) {
        // The kind given here decides both the campaigns collection and its templates collection.
        super(mongoTemplate, generateIdApi, catalogMongoApi, BonusAutoAccrueCampaign.class, LoyaltyConstants.CollectionName.BONUS_AUTO_ACCRUE);
    }

    @Override
    public List<BonusAutoAccrueCampaign> getActiveCampaigns() {
        // Only the campaigns collection is searched, never the templates, and the typed find keeps
        // the elements as BonusAutoAccrueCampaign. Drafts of active campaigns carry DRAFT_ACTIVE,
        // so they are not returned.
        return find(where("state").is(CampaignState.ACTIVE));
    }
}
