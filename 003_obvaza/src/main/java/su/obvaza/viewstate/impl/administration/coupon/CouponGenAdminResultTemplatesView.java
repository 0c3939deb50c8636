/*
 * Session-scoped view that adapts the shared admin result-template screen to coupon generation. It
 * supplies AdminResultTemplatesView with the coupon-campaign API, the coupon-generation
 * result-template store and the coupon result constructor view. Once the view is ready, it hides
 * two filter panels. Dependencies here are field-injected, so they are still null while the
 * constructor runs.
 */
package su.obvaza.viewstate.impl.administration.coupon;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.ICampaignMongoBaseApi;
import su.obvaza.loyalty.api.ICouponCampaignMongoBaseApi;
import su.obvaza.loyalty.api.models.CouponCampaign;
import su.obvaza.loyalty.api.template.ICouponGenResultTemplateMongoApi;
import su.obvaza.loyalty.api.template.IResultTemplateBaseApi;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.utils.AwesomeIconAttributeParser;
import su.obvaza.viewstate.impl.CouponResultTemplateConstructorView;
import su.obvaza.viewstate.impl.administration.AdminResultTemplatesView;
import su.obvaza.viewstate.impl.administration.TypeSection;
import su.obvaza.viewstate.impl.result.template.constructor.ResultTemplateConstructorView;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
@ClaraWired(templates = "admin-result-templates-form.xml", attributeParsers = AwesomeIconAttributeParser.class)
public class CouponGenAdminResultTemplatesView extends AdminResultTemplatesView {

    @Autowired
    private ICouponCampaignMongoBaseApi couponCampaignMongoApi;

    @Autowired
    private ICouponGenResultTemplateMongoApi couponGenResultTemplateApi;

    @Autowired
    @Lazy
    private CouponResultTemplateConstructorView resultTemplateConstructorView;

    @Override
    public IResultTemplateBaseApi getResultTemplateApi() {
        return couponGenResultTemplateApi;
    }

    @Override
    public ResultTemplateConstructorView getResultTemplateConstructorView() {
        return resultTemplateConstructorView;
    }

    /**
     * Runs before field injection, so only the inherited type field is set here and no injected
     * field is touched.
     */
    public CouponGenAdminResultTemplatesView() {
        this.type = TypeSection.COUPON_GEN;
    }

    @Override
    public void claraReadyPhase() {
        // The inherited ready phase runs first, so the filter panels it prepares exist before they
        // are hidden.
        super.claraReadyPhase();
        objectTypeFilterPanel.setVisible(false);
        rateTypeFilterPanel.setVisible(false);
    }

    @Override
    public ICampaignMongoBaseApi<CouponCampaign> getCampaignApi() {
        // Unchecked raw-type cast, the same as in the condition view: the coupon API is returned
        // as ICampaignMongoBaseApi<CouponCampaign> without a runtime check of the element type.
        return (ICampaignMongoBaseApi) this.couponCampaignMongoApi;
    }
}
