/*
 * Campaign store for coupon-issuing campaigns. It reuses the generic campaign store and only binds
 * it to the coupon entity class and collection name, adding a lookup of all coupon campaigns.
 */
package su.obvaza.loyalty.service.campaign;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.ICampaignMongoBaseApi;
import su.obvaza.loyalty.api.ICatalogMongoApi;
import su.obvaza.loyalty.api.ICouponCampaignMongoBaseApi;
import su.obvaza.loyalty.api.ILoyaltyGenerateIdApi;
import su.obvaza.loyalty.api.models.Campaign;
import su.obvaza.loyalty.api.models.CouponCampaign;
import su.obvaza.loyalty.api.models.utils.LoyaltyConstants;

/**
 * Акции выдачи купонов (коллекция акций и коллекция их шаблонов).
 */
@Service
// интерфейс вида акций объявлен вторым: см. CampaignMongoService
public class CouponCampaignMongoService extends CampaignMongoService<CouponCampaign>
        implements ICampaignMongoBaseApi<CouponCampaign>, ICouponCampaignMongoBaseApi {

    /**
     * The entity class and collection constant passed to the base class decide where every
     * inherited read and write goes.
     */
    @Autowired
    public CouponCampaignMongoService(MongoTemplate mongoTemplate, ILoyaltyGenerateIdApi generateIdApi,
            ICatalogMongoApi catalogMongoApi) {
        super(mongoTemplate, generateIdApi, catalogMongoApi, CouponCampaign.class, LoyaltyConstants.CollectionName.COUPON);
    }

    /**
     * An empty Criteria adds no condition, so the inherited campaign lookup is not narrowed.
     */
    @Override
    public List<Campaign> getCampaigns() {
        return findCampaigns(new Criteria());
    }
}
