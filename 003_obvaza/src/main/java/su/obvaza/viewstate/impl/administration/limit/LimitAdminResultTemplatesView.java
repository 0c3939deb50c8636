/*
 * Limit-campaign version of the result-template administration screen, kept one per HTTP session
 * and built from the named Clara XML template. It differs from its base only in the limit campaign
 * store, limit result-template store and limit result constructor it hands out through overridden
 * getters, plus the LIMIT section type.
 */
package su.obvaza.viewstate.impl.administration.limit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.ICampaignMongoBaseApi;
import su.obvaza.loyalty.api.ILimitCampaignMongoBaseApi;
import su.obvaza.loyalty.api.models.LimitCampaign;
import su.obvaza.loyalty.api.template.ILimitResultTemplateMongoApi;
import su.obvaza.loyalty.api.template.IResultTemplateBaseApi;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.utils.AwesomeIconAttributeParser;
import su.obvaza.viewstate.impl.LimitResultTemplateConstructorView;
import su.obvaza.viewstate.impl.administration.AdminResultTemplatesView;
import su.obvaza.viewstate.impl.administration.TypeSection;
import su.obvaza.viewstate.impl.result.template.constructor.ResultTemplateConstructorView;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
@ClaraWired(templates = "admin-result-templates-form.xml", attributeParsers = {AwesomeIconAttributeParser.class})
public class LimitAdminResultTemplatesView extends AdminResultTemplatesView {
    // These dependencies are field-injected, so they are still null while the constructor runs and
    // are filled in by Spring only afterwards.
    @Autowired
    private ILimitCampaignMongoBaseApi limitCampaignMongoApi;
    @Autowired
    private ILimitResultTemplateMongoApi limitResultTemplateApi;
    // Injected as a lazy proxy, so the constructor view bean is resolved on first use.
    @Autowired
    @Lazy
    private LimitResultTemplateConstructorView resultTemplateConstructorView;

    @Override
    public IResultTemplateBaseApi getResultTemplateApi() {
        // Cast from the limit-specific interface to the base result-template API that the shared
        // view works with.
        return (IResultTemplateBaseApi) limitResultTemplateApi;
    }

    @Override
    public ResultTemplateConstructorView getResultTemplateConstructorView() {
        return resultTemplateConstructorView;
    }

    public LimitAdminResultTemplatesView() {
        this.type = TypeSection.LIMIT;
    }


    @Override
    public ICampaignMongoBaseApi<LimitCampaign> getCampaignApi() {
        return (ICampaignMongoBaseApi) limitCampaignMongoApi;
    }
}
