/*
 * Condition template store for bonus auto-accrue campaigns; adds no methods.
 */
package su.obvaza.loyalty.api.template;

public interface IBonusAutoAccrueConditionTemplateMongoApi extends IConditionTemplateBaseApi {
}
