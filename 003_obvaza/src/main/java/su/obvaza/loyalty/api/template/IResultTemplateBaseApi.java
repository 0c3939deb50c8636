/*
 * Result template store: adds a map of all templates and removal to TemplateMongoApi.
 */
package su.obvaza.loyalty.api.template;

import java.util.Map;

import su.obvaza.loyalty.api.models.template.ResultTemplate;

public interface IResultTemplateBaseApi extends TemplateMongoApi<ResultTemplate> {
    /**
     * @return шаблоны по идентификатору
     */
    Map<String, ResultTemplate> getAllTemplates();

    /**
     * Takes the template object itself, not its id.
     */
    void remove(ResultTemplate template);
}
