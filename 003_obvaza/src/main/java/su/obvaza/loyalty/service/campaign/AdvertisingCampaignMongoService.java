/*
 * Storage for advertising campaigns. All reading, saving, copying and template handling comes from
 * CampaignMongoService; this class only fixes the campaign class and the collection kind.
 */
package su.obvaza.loyalty.service.campaign;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.ICampaignMongoBaseApi;
import su.obvaza.loyalty.api.ICatalogMongoApi;
import su.obvaza.loyalty.api.IAdvertisingCampaignMongoBaseApi;
import su.obvaza.loyalty.api.ILoyaltyGenerateIdApi;
import su.obvaza.loyalty.api.models.AdvertisingCampaign;
import su.obvaza.loyalty.api.models.utils.LoyaltyConstants;

/**
 * Рекламные акции (коллекция акций и коллекция их шаблонов).
 */
@Service
// интерфейс вида акций объявлен вторым: см. CampaignMongoService
public class AdvertisingCampaignMongoService extends CampaignMongoService<AdvertisingCampaign>
        implements ICampaignMongoBaseApi<AdvertisingCampaign>, IAdvertisingCampaignMongoBaseApi {

    @Autowired
    public AdvertisingCampaignMongoService(MongoTemplate mongoTemplate, ILoyaltyGenerateIdApi generateIdApi,
            ICatalogMongoApi catalogMongoApi) {
        // From the ADVERTISING kind, the base constructor derives the campaigns collection name
        // and, by renaming it, the templates collection name, so the two always change together.
        super(mongoTemplate, generateIdApi, catalogMongoApi, AdvertisingCampaign.class, LoyaltyConstants.CollectionName.ADVERTISING);
    }
}
