/*
 * Base for the condition-template services of one campaign kind. Storage in the subclass's
 * collection comes from MongoTemplateStore, which receives this kind's built-in condition
 * templates from BuiltInTemplates. Only active templates are offered for selection. Filling an
 * expression substitutes the given values for the template's variables and rejects any result that
 * is empty or still contains a variable.
 */
package su.obvaza.loyalty.service.template;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.data.mongodb.core.MongoTemplate;

import su.obvaza.loyalty.api.exceptions.ClientException;
import su.obvaza.loyalty.api.models.template.ConditionTemplate;
import su.obvaza.loyalty.api.template.IConditionTemplateBaseApi;
import su.obvaza.loyalty.api.template.engine.condition.IConditionTemplateEngineBaseApi;

/**
 * Шаблоны условий одного вида акций: хранение в своей коллекции и заполнение условия акции по шаблону.
 */
public abstract class ConditionTemplateService extends MongoTemplateStore<ConditionTemplate>
        implements IConditionTemplateBaseApi, IConditionTemplateEngineBaseApi {

    private final BuiltInTemplates builtInTemplates;
    /**
     * Which built-in section this kind draws its condition templates from.
     */
    private final BuiltInTemplates.Section section;

    protected ConditionTemplateService(MongoTemplate mongoTemplate, BuiltInTemplates builtInTemplates,
                                       BuiltInTemplates.Section section, String collectionName) {
        super(mongoTemplate, ConditionTemplate.class, collectionName);
        this.builtInTemplates = builtInTemplates;
        this.section = section;
    }

    @Override
    protected List<ConditionTemplate> getBuiltInTemplates() {
        return builtInTemplates.getConditionTemplates(section);
    }

    @Override
    public Map<String, ConditionTemplate> getAllTemplates() {
        return findAll();
    }

    @Override
    public void remove(ConditionTemplate template) {
        removeTemplate(template);
    }

    /**
     * @return активные шаблоны, из которых выбирается условие акции
     */
    @Override
    public List<ConditionTemplate> getTemplates() {
        // Drops inactive templates; the order follows the values of the map findAll returns.
        return findAll().values().stream()
                .filter(ConditionTemplate::isActive)
                .collect(Collectors.toList());
    }

    @Override
    public String fillExpression(ConditionTemplate template, Map<String, String> values) throws ClientException {
        // Substitutes values for the template's own variables, then rescans the result for
        // variable references still left.
        String expression = TemplateFiller.fillExpression(template.getExpression(), TemplateFiller.variablesOf(template),
                values);
        List<String> unfilled = TemplateFiller.variablesIn(expression);
        // A null or blank expression, or any leftover variable, is rejected, and the message lists
        // what is unfilled. For example, a template with two variables given one value leaves one
        // name in unfilled and throws.
        if (expression == null || expression.trim().isEmpty() || !unfilled.isEmpty()) {
            throw new ClientException("Условие по шаблону '" + template.getName() + "' не заполнено: " + unfilled);
        }
        return expression;
    }

    @Override
    public String fillDescription(ConditionTemplate template, Map<String, String> values) throws ClientException {
        // Unlike the expression, the description is returned without any check for unfilled
        // variables.
        return TemplateFiller.fillLiveText(template, values);
    }
}
