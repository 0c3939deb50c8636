/*
 * Condition template store: adds, on top of TemplateMongoApi, a map of all templates and removal.
 */
package su.obvaza.loyalty.api.template;

import java.util.Map;

import su.obvaza.loyalty.api.models.template.ConditionTemplate;

public interface IConditionTemplateBaseApi extends TemplateMongoApi<ConditionTemplate> {
    /**
     * @return шаблоны по идентификатору
     */
    Map<String, ConditionTemplate> getAllTemplates();

    /**
     * Takes the template object itself, not its id.
     */
    void remove(ConditionTemplate template);
}
