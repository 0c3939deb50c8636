/*
 * Condition templates for discount campaigns: a Spring bean that binds ConditionTemplateService to
 * the DISCOUNT built-in section and its own collection. Storage, active filtering and expression
 * filling all come from the base class.
 */
package su.obvaza.loyalty.service.template;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.template.IDiscountConditionTemplateMongoApi;
import su.obvaza.loyalty.api.template.engine.condition.IDiscountConditionTemplateEngineApi;

/**
 * Шаблоны условий скидочных акций (коллекция {@value #COLLECTION}).
 */
@Service
public class DiscountConditionTemplateService extends ConditionTemplateService
        implements IDiscountConditionTemplateMongoApi, IDiscountConditionTemplateEngineApi {

    /**
     * Collection name that keeps these templates apart from the other kinds.
     */
    public static final String COLLECTION = "discountConditionTemplates";

    @Autowired
    public DiscountConditionTemplateService(MongoTemplate mongoTemplate, BuiltInTemplates builtInTemplates) {
        super(mongoTemplate, builtInTemplates, BuiltInTemplates.Section.DISCOUNT, COLLECTION);
    }
}
