/*
 * Returns result templates and condition templates, each mapped to a String, for every campaign
 * kind: discount, bonus, limit, advertising, coupon generation and automatic bonus. Every kind has
 * a separate getter for result templates and for condition templates, except advertising, which
 * has a condition getter only. Callers choose the getter by campaign kind.
 */
package su.obvaza.loyalty.api;

import java.util.Map;

import su.obvaza.loyalty.api.models.template.ConditionTemplate;
import su.obvaza.loyalty.api.models.template.ResultTemplate;

public interface ITemplateDocumentationApi {
    Map<ResultTemplate, String> getDiscountResultTemplates();

    Map<ConditionTemplate, String> getDiscountConditionTemplates();

    Map<ResultTemplate, String> getBonusResultTemplates();

    Map<ConditionTemplate, String> getBonusConditionTemplates();

    Map<ResultTemplate, String> getLimitResultTemplates();

    Map<ConditionTemplate, String> getLimitConditionTemplates();

    Map<ConditionTemplate, String> getAdvertisingConditionTemplates();

    Map<ResultTemplate, String> getCouponGenResultTemplates();

    Map<ConditionTemplate, String> getCouponGenConditionTemplates();

    Map<ResultTemplate, String> getBonusAutoResultTemplates();

    Map<ConditionTemplate, String> getBonusAutoConditionTemplates();
}
