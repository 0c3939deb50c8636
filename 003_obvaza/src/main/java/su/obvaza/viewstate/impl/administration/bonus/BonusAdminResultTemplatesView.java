/*
 * Session-scoped view for bonus result templates, built on the shared result template admin view.
 * Unlike the condition template views, it has a no-arg constructor. It receives its campaign
 * store, result template store and constructor view by field injection, and the overriding getters
 * expose them to the base class.
 */
package su.obvaza.viewstate.impl.administration.bonus;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.IBonusCampaignMongoBaseApi;
import su.obvaza.loyalty.api.ICampaignMongoBaseApi;
import su.obvaza.loyalty.api.models.BonusCampaign;
import su.obvaza.loyalty.api.template.IBonusResultTemplateMongoApi;
import su.obvaza.loyalty.api.template.IResultTemplateBaseApi;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.utils.AwesomeIconAttributeParser;
import su.obvaza.viewstate.impl.administration.AdminResultTemplatesView;
import su.obvaza.viewstate.impl.administration.TypeSection;
import su.obvaza.viewstate.impl.result.template.constructor.BonusResultTemplateConstructorView;
import su.obvaza.viewstate.impl.result.template.constructor.ResultTemplateConstructorView;

/**
 * Бонусные шаблоны результатов.
 */
@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
@ClaraWired(templates = "admin-result-templates-form.xml", attributeParsers = AwesomeIconAttributeParser.class)
public class BonusAdminResultTemplatesView extends AdminResultTemplatesView {

    /**
     * Spring fills these after construction, so they are still null while the constructor runs.
     */
    @Autowired
    private IBonusCampaignMongoBaseApi bonusCampaignMongoApi;
    @Autowired
    private IBonusResultTemplateMongoApi bonusResultTemplateApi;

    @Override
    public IResultTemplateBaseApi getResultTemplateApi() {
        return (IResultTemplateBaseApi) bonusResultTemplateApi;
    }

    @Autowired
    @Lazy
    private BonusResultTemplateConstructorView resultTemplateConstructorView;

    @Override
    public ResultTemplateConstructorView getResultTemplateConstructorView() {
        return resultTemplateConstructorView;
    }

    public BonusAdminResultTemplatesView() {
        super();
        // Only type is set here, so it is available before any of the injected fields are.
        type = TypeSection.BONUS;
    }

    @Override
    public ICampaignMongoBaseApi<BonusCampaign> getCampaignApi() {
        // The raw cast lets the bonus campaign API stand in for the parameterised return type
        // without a generic check.
        return (ICampaignMongoBaseApi) bonusCampaignMongoApi;
    }
}
