package su.obvaza.loyalty.api.template.engine.condition;

/**
 * Condition template engine for limit campaigns; declares no methods of its own.
 */
public interface ILimitConditionTemplateEngineApi extends IConditionTemplateEngineBaseApi {
}
