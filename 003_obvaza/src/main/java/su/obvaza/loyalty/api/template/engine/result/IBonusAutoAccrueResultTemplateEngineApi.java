/*
 * Result template engine for bonus auto-accrue campaigns; declares no methods.
 */
package su.obvaza.loyalty.api.template.engine.result;

public interface IBonusAutoAccrueResultTemplateEngineApi extends IResultTemplateEngineBaseApi {
}
