/*
 * Condition template engine for advertising campaigns; declares no methods of its own.
 */
package su.obvaza.loyalty.api.template.engine.condition;

public interface IAdvertisingConditionTemplateEngineApi extends IConditionTemplateEngineBaseApi {
}
