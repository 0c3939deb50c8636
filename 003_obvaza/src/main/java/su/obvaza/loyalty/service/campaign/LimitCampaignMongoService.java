/*
 * Campaign store for LimitCampaign documents. It adds no logic of its own: everything is inherited
 * from CampaignMongoService, and this subclass only fixes the document class and the LIMIT
 * collection name.
 */
package su.obvaza.loyalty.service.campaign;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.ICampaignMongoBaseApi;
import su.obvaza.loyalty.api.ICatalogMongoApi;
import su.obvaza.loyalty.api.ILimitCampaignMongoBaseApi;
import su.obvaza.loyalty.api.ILoyaltyGenerateIdApi;
import su.obvaza.loyalty.api.models.LimitCampaign;
import su.obvaza.loyalty.api.models.utils.LoyaltyConstants;

/**
 * Акции списания бонусов (коллекция акций и коллекция их шаблонов).
 */
@Service
// интерфейс вида акций объявлен вторым: см. CampaignMongoService
public class LimitCampaignMongoService extends CampaignMongoService<LimitCampaign>
        implements ICampaignMongoBaseApi<LimitCampaign>, ILimitCampaignMongoBaseApi {

    /**
     * Passes LimitCampaign.class and CollectionName.LIMIT, so the inherited code works with that
     * type and collection; the other dependencies go to the base unchanged.
     */
    @Autowired
    public LimitCampaignMongoService(MongoTemplate mongoTemplate, ILoyaltyGenerateIdApi generateIdApi,
            ICatalogMongoApi catalogMongoApi) {
        super(mongoTemplate, generateIdApi, catalogMongoApi, LimitCampaign.class, LoyaltyConstants.CollectionName.LIMIT);
    }
}
