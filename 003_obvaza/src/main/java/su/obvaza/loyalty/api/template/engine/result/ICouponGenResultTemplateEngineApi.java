/*
 * Result template engine for coupon generation campaigns; declares no methods.
 */
package su.obvaza.loyalty.api.template.engine.result;

public interface ICouponGenResultTemplateEngineApi extends IResultTemplateEngineBaseApi {
}
