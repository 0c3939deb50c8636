/*
 * Session-scoped view for condition templates of the bonus auto-accrue section, built on the
 * shared condition template admin view. Spring injects the common windows and tools through the
 * constructor and passes them on to the base class. This class keeps the auto-accrue campaign
 * store and condition template store and exposes them through the overriding getters. It differs
 * from the advertising and bonus views in two places: activating the view hides the condition type
 * filter combo, and the constructor view opens with its template type label hidden.
 */
package su.obvaza.viewstate.impl.administration.bonusautoaccrue;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.IBonusAutoAccrueCampaignMongoBaseApi;
import su.obvaza.loyalty.api.ICampaignMongoBaseApi;
import su.obvaza.loyalty.api.ITemplateIdToolsApi;
import su.obvaza.loyalty.api.models.BonusAutoAccrueCampaign;
import su.obvaza.loyalty.api.template.IBonusAutoAccrueConditionTemplateMongoApi;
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
 * Бонусные автоначисления условия.
 */
@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
@ClaraWired(templates = "admin-condition-templates-form.xml", attributeParsers = AwesomeIconAttributeParser.class)
public class BonusAutoAccrueAdminConditionTemplatesView extends AdminConditionTemplatesView {

    /**
     * Both are final and assigned once in the constructor, so they stay fixed for the session's
     * instance.
     */
    private final IBonusAutoAccrueCampaignMongoBaseApi bonusAutoAccrueCampaignMongoApi;
    private final IBonusAutoAccrueConditionTemplateMongoApi conditionTemplateApi;

    @Override
    public IConditionTemplateBaseApi getConditionTemplateApi() {
        return conditionTemplateApi;
    }

    @Autowired
    public BonusAutoAccrueAdminConditionTemplatesView(
            @Lazy TemplateConditionExportWindow conditionExportWindow,
            @Lazy TemplateConditionImportWindow conditionImportWindow,
            @Lazy ITemplateIdToolsApi templateIdToolsApi,
            @Lazy FullConditionTemplateConstructorView fullConditionTemplateConstructorView,
            TemplateCampaignUsesWindow warningCampaignWindow,
            IBonusAutoAccrueCampaignMongoBaseApi bonusAutoAccrueCampaignMongoApi,
            IBonusAutoAccrueConditionTemplateMongoApi conditionTemplateApi) {
        // The export window, import window, id tools and constructor view come in as
        // lazy-resolution proxies because of @Lazy, and each is resolved on first use.
        super(conditionExportWindow, conditionImportWindow, templateIdToolsApi, fullConditionTemplateConstructorView, warningCampaignWindow);
        this.bonusAutoAccrueCampaignMongoApi = bonusAutoAccrueCampaignMongoApi;
        this.conditionTemplateApi = conditionTemplateApi;
        // This is set after the super call, so the base constructor cannot yet see
        // BONUS_AUTO_ACCRUE.
        type = TypeSection.BONUS_AUTO_ACCRUE;
    }

    @Override
    public ICampaignMongoBaseApi<BonusAutoAccrueCampaign> getCampaignApi() {
        // The cast goes through the raw type so the store fits the parameterised return type; the
        // generic argument is not checked.
        return (ICampaignMongoBaseApi) bonusAutoAccrueCampaignMongoApi;
    }

    @Override
    public void activateViewState() {
        super.activateViewState();
        // Because it comes after super.activateViewState, this is the last visibility set on the
        // combo during each activation.
        getConditionTypeFilterCombo().setVisible(false);
    }

    @Override
    protected void beforeConstructorOpen(FullConditionTemplateConstructorView constructor) {
        // The label layout is hidden here, whereas the advertising and bonus condition views show
        // it before the constructor opens.
        constructor.getTemplateTypeLabelLayout().setVisible(false);
    }
}
