/*
 * Condition template store for advertising campaigns; adds nothing to IConditionTemplateBaseApi.
 */
package su.obvaza.loyalty.api.template;

public interface IAdvertisingConditionTemplateMongoApi extends IConditionTemplateBaseApi {
}
