/*
 * Result template engine for limit campaigns; declares no methods of its own.
 */
package su.obvaza.loyalty.api.template.engine.result;

public interface ILimitResultTemplateEngineApi extends IResultTemplateEngineBaseApi {
}
