/*
 * A session-scoped Spring component that reuses the discount campaign template view and
 * templates-campaign.xml form, differing only in reporting itself as composite and naming its own
 * slide-panel location.
 */
package su.obvaza.viewstate.impl;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.boot.webapp.ClaraWired;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
@ClaraWired(templates = "templates-campaign.xml")
public class CompositeDiscountCampaignTemplateView extends DiscountCampaignTemplateView {

    @Override
    public Boolean isComposite() {
        return true;
    }

    @Override
    public SlidePanelService.Location getViewLocation(){
        return SlidePanelService.Location.DISCOUNT_COMPOSITE_CAMPAIGN_TEMPLATE;
    }

}
