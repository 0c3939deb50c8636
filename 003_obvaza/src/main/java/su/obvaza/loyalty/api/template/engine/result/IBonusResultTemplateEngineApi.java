/*
 * Result template engine for bonus campaigns; declares no methods of its own.
 */
package su.obvaza.loyalty.api.template.engine.result;

public interface IBonusResultTemplateEngineApi extends IResultTemplateEngineBaseApi {
}
