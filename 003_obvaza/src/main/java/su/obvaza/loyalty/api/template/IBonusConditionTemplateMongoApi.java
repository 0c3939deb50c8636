/*
 * Condition template store for bonus campaigns; adds nothing to its base.
 */
package su.obvaza.loyalty.api.template;

public interface IBonusConditionTemplateMongoApi extends IConditionTemplateBaseApi {
}
