/*
 * Session-scoped Spring view for the bonus section of the condition template admin screen, built
 * on the shared condition template admin view. Constructor injection hands the common windows and
 * tools to the base class and keeps the bonus campaign store and condition template store here.
 * The overriding getters expose those stores. The view tags itself with TypeSection.BONUS and
 * makes the template type label visible on the constructor view before it opens. proxyMode NO
 * means one plain instance per HTTP session and no scoped proxy.
 */
package su.obvaza.viewstate.impl.administration.bonus;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.IBonusCampaignMongoBaseApi;
import su.obvaza.loyalty.api.ICampaignMongoBaseApi;
import su.obvaza.loyalty.api.ITemplateIdToolsApi;
import su.obvaza.loyalty.api.models.BonusCampaign;
import su.obvaza.loyalty.api.template.IBonusConditionTemplateMongoApi;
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
 * Реализация представления бонусных условий.
 */
@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
@ClaraWired(templates = "admin-condition-templates-form.xml", attributeParsers = AwesomeIconAttributeParser.class)
public class BonusAdminConditionTemplatesView extends AdminConditionTemplatesView {

    /**
     * These are final fields filled once by the constructor and never reassigned afterwards.
     */
    private final IBonusCampaignMongoBaseApi bonusCampaignMongoApi;
    private final IBonusConditionTemplateMongoApi conditionTemplateApi;

    @Override
    public IConditionTemplateBaseApi getConditionTemplateApi() {
        return conditionTemplateApi;
    }

    @Autowired
    public BonusAdminConditionTemplatesView(
            @Lazy TemplateConditionExportWindow conditionExportWindow,
            @Lazy TemplateConditionImportWindow conditionImportWindow,
            @Lazy ITemplateIdToolsApi templateIdToolsApi,
            @Lazy FullConditionTemplateConstructorView fullConditionTemplateConstructorView,
            TemplateCampaignUsesWindow warningCampaignWindow,
            IBonusCampaignMongoBaseApi bonusCampaignMongoApi,
            IBonusConditionTemplateMongoApi conditionTemplateApi) {
        // Parameters marked @Lazy come in as Spring lazy-resolution proxies, so each of those
        // beans is resolved only when it is first used.
        super(conditionExportWindow, conditionImportWindow, templateIdToolsApi, fullConditionTemplateConstructorView, warningCampaignWindow);
        this.bonusCampaignMongoApi = bonusCampaignMongoApi;
        this.conditionTemplateApi = conditionTemplateApi;
        // Because this runs after the super call, the base constructor cannot yet see BONUS as the
        // type.
        type = TypeSection.BONUS;
    }

    @Override
    public ICampaignMongoBaseApi<BonusCampaign> getCampaignApi() {
        // Going through the raw type lets the bonus campaign API fit the parameterised return type
        // without any check of the generic argument.
        return (ICampaignMongoBaseApi) bonusCampaignMongoApi;
    }

    @Override
    protected void beforeConstructorOpen(FullConditionTemplateConstructorView constructor) {
        constructor.getTemplateTypeLabelLayout().setVisible(true);
    }
}
