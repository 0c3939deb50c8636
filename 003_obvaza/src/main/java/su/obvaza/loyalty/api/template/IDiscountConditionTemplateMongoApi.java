/*
 * Condition template store for discount campaigns; adds nothing to its base.
 */
package su.obvaza.loyalty.api.template;

public interface IDiscountConditionTemplateMongoApi extends IConditionTemplateBaseApi {
}
