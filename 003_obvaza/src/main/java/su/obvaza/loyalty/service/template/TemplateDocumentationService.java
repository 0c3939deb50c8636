/*
 * Answers documentation requests for built-in templates by delegating every getter to the injected
 * BuiltInTemplates, each getter with one fixed BuiltInTemplates.Section. Result getters call
 * getResultDocumentation and condition getters call getConditionDocumentation, so each returned
 * map pairs a template with its documentation text. The maps are passed through unchanged, and the
 * service keeps no state beyond that one collaborator.
 */
package su.obvaza.loyalty.service.template;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.ITemplateDocumentationApi;
import su.obvaza.loyalty.api.models.template.ConditionTemplate;
import su.obvaza.loyalty.api.models.template.ResultTemplate;

/**
 * Документация встроенных шаблонов: шаблоны каждого вида акций с примерами их использования.
 */
@Service
public class TemplateDocumentationService implements ITemplateDocumentationApi {

    /**
     * This is the only source of every map returned here; nothing is cached in this service, so
     * each call goes back to BuiltInTemplates.
     */
    private final BuiltInTemplates builtInTemplates;

    @Autowired
    public TemplateDocumentationService(BuiltInTemplates builtInTemplates) {
        this.builtInTemplates = builtInTemplates;
    }

    @Override
    public Map<ResultTemplate, String> getDiscountResultTemplates() {
        return builtInTemplates.getResultDocumentation(BuiltInTemplates.Section.DISCOUNT);
    }

    @Override
    public Map<ConditionTemplate, String> getDiscountConditionTemplates() {
        return builtInTemplates.getConditionDocumentation(BuiltInTemplates.Section.DISCOUNT);
    }

    @Override
    public Map<ResultTemplate, String> getBonusResultTemplates() {
        return builtInTemplates.getResultDocumentation(BuiltInTemplates.Section.BONUS);
    }

    @Override
    public Map<ConditionTemplate, String> getBonusConditionTemplates() {
        return builtInTemplates.getConditionDocumentation(BuiltInTemplates.Section.BONUS);
    }

    @Override
    public Map<ResultTemplate, String> getLimitResultTemplates() {
        return builtInTemplates.getResultDocumentation(BuiltInTemplates.Section.LIMIT);
    }

    @Override
    public Map<ConditionTemplate, String> getLimitConditionTemplates() {
        return builtInTemplates.getConditionDocumentation(BuiltInTemplates.Section.LIMIT);
    }

    /**
     * Advertising has only a condition getter; no result documentation is requested for that
     * section.
     */
    @Override
    public Map<ConditionTemplate, String> getAdvertisingConditionTemplates() {
        return builtInTemplates.getConditionDocumentation(BuiltInTemplates.Section.ADVERTISING);
    }

    @Override
    public Map<ResultTemplate, String> getCouponGenResultTemplates() {
        return builtInTemplates.getResultDocumentation(BuiltInTemplates.Section.COUPON_GEN);
    }

    @Override
    public Map<ConditionTemplate, String> getCouponGenConditionTemplates() {
        return builtInTemplates.getConditionDocumentation(BuiltInTemplates.Section.COUPON_GEN);
    }

    /**
     * The BonusAuto getters map to the BONUS_AUTO_ACCRUE section, the only pair whose method name
     * differs from its section name.
     */
    @Override
    public Map<ResultTemplate, String> getBonusAutoResultTemplates() {
        return builtInTemplates.getResultDocumentation(BuiltInTemplates.Section.BONUS_AUTO_ACCRUE);
    }

    @Override
    public Map<ConditionTemplate, String> getBonusAutoConditionTemplates() {
        return builtInTemplates.getConditionDocumentation(BuiltInTemplates.Section.BONUS_AUTO_ACCRUE);
    }
}
