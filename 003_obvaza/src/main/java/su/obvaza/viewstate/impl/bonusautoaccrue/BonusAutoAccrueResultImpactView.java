/*
 * Session-scoped result-impact view for bonus auto-accrue campaigns, built on top of
 * ResultImpactViewStateBuilder. Unlike the sibling views, it has no @ClaraWired template of its
 * own. Its overrides supply the bonus auto-accrue result template engine, its slide-panel
 * location, the campaign edit view it belongs to and the campaign class it handles.
 */
package su.obvaza.viewstate.impl.bonusautoaccrue;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.springframework.web.context.WebApplicationContext;

import su.obvaza.loyalty.api.models.BonusAutoAccrueCampaign;
import su.obvaza.loyalty.api.models.Campaign;
import su.obvaza.loyalty.api.models.CampaignTemplateContainer;
import su.obvaza.loyalty.api.template.engine.result.IBonusAutoAccrueResultTemplateEngineApi;
import su.obvaza.loyalty.api.template.engine.result.IResultTemplateEngineBaseApi;
import su.obvaza.viewstate.ICampaignViewStateBuilder;
import su.obvaza.viewstate.impl.ResultImpactViewStateBuilder;
import su.obvaza.viewstate.impl.SlidePanelService;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = WebApplicationContext.SCOPE_SESSION)
public class BonusAutoAccrueResultImpactView extends ResultImpactViewStateBuilder {

    @Autowired
    @Lazy
    private BonusAutoAccrueCampaignView campaignViewStateBuilder;

    /**
     * This engine is injected eagerly, unlike the lazily injected campaign view.
     */
    @Autowired
    private IBonusAutoAccrueResultTemplateEngineApi templateEngine;

    @Override
    public SlidePanelService.Location getViewLocation() {
        return SlidePanelService.Location.BONUS_AUTO_ACCRUE_RESULT_IMPACT;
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
        // Tells the base class that the campaigns handled here are BonusAutoAccrueCampaign
        // instances.
        return BonusAutoAccrueCampaign.class;
    }
}
