package su.obvaza.loyalty.api.template.engine.condition;

/**
 * Condition template engine for discount campaigns; declares no methods of its own.
 */
public interface IDiscountConditionTemplateEngineApi extends IConditionTemplateEngineBaseApi {
}
