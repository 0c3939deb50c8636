/*
 * Condition template engine for bonus auto-accrue campaigns; declares no methods.
 */
package su.obvaza.loyalty.api.template.engine.condition;

public interface IBonusAutoAccrueConditionTemplateEngineApi extends IConditionTemplateEngineBaseApi {
}
