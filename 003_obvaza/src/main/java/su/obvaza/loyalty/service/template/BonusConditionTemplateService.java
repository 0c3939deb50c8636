/*
 * Condition templates for bonus accrual campaigns: a Spring bean that binds
 * ConditionTemplateService to the BONUS built-in section and its own collection.
 * BonusResultTemplateService reads the results list of the same section.
 */
package su.obvaza.loyalty.service.template;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.template.IBonusConditionTemplateMongoApi;
import su.obvaza.loyalty.api.template.engine.condition.IBonusConditionTemplateEngineApi;

/**
 * Шаблоны условий акций начисления бонусов (коллекция {@value #COLLECTION}).
 */
@Service
public class BonusConditionTemplateService extends ConditionTemplateService
        implements IBonusConditionTemplateMongoApi, IBonusConditionTemplateEngineApi {

    /**
     * Collection name that keeps these templates apart from the other kinds.
     */
    public static final String COLLECTION = "bonusConditionTemplates";

    @Autowired
    public BonusConditionTemplateService(MongoTemplate mongoTemplate, BuiltInTemplates builtInTemplates) {
        super(mongoTemplate, builtInTemplates, BuiltInTemplates.Section.BONUS, COLLECTION);
    }
}
