/*
 * Condition templates for advertising campaigns: a Spring bean that binds ConditionTemplateService
 * to the ADVERTISING section of the built-in templates and to its own collection. Storage, active
 * filtering and expression filling all come from the base class.
 */
package su.obvaza.loyalty.service.template;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.template.IAdvertisingConditionTemplateMongoApi;
import su.obvaza.loyalty.api.template.engine.condition.IAdvertisingConditionTemplateEngineApi;

/**
 * Шаблоны условий рекламных акций (коллекция {@value #COLLECTION}).
 */
@Service
public class AdvertisingConditionTemplateService extends ConditionTemplateService
        implements IAdvertisingConditionTemplateMongoApi, IAdvertisingConditionTemplateEngineApi {

    /**
     * Collection name that keeps these templates apart from the other kinds built on the same base
     * class.
     */
    public static final String COLLECTION = "advertisingConditionTemplates";

    @Autowired
    public AdvertisingConditionTemplateService(MongoTemplate mongoTemplate, BuiltInTemplates builtInTemplates) {
        super(mongoTemplate, builtInTemplates, BuiltInTemplates.Section.ADVERTISING, COLLECTION);
    }
}
