/*
 * Result-template service for limit campaigns: it supplies ResultTemplateService with the LIMIT
 * built-in section, its own collection and a LimitCampaign factory, so fill returns a
 * LimitCampaign.
 */
package su.obvaza.loyalty.service.template;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.models.LimitCampaign;
import su.obvaza.loyalty.api.template.ILimitResultTemplateMongoApi;
import su.obvaza.loyalty.api.template.engine.result.ILimitResultTemplateEngineApi;

/**
 * Шаблоны результатов акций списания бонусов (коллекция {@value #COLLECTION}).
 */
@Service
public class LimitResultTemplateService extends ResultTemplateService
        implements ILimitResultTemplateMongoApi, ILimitResultTemplateEngineApi {

    public static final String COLLECTION = "limitResultTemplates";

    @Autowired
    public LimitResultTemplateService(MongoTemplate mongoTemplate, BuiltInTemplates builtInTemplates) {
        // Uses the same LIMIT section as the condition service but a separate collection.
        super(mongoTemplate, builtInTemplates, BuiltInTemplates.Section.LIMIT, COLLECTION, LimitCampaign::new);
    }
}
