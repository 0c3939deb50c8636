/*
 * Condition template engine for bonus campaigns; declares no methods of its own.
 */
package su.obvaza.loyalty.api.template.engine.condition;

public interface IBonusConditionTemplateEngineApi extends IConditionTemplateEngineBaseApi {
}
