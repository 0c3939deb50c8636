/*
 * Result templates for coupon campaigns: a Spring bean that binds ResultTemplateService to the
 * COUPON_GEN built-in section and its own collection. The coupon condition-template service shares
 * that section.
 */
package su.obvaza.loyalty.service.template;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.models.CouponCampaign;
import su.obvaza.loyalty.api.template.ICouponGenResultTemplateMongoApi;
import su.obvaza.loyalty.api.template.engine.result.ICouponGenResultTemplateEngineApi;

/**
 * Шаблоны результатов купонных акций (коллекция {@value #COLLECTION}).
 */
@Service
public class CouponGenResultTemplateService extends ResultTemplateService
        implements ICouponGenResultTemplateMongoApi, ICouponGenResultTemplateEngineApi {

    public static final String COLLECTION = "couponGenResultTemplates";

    @Autowired
    public CouponGenResultTemplateService(MongoTemplate mongoTemplate, BuiltInTemplates builtInTemplates) {
        // CouponCampaign::new gives the base class a factory for new CouponCampaign objects.
        super(mongoTemplate, builtInTemplates, BuiltInTemplates.Section.COUPON_GEN, COLLECTION, CouponCampaign::new);
    }
}
