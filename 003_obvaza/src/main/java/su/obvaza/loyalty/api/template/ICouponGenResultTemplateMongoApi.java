/*
 * Result template store for coupon generation campaigns; adds no methods.
 */
package su.obvaza.loyalty.api.template;

public interface ICouponGenResultTemplateMongoApi extends IResultTemplateBaseApi {
}
