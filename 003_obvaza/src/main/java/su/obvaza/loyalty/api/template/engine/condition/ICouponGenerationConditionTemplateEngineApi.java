package su.obvaza.loyalty.api.template.engine.condition;

/**
 * Condition template engine for coupon generation campaigns; declares no methods.
 */
public interface ICouponGenerationConditionTemplateEngineApi extends IConditionTemplateEngineBaseApi {
}
