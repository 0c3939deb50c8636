/*
 * Result template store for discount campaigns; adds nothing to IResultTemplateBaseApi.
 */
package su.obvaza.loyalty.api.template;

public interface IDiscountResultTemplateMongoApi extends IResultTemplateBaseApi {
}
