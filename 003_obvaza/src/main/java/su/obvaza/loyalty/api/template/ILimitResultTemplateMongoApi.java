/*
 * Result template store for limit campaigns; adds nothing to its base.
 */
package su.obvaza.loyalty.api.template;

public interface ILimitResultTemplateMongoApi extends IResultTemplateBaseApi {
}
