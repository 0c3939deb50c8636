/*
 * Result template engine for discount campaigns; declares no methods of its own.
 */
package su.obvaza.loyalty.api.template.engine.result;

public interface IDiscountResultTemplateEngineApi extends IResultTemplateEngineBaseApi {
}
