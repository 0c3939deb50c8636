/*
 * Condition templates for coupon campaigns: a Spring bean that binds ConditionTemplateService to
 * the COUPON_GEN built-in section and its own collection. CouponGenResultTemplateService reads the
 * results list of the same section.
 */
package su.obvaza.loyalty.service.template;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.template.ICouponGenerationConditionTemplateMongoApi;
import su.obvaza.loyalty.api.template.engine.condition.ICouponGenerationConditionTemplateEngineApi;

/**
 * Шаблоны условий купонных акций (коллекция {@value #COLLECTION}).
 */
@Service
public class CouponGenerationConditionTemplateService extends ConditionTemplateService
        implements ICouponGenerationConditionTemplateMongoApi, ICouponGenerationConditionTemplateEngineApi {

    /**
     * Collection name that keeps these templates apart from the other kinds.
     */
    public static final String COLLECTION = "couponGenerationConditionTemplates";

    @Autowired
    public CouponGenerationConditionTemplateService(MongoTemplate mongoTemplate, BuiltInTemplates builtInTemplates) {
        super(mongoTemplate, builtInTemplates, BuiltInTemplates.Section.COUPON_GEN, COLLECTION);
    }
}
