/*
 * Supplies the bonus-campaign version of the result-impact view. The inherited
 * ResultImpactViewStateBuilder gets the bonus result template engine, the bonus campaign view,
 * BonusCampaign as its campaign type and the BONUS_RESULT_IMPACT panel location, with one instance
 * per HTTP session.
 */
package su.obvaza.viewstate.impl;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.models.BonusCampaign;
import su.obvaza.loyalty.api.models.Campaign;
import su.obvaza.loyalty.api.models.CampaignTemplateContainer;
import su.obvaza.loyalty.api.template.engine.result.IBonusResultTemplateEngineApi;
import su.obvaza.loyalty.api.template.engine.result.IResultTemplateEngineBaseApi;
import su.obvaza.viewstate.ICampaignViewStateBuilder;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
public class BonusResultImpactView extends ResultImpactViewStateBuilder {

    @Lazy
    @Autowired
    private BonusCampaignView campaignViewStateBuilder;

    @Autowired
    private IBonusResultTemplateEngineApi templateEngine;

    @Override
    public SlidePanelService.Location getViewLocation() {
        return SlidePanelService.Location.BONUS_RESULT_IMPACT;
    }

    @Override
    public ICampaignViewStateBuilder getCampaignView() {
        return campaignViewStateBuilder;
    }

    @Override
    protected IResultTemplateEngineBaseApi getTemplatesEngineApi() {
        return templateEngine;
    }

    @Override
    protected void postResultProcessor(CampaignTemplateContainer resultContainer) {

    }

    @Override
    protected Class<? extends Campaign> getCampaignType() {
        // Tells the parent which Campaign subtype this view works with.
        return BonusCampaign.class;
    }
}
