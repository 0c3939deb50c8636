/*
 * Session-scoped view for the conditions of coupon campaigns, bound to "condition-form.xml". It
 * plugs three coupon-specific parts into the generic ConditionView: the coupon generation
 * condition template engine, the COUPON_CONDITION slide-panel location, and the coupon campaign
 * edit view as its owning campaign view.
 */
package su.obvaza.viewstate.impl.coupon;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.template.engine.condition.IConditionTemplateEngineBaseApi;
import su.obvaza.loyalty.api.template.engine.condition.ICouponGenerationConditionTemplateEngineApi;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.viewstate.ICampaignViewStateBuilder;
import su.obvaza.viewstate.impl.ConditionView;
import su.obvaza.viewstate.impl.SlidePanelService;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
@ClaraWired(templates = "condition-form.xml")
public class CouponConditionView extends ConditionView {

    @Autowired
    private ICouponGenerationConditionTemplateEngineApi couponGenerationConditionTemplateEngineApi;

    /**
     * Lazy injection defers resolving the campaign edit view until first use, so the two session
     * views can be created before both exist.
     */
    @Autowired
    @Lazy
    private CouponCampaignView campaignViewStateBuilder;

    @Override
    protected IConditionTemplateEngineBaseApi getTemplatesEngineApi() {
        // The cast exposes the coupon engine under the base engine type that ConditionView
        // expects.
        return (IConditionTemplateEngineBaseApi) couponGenerationConditionTemplateEngineApi;
    }

    @Override
    public SlidePanelService.Location getViewLocation() {
        return SlidePanelService.Location.COUPON_CONDITION;
    }

    /**
     * Returns the coupon campaign edit view that this condition view reports back to.
     */
    @Override
    public ICampaignViewStateBuilder getCampaignView() {
        return campaignViewStateBuilder;
    }
}
