/*
 * Binds the shared result-template logic to discount campaigns: templates live in their own Mongo
 * collection, the built-in set comes from the DISCOUNT section, and fill wraps each filled result
 * in a new DiscountCampaign.
 */
package su.obvaza.loyalty.service.template;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.models.DiscountCampaign;
import su.obvaza.loyalty.api.template.IDiscountResultTemplateMongoApi;
import su.obvaza.loyalty.api.template.engine.result.IDiscountResultTemplateEngineApi;

/**
 * Шаблоны результатов скидочных акций (коллекция {@value #COLLECTION}).
 */
@Service
public class DiscountResultTemplateService extends ResultTemplateService
        implements IDiscountResultTemplateMongoApi, IDiscountResultTemplateEngineApi {

    public static final String COLLECTION = "discountResultTemplates";

    @Autowired
    public DiscountResultTemplateService(MongoTemplate mongoTemplate, BuiltInTemplates builtInTemplates) {
        // DiscountCampaign::new is called once per fill, so every filled template yields a fresh
        // campaign object.
        super(mongoTemplate, builtInTemplates, BuiltInTemplates.Section.DISCOUNT, COLLECTION, DiscountCampaign::new);
    }
}
