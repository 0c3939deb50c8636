/*
 * Result templates for bonus accrual campaigns: a Spring bean that binds ResultTemplateService to
 * the BONUS built-in section and its own collection. It shares the section with the bonus
 * condition-template service.
 */
package su.obvaza.loyalty.service.template;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.models.BonusCampaign;
import su.obvaza.loyalty.api.template.IBonusResultTemplateMongoApi;
import su.obvaza.loyalty.api.template.engine.result.IBonusResultTemplateEngineApi;

/**
 * Шаблоны результатов акций начисления бонусов (коллекция {@value #COLLECTION}).
 */
@Service
public class BonusResultTemplateService extends ResultTemplateService
        implements IBonusResultTemplateMongoApi, IBonusResultTemplateEngineApi {

    public static final String COLLECTION = "bonusResultTemplates";

    @Autowired
    public BonusResultTemplateService(MongoTemplate mongoTemplate, BuiltInTemplates builtInTemplates) {
        // BonusCampaign::new gives the base class a factory for new BonusCampaign objects.
        super(mongoTemplate, builtInTemplates, BuiltInTemplates.Section.BONUS, COLLECTION, BonusCampaign::new);
    }
}
