/*
 * Condition template store for limit campaigns; adds nothing to its base.
 */
package su.obvaza.loyalty.api.template;

public interface ILimitConditionTemplateMongoApi extends IConditionTemplateBaseApi {
}
