/*
 * Reuses the bonus campaign template view and its templates-campaign.xml form, but reports itself
 * as composite and names its own slide-panel location instead.
 */
package su.obvaza.viewstate.impl;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;

import su.obvaza.loyalty.boot.webapp.ClaraWired;

@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
@ClaraWired(templates = "templates-campaign.xml")
public class CompositeBonusCampaignTemplateView extends BonusCampaignTemplateView {
    @Override
    public Boolean isComposite() {
        return true;
    }
    @Override
    public SlidePanelService.Location getViewLocation() {
        return SlidePanelService.Location.BONUS_COMPOSITE_CAMPAIGN_TEMPLATE;
    }

}
