/*
 * Condition editor for advertising campaigns. It gives ConditionView the advertising condition
 * template engine, the ADVERTISING_CONDITION slide location and the advertising campaign view it
 * belongs to.
 */
package su.obvaza.viewstate.impl;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.template.engine.condition.IAdvertisingConditionTemplateEngineApi;
import su.obvaza.loyalty.api.template.engine.condition.IConditionTemplateEngineBaseApi;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.viewstate.ICampaignViewStateBuilder;

/**
 * Вью условий рекламной акции
 */
@Component
@Scope(
        proxyMode = ScopedProxyMode.NO,
        value = "session"
)
@ClaraWired(templates = "condition-form.xml")
public class AdvertisingConditionView extends ConditionView {

    @Autowired
    private IAdvertisingConditionTemplateEngineApi templateEngine;

    /**
     * Lazy because AdvertisingCampaignView injects this view back. The concrete class is injected,
     * and it is returned through the ICampaignViewStateBuilder interface.
     */
    @Autowired
    @Lazy
    private AdvertisingCampaignView campaignViewStateBuilder;

    @Override
    protected IConditionTemplateEngineBaseApi getTemplatesEngineApi() {
        // The advertising engine is handed to the base class through the generic condition engine
        // interface.
        return (IConditionTemplateEngineBaseApi) templateEngine;
    }

    @Override
    public SlidePanelService.Location getViewLocation() {
        return SlidePanelService.Location.ADVERTISING_CONDITION;
    }

    @Override
    public ICampaignViewStateBuilder getCampaignView() {
        return campaignViewStateBuilder;
    }
}
