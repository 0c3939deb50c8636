/*
 * Result template store for bonus campaigns; adds nothing to IResultTemplateBaseApi.
 */
package su.obvaza.loyalty.api.template;

public interface IBonusResultTemplateMongoApi extends IResultTemplateBaseApi {
}
