/*
 * Supplies the generic condition form with discount specifics for each user session: the discount
 * condition template engine, its slide panel location, and the DiscountCampaignView that owns the
 * condition.
 */
package su.obvaza.viewstate.impl;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.springframework.web.context.WebApplicationContext;

import su.obvaza.loyalty.api.template.engine.condition.IConditionTemplateEngineBaseApi;
import su.obvaza.loyalty.api.template.engine.condition.IDiscountConditionTemplateEngineApi;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.viewstate.ICampaignViewStateBuilder;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = WebApplicationContext.SCOPE_SESSION)
@ClaraWired(templates = "condition-form.xml")
public class DiscountConditionView extends ConditionView {

    @Autowired
    private IDiscountConditionTemplateEngineApi templateEngineApi;

    @Autowired
    @Lazy
    private DiscountCampaignView campaignViewStateBuilder;

    @Override
    protected IConditionTemplateEngineBaseApi getTemplatesEngineApi() {
        // Cast to the base engine type that ConditionView asks for.
        return (IConditionTemplateEngineBaseApi) templateEngineApi;
    }

    @Override
    public SlidePanelService.Location getViewLocation() {
        return SlidePanelService.Location.DISCOUNT_CONDITION;
    }

    @Override
    public ICampaignViewStateBuilder getCampaignView() {
        return campaignViewStateBuilder;
    }

}
