/*
 * Session-scoped Spring view that adapts the shared admin condition-template screen to coupon
 * generation. It gives the inherited AdminConditionTemplatesView logic the coupon-campaign API and
 * the coupon-generation condition-template store, and tags itself with the COUPON_GEN section
 * type. All dependencies come in through the constructor. With ScopedProxyMode.NO, each session
 * gets its own instance and no scoping proxy.
 */
package su.obvaza.viewstate.impl.administration.coupon;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.ICampaignMongoBaseApi;
import su.obvaza.loyalty.api.ICouponCampaignMongoBaseApi;
import su.obvaza.loyalty.api.ITemplateIdToolsApi;
import su.obvaza.loyalty.api.models.CouponCampaign;
import su.obvaza.loyalty.api.template.IConditionTemplateBaseApi;
import su.obvaza.loyalty.api.template.ICouponGenerationConditionTemplateMongoApi;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.utils.AwesomeIconAttributeParser;
import su.obvaza.viewstate.impl.TemplateConditionExportWindow;
import su.obvaza.viewstate.impl.TemplateConditionImportWindow;
import su.obvaza.viewstate.impl.administration.AdminConditionTemplatesView;
import su.obvaza.viewstate.impl.administration.TypeSection;
import su.obvaza.viewstate.impl.campaignuseswindow.TemplateCampaignUsesWindow;
import su.obvaza.viewstate.impl.constructor.condition.FullConditionTemplateConstructorView;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
@ClaraWired(templates = "admin-condition-templates-form.xml", attributeParsers = AwesomeIconAttributeParser.class)
public class CouponGenAdminConditionTemplatesView extends AdminConditionTemplatesView {

    private final ICouponCampaignMongoBaseApi couponCampaignMongoApi;
    private final ICouponGenerationConditionTemplateMongoApi conditionTemplateApi;

    /**
     * Returns the coupon-generation store through the general condition-template interface, so
     * inherited template operations work on coupon-generation templates.
     */
    @Override
    public IConditionTemplateBaseApi getConditionTemplateApi() {
        return conditionTemplateApi;
    }

    @Autowired
    public CouponGenAdminConditionTemplatesView(
            @Lazy TemplateConditionExportWindow conditionExportWindow,
            @Lazy TemplateConditionImportWindow conditionImportWindow,
            @Lazy ITemplateIdToolsApi templateIdToolsApi,
            @Lazy FullConditionTemplateConstructorView fullConditionTemplateConstructorView,
            TemplateCampaignUsesWindow warningCampaignWindow,
            ICouponCampaignMongoBaseApi couponCampaignMongoApi,
            ICouponGenerationConditionTemplateMongoApi conditionTemplateApi) {
        super(conditionExportWindow, conditionImportWindow, templateIdToolsApi, fullConditionTemplateConstructorView, warningCampaignWindow);
        this.couponCampaignMongoApi = couponCampaignMongoApi;
        this.conditionTemplateApi = conditionTemplateApi;
        // Set after super(...), so code in the superclass constructor that reads type still sees
        // its earlier value.
        this.type = TypeSection.COUPON_GEN;
    }

    @Override
    public ICampaignMongoBaseApi<CouponCampaign> getCampaignApi() {
        // The raw-type cast makes the coupon API fit ICampaignMongoBaseApi<CouponCampaign> through
        // an unchecked conversion, and the element type is not checked at runtime.
        return (ICampaignMongoBaseApi) this.couponCampaignMongoApi;
    }

    @Override
    protected void beforeConstructorOpen(FullConditionTemplateConstructorView constructor) {
        // Makes the template-type label visible in the shared constructor view before it opens for
        // this section.
        constructor.getTemplateTypeLabelLayout().setVisible(true);
    }
}
