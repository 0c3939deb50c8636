/*
 * Generic base of the condition and result template stores: lookup by string id and saving.
 */
package su.obvaza.loyalty.api.template;

import su.obvaza.loyalty.api.models.template.Template;

/**
 * Хранилище шаблонов одного типа.
 */
public interface TemplateMongoApi<T extends Template> {
    T getTemplate(String id);

    void save(T template);
}
