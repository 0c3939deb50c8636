/*
 * Spring-managed condition-template store for limit campaigns; it adds no logic and only hands
 * ConditionTemplateService the LIMIT section of built-in templates and its own collection name.
 */
package su.obvaza.loyalty.service.template;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.template.ILimitConditionTemplateMongoApi;
import su.obvaza.loyalty.api.template.engine.condition.ILimitConditionTemplateEngineApi;

/**
 * Шаблоны условий акций списания бонусов (коллекция {@value #COLLECTION}).
 */
@Service
public class LimitConditionTemplateService extends ConditionTemplateService
        implements ILimitConditionTemplateMongoApi, ILimitConditionTemplateEngineApi {

    /**
     * Distinct from the collection of limit result templates, so condition and result templates of
     * one section are stored apart.
     */
    public static final String COLLECTION = "limitConditionTemplates";

    @Autowired
    public LimitConditionTemplateService(MongoTemplate mongoTemplate, BuiltInTemplates builtInTemplates) {
        super(mongoTemplate, builtInTemplates, BuiltInTemplates.Section.LIMIT, COLLECTION);
    }
}
