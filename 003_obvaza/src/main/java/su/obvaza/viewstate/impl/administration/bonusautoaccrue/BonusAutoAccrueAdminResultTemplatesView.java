/*
 * Session-scoped view for result templates of the bonus auto-accrue section, built on the shared
 * result template admin view. The stores and constructor view are field-injected and exposed
 * through the overriding getters. Parts of the filter area are hidden in two phases. The rate type
 * and object type filter panels are hidden once Clara reports the layout ready. The template tag
 * filter is hidden every time the view is activated.
 */
package su.obvaza.viewstate.impl.administration.bonusautoaccrue;

import com.vaadin.ui.VerticalLayout;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.IBonusAutoAccrueCampaignMongoBaseApi;
import su.obvaza.loyalty.api.ICampaignMongoBaseApi;
import su.obvaza.loyalty.api.models.BonusAutoAccrueCampaign;
import su.obvaza.loyalty.api.template.IBonusAutoAccrueResultTemplateMongoApi;
import su.obvaza.loyalty.api.template.IResultTemplateBaseApi;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.utils.AwesomeIconAttributeParser;
import su.obvaza.viewstate.impl.administration.AdminResultTemplatesView;
import su.obvaza.viewstate.impl.administration.TypeSection;
import su.obvaza.viewstate.impl.result.template.constructor.BonusAutoAccrueResultTemplateConstructorView;
import su.obvaza.viewstate.impl.result.template.constructor.ResultTemplateConstructorView;

/**
 * Бонусные автоначисления шаблоны результатов.
 */
@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
@ClaraWired(templates = "admin-result-templates-form.xml", attributeParsers = AwesomeIconAttributeParser.class)
public class BonusAutoAccrueAdminResultTemplatesView extends AdminResultTemplatesView {

    /**
     * Clara fills this from the layout template, not Spring, and it is used only in
     * activateViewState.
     */
    @UiField
    private VerticalLayout templatesTagFilter;
    @Autowired
    private IBonusAutoAccrueResultTemplateMongoApi bonusAutoAccrueResultTemplateMongoApi;
    @Autowired
    private IBonusAutoAccrueCampaignMongoBaseApi bonusAutoAccrueCampaignMongoApi;

    @Override
    public IResultTemplateBaseApi getResultTemplateApi() {
        return bonusAutoAccrueResultTemplateMongoApi;
    }

    /**
     * Spring injects a lazy-resolution proxy here, so the auto-accrue constructor view is resolved
     * only when first used.
     */
    @Autowired
    @Lazy
    private BonusAutoAccrueResultTemplateConstructorView bonusAutoAccrueResultTemplateConstructorView;

    @Override
    public ResultTemplateConstructorView getResultTemplateConstructorView() {
        return bonusAutoAccrueResultTemplateConstructorView;
    }

    public BonusAutoAccrueAdminResultTemplatesView() {
        super();
        // The injected fields are still null at this point; only type is set during construction.
        type = TypeSection.BONUS_AUTO_ACCRUE;
    }

    @Override
    public ICampaignMongoBaseApi<BonusAutoAccrueCampaign> getCampaignApi() {
        // The raw cast lets the auto-accrue campaign store be returned under the parameterised
        // type without a generic check.
        return (ICampaignMongoBaseApi) bonusAutoAccrueCampaignMongoApi;
    }

    @Override
    public void activateViewState() {
        super.activateViewState();
        // The tag filter is hidden after the base activation runs, so this is the last visibility
        // set on it on each activation.
        templatesTagFilter.setVisible(false);
    }

    @Override
    public void claraReadyPhase() {
        super.claraReadyPhase();
        // These run after the base ready phase returns, so both panels end that phase hidden.
        getRateTypeFilterPanel().setVisible(false);
        getObjectTypeFilterPanel().setVisible(false);
    }
}
