/*
 * Result templates for bonus auto-accrue campaigns: a Spring bean that binds ResultTemplateService
 * to the BONUS_AUTO_ACCRUE built-in section and its own collection. It shares that section with
 * the condition-template service for this kind.
 */
package su.obvaza.loyalty.service.template;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.models.BonusAutoAccrueCampaign;
import su.obvaza.loyalty.api.template.IBonusAutoAccrueResultTemplateMongoApi;
import su.obvaza.loyalty.api.template.engine.result.IBonusAutoAccrueResultTemplateEngineApi;

/**
 * Шаблоны результатов акций автоначисления бонусов (коллекция {@value #COLLECTION}).
 */
@Service
public class BonusAutoAccrueResultTemplateService extends ResultTemplateService
        implements IBonusAutoAccrueResultTemplateMongoApi, IBonusAutoAccrueResultTemplateEngineApi {

    public static final String COLLECTION = "bonusAutoAccrueResultTemplates";

    @Autowired
    public BonusAutoAccrueResultTemplateService(MongoTemplate mongoTemplate, BuiltInTemplates builtInTemplates) {
        // The last argument hands the base class a factory for new BonusAutoAccrueCampaign
        // instances.
        super(mongoTemplate, builtInTemplates, BuiltInTemplates.Section.BONUS_AUTO_ACCRUE, COLLECTION,
                BonusAutoAccrueCampaign::new);
    }
}
