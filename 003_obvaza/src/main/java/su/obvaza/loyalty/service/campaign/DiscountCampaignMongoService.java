/*
 * Campaign store for discount campaigns, bound to the discount entity class and collection. It
 * adds three narrowed lookups: members of a composite campaign, and campaigns or templates flagged
 * minPriceIgnored. Each one passes a single Criteria to the base class's campaign or template
 * search.
 */
package su.obvaza.loyalty.service.campaign;

import static org.springframework.data.mongodb.core.query.Criteria.where;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.ICampaignMongoBaseApi;
import su.obvaza.loyalty.api.ICatalogMongoApi;
import su.obvaza.loyalty.api.IDiscountCampaignMongoBaseApi;
import su.obvaza.loyalty.api.ILoyaltyGenerateIdApi;
import su.obvaza.loyalty.api.models.Campaign;
import su.obvaza.loyalty.api.models.DiscountCampaign;
import su.obvaza.loyalty.api.models.utils.LoyaltyConstants;

/**
 * Дисконтные акции (коллекция акций и коллекция их шаблонов).
 */
@Service
// интерфейс вида акций объявлен вторым: см. CampaignMongoService
public class DiscountCampaignMongoService extends CampaignMongoService<DiscountCampaign>
        implements ICampaignMongoBaseApi<DiscountCampaign>, IDiscountCampaignMongoBaseApi {

    /**
     * The entity class and collection constant given to the base class route every inherited read
     * and write to the discount collection.
     */
    @Autowired
    public DiscountCampaignMongoService(MongoTemplate mongoTemplate, ILoyaltyGenerateIdApi generateIdApi,
            ICatalogMongoApi catalogMongoApi) {
        super(mongoTemplate, generateIdApi, catalogMongoApi, DiscountCampaign.class, LoyaltyConstants.CollectionName.DISCOUNT);
    }

    /**
     * A null argument becomes a Mongo equality with null, which matches documents where
     * compositeParentId is null or missing.
     */
    @Override
    public List<Campaign> getCampaignsByCompositeParentId(String compositeParentId) {
        return findCampaigns(where("compositeParentId").is(compositeParentId));
    }

    /**
     * Matches only documents where minPriceIgnored is exactly true, so a missing flag is excluded.
     */
    @Override
    public List<Campaign> getCampaignsMinPriceMinPriceIgnored() {
        return findCampaigns(where("minPriceIgnored").is(true));
    }

    /**
     * Same condition as above, but run through the base class's template search instead of the
     * campaign search.
     */
    @Override
    public List<Campaign> getCampaignTemplatesMinPriceIgnored() {
        return findTemplates(where("minPriceIgnored").is(true));
    }
}
