/*
 * Returns the largest condition template id and the largest result template id.
 */
package su.obvaza.loyalty.api;

public interface ITemplateIdToolsApi {
    int getMaxConditionTemplateId();

    int getMaxResulteTemplateId();
}
