/*
 * Session-scoped Spring view that supplies ResultImpactViewStateBuilder with its discount-specific
 * parts: a fixed slide-panel location, the discount campaign view, the discount result template
 * engine and DiscountCampaign as the campaign type. Activation runs the inherited logic first.
 * Then, in ADD mode only, it switches the inherited calculateAfterClose flag on.
 */
package su.obvaza.viewstate.impl;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.models.Campaign;
import su.obvaza.loyalty.api.models.CampaignTemplateContainer;
import su.obvaza.loyalty.api.models.DiscountCampaign;
import su.obvaza.loyalty.api.template.engine.result.IDiscountResultTemplateEngineApi;
import su.obvaza.loyalty.api.template.engine.result.IResultTemplateEngineBaseApi;
import su.obvaza.viewstate.ICampaignViewStateBuilder;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
public class DiscountResultImpactView extends ResultImpactViewStateBuilder {

    @Autowired
    @Lazy
    private DiscountCampaignView campaignView;

    @Autowired
    private IDiscountResultTemplateEngineApi templateEngine;


    @Override
    public SlidePanelService.Location getViewLocation() {
        return SlidePanelService.Location.DISCOUNT_RESULT_IMPACT;
    }

    @Override
    public ICampaignViewStateBuilder getCampaignView() {
        return campaignView;
    }

    @Override
    protected IResultTemplateEngineBaseApi getTemplatesEngineApi() {
        return templateEngine;
    }

    /**
     * This override adds no handling of the result container.
     */
    @Override
    protected void postResultProcessor(CampaignTemplateContainer resultContainer) {

    }

    @Override
    protected Class<? extends Campaign>  getCampaignType() {
        return DiscountCampaign.class;
    }

    @Override
    public void activateViewState() {
        super.activateViewState();

        // The flag is set after super.activateViewState(), so in ADD mode true is the value left
        // once activation ends. Other modes keep whatever the base class set.
        if (ModeForm.Mode.ADD == mode){

            calculateAfterClose.setValue(true);
        }

    }

}
