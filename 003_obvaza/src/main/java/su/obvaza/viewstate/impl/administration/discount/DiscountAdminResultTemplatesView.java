/*
 * Session-scoped Spring component that specializes the generic admin result-templates screen for
 * discount campaigns. It overrides the base view's hooks to supply discount-specific
 * collaborators: the result-template API, the campaign API and the template constructor view. The
 * constructor tags the instance with the DISCOUNT section type.
 */
package su.obvaza.viewstate.impl.administration.discount;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.ICampaignMongoBaseApi;
import su.obvaza.loyalty.api.IDiscountCampaignMongoBaseApi;
import su.obvaza.loyalty.api.models.DiscountCampaign;
import su.obvaza.loyalty.api.template.IDiscountResultTemplateMongoApi;
import su.obvaza.loyalty.api.template.IResultTemplateBaseApi;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.utils.AwesomeIconAttributeParser;
import su.obvaza.viewstate.impl.administration.AdminResultTemplatesView;
import su.obvaza.viewstate.impl.administration.TypeSection;
import su.obvaza.viewstate.impl.result.template.constructor.DiscountResultTemplateConstructorView;
import su.obvaza.viewstate.impl.result.template.constructor.ResultTemplateConstructorView;

/**
 * Session scope gives each user session its own instance, and with proxyMode NO Spring injects the
 * bean itself rather than a scoped proxy.
 */
@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
@ClaraWired(templates = {"admin-result-templates-form.xml"}, attributeParsers = AwesomeIconAttributeParser.class)
public class DiscountAdminResultTemplatesView extends AdminResultTemplatesView {

    @Autowired
    private IDiscountResultTemplateMongoApi discountResultTemplateApi;

    @Autowired
    private IDiscountCampaignMongoBaseApi discountCampaignMongoApi;

    // @Lazy injects a resolving proxy, so the constructor view is only fetched from the context on
    // first use rather than when this view is built.
    @Autowired
    @Lazy
    private DiscountResultTemplateConstructorView resultTemplateConstructorView;

    @Override
    public IResultTemplateBaseApi getResultTemplateApi() {
        return discountResultTemplateApi;
    }

    @Override
    public ResultTemplateConstructorView getResultTemplateConstructorView() {
        return resultTemplateConstructorView;
    }

    public DiscountAdminResultTemplatesView() {
        // Set in the constructor, so the section type is already fixed before Spring injects any
        // fields.
        this.type = TypeSection.DISCOUNT;
    }

    @Override
    public ICampaignMongoBaseApi<DiscountCampaign> getCampaignApi() {
        // The raw cast lets the discount campaign API be returned as the generic type. It compiles
        // as an unchecked conversion.
        return (ICampaignMongoBaseApi) discountCampaignMongoApi;
    }
}
