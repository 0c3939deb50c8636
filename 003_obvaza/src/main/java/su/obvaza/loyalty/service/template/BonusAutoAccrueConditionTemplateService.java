/*
 * Condition templates for bonus auto-accrue campaigns: a Spring bean that binds
 * ConditionTemplateService to the BONUS_AUTO_ACCRUE built-in section and its own collection. The
 * result-template service for this kind uses the same section but reads its results list.
 */
package su.obvaza.loyalty.service.template;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.template.IBonusAutoAccrueConditionTemplateMongoApi;
import su.obvaza.loyalty.api.template.engine.condition.IBonusAutoAccrueConditionTemplateEngineApi;

/**
 * Шаблоны условий акций автоначисления бонусов (коллекция {@value #COLLECTION}).
 */
@Service
public class BonusAutoAccrueConditionTemplateService extends ConditionTemplateService
        implements IBonusAutoAccrueConditionTemplateMongoApi, IBonusAutoAccrueConditionTemplateEngineApi {

    /**
     * Collection name that keeps these templates apart from the other kinds.
     */
    public static final String COLLECTION = "bonusAutoAccrueConditionTemplates";

    @Autowired
    public BonusAutoAccrueConditionTemplateService(MongoTemplate mongoTemplate, BuiltInTemplates builtInTemplates) {
        super(mongoTemplate, builtInTemplates, BuiltInTemplates.Section.BONUS_AUTO_ACCRUE, COLLECTION);
    }
}
