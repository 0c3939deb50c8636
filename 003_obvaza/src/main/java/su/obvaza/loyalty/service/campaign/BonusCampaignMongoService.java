/*
 * Storage for bonus campaigns, built on CampaignMongoService with the BonusCampaign class and the
 * BONUS collection kind, plus a lookup of the rows belonging to one composite campaign.
 */
package su.obvaza.loyalty.service.campaign;

import static org.springframework.data.mongodb.core.query.Criteria.where;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.ICampaignMongoBaseApi;
import su.obvaza.loyalty.api.ICatalogMongoApi;
import su.obvaza.loyalty.api.IBonusCampaignMongoBaseApi;
import su.obvaza.loyalty.api.ILoyaltyGenerateIdApi;
import su.obvaza.loyalty.api.models.Campaign;
import su.obvaza.loyalty.api.models.BonusCampaign;
import su.obvaza.loyalty.api.models.utils.LoyaltyConstants;

/**
 * Бонусные акции (начисление бонусов) (коллекция акций и коллекция их шаблонов).
 */
@Service
// интерфейс вида акций объявлен вторым: см. CampaignMongoService
public class BonusCampaignMongoService extends CampaignMongoService<BonusCampaign>
        implements ICampaignMongoBaseApi<BonusCampaign>, IBonusCampaignMongoBaseApi {

    @Autowired
    public BonusCampaignMongoService(MongoTemplate mongoTemplate, ILoyaltyGenerateIdApi generateIdApi,
            ICatalogMongoApi catalogMongoApi) {
        // The kind given here decides both the campaigns collection and its templates collection.
        super(mongoTemplate, generateIdApi, catalogMongoApi, BonusCampaign.class, LoyaltyConstants.CollectionName.BONUS);
    }

    @Override
    public List<Campaign> getCampaignsByCompositeParentId(String compositeParentId) {
        // Matches campaigns whose compositeParentId equals the given id. Only the campaigns
        // collection is searched, and findCampaigns widens the result to Campaign.
        return findCampaigns(where("compositeParentId").is(compositeParentId));
    }
}
