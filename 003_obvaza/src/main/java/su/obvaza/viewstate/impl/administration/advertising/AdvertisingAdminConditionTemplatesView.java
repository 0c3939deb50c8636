/*
 * Session-scoped Spring view for the advertising section of the condition template admin screen,
 * built on the shared condition template admin view. Spring builds it through the constructor,
 * which passes the common windows and tools up to the base class. The class keeps the advertising
 * campaign store and condition template store for itself and exposes them through the overriding
 * getters. It sets type to ADVERTISING, and it shows the template type label before the
 * constructor view opens. With proxyMode NO there is one plain instance per HTTP session and no
 * scoped proxy.
 */
package su.obvaza.viewstate.impl.administration.advertising;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.IAdvertisingCampaignMongoBaseApi;
import su.obvaza.loyalty.api.ICampaignMongoBaseApi;
import su.obvaza.loyalty.api.ITemplateIdToolsApi;
import su.obvaza.loyalty.api.models.AdvertisingCampaign;
import su.obvaza.loyalty.api.template.IAdvertisingConditionTemplateMongoApi;
import su.obvaza.loyalty.api.template.IConditionTemplateBaseApi;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.utils.AwesomeIconAttributeParser;
import su.obvaza.viewstate.impl.TemplateConditionExportWindow;
import su.obvaza.viewstate.impl.TemplateConditionImportWindow;
import su.obvaza.viewstate.impl.administration.AdminConditionTemplatesView;
import su.obvaza.viewstate.impl.administration.TypeSection;
import su.obvaza.viewstate.impl.campaignuseswindow.TemplateCampaignUsesWindow;
import su.obvaza.viewstate.impl.constructor.condition.FullConditionTemplateConstructorView;

/**
 * Рекламные шаблоны условий.
 */
@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
@ClaraWired(templates = "admin-condition-templates-form.xml", attributeParsers = AwesomeIconAttributeParser.class)
public class AdvertisingAdminConditionTemplatesView extends AdminConditionTemplatesView {

    /**
     * Both stores are final and set only in the constructor, so they stay the same for the life of
     * the session.
     */
    private final IAdvertisingCampaignMongoBaseApi advertisingCampaignMongoApi;
    private final IAdvertisingConditionTemplateMongoApi conditionTemplateApi;

    @Override
    public IConditionTemplateBaseApi getConditionTemplateApi() {
        return conditionTemplateApi;
    }

    @Autowired
    public AdvertisingAdminConditionTemplatesView(
            @Lazy TemplateConditionExportWindow conditionExportWindow,
            @Lazy TemplateConditionImportWindow conditionImportWindow,
            @Lazy ITemplateIdToolsApi templateIdToolsApi,
            @Lazy FullConditionTemplateConstructorView fullConditionTemplateConstructorView,
            TemplateCampaignUsesWindow warningCampaignWindow,
            IAdvertisingCampaignMongoBaseApi advertisingCampaignMongoApi,
            IAdvertisingConditionTemplateMongoApi conditionTemplateApi) {
        // Because of @Lazy, the export window, import window, id tools and constructor view arrive
        // as lazy-resolution proxies, so Spring looks up those beans only on first use.
        super(conditionExportWindow, conditionImportWindow, templateIdToolsApi, fullConditionTemplateConstructorView, warningCampaignWindow);
        this.advertisingCampaignMongoApi = advertisingCampaignMongoApi;
        this.conditionTemplateApi = conditionTemplateApi;
        // This is assigned after super returns, so code running inside the base constructor still
        // sees the earlier value of type.
        type = TypeSection.ADVERTISING;
    }

    @Override
    public ICampaignMongoBaseApi<AdvertisingCampaign> getCampaignApi() {
        // The cast to the raw type is what lets the advertising API be returned under the
        // parameterised type; no generic check is made here.
        return (ICampaignMongoBaseApi) advertisingCampaignMongoApi;
    }

    @Override
    protected void beforeConstructorOpen(FullConditionTemplateConstructorView constructor) {
        constructor.getTemplateTypeLabelLayout().setVisible(true);
    }
}
