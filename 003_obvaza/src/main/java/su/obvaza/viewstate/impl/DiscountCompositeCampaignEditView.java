/*
 * Configures the generic composite-campaign editor for discount campaigns in each user session.
 * The constructor marks the view as a discount view, and each override returns a discount-specific
 * collaborator: the single-campaign edit view, the table view, the composite template view, the
 * campaign API and the slide panel location.
 */
package su.obvaza.viewstate.impl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.springframework.web.context.WebApplicationContext;

import su.obvaza.loyalty.api.ICampaignMongoBaseApi;
import su.obvaza.loyalty.api.IDiscountCampaignMongoBaseApi;
import su.obvaza.loyalty.api.models.DiscountCampaign;
import su.obvaza.viewstate.ICampaignTemplateView;
import su.obvaza.viewstate.ICampaignViewStateBuilder;
import su.obvaza.viewstate.IDiscountCampaignEditViewStateBuilder;
import su.obvaza.viewstate.IDiscountCompositeCampaignEditView;
import su.obvaza.viewstate.IDiscountTableViewStateBuilder;
import su.obvaza.viewstate.ILoyaltyTableViewStateBuilder;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = WebApplicationContext.SCOPE_SESSION)
public class DiscountCompositeCampaignEditView extends CompositeCampaignEditView implements IDiscountCompositeCampaignEditView {

    /**
     * Log output goes under the CampaignFilterWindow category.
     */
    private static final Logger log = LoggerFactory.getLogger(CampaignFilterWindow.class);

    @Autowired
    @Lazy
    private IDiscountTableViewStateBuilder tableViewStateBuilder;

    @Autowired
    @Lazy
    private IDiscountCampaignEditViewStateBuilder discountCampaignEditViewStateBuilder;

    @Autowired
    @Lazy
    private CompositeDiscountCampaignTemplateView compositeDiscountCampaignTemplateView;

    @Autowired
    private IDiscountCampaignMongoBaseApi discountCampaignMongoApi;

    public DiscountCompositeCampaignEditView() {
        // Set in the constructor, so the flag is in place before any injected field or override is
        // used.
        super.setDiscountView(true);
    }

    @Override
    public ICampaignViewStateBuilder getCampaignEditViewStateBuilder() {
        return discountCampaignEditViewStateBuilder;
    }

    @Override
    public ILoyaltyTableViewStateBuilder getTableViewStateBuilder() {
        return tableViewStateBuilder;
    }

    @Override
    public ICampaignTemplateView getCampaignTemplateView() {
        return compositeDiscountCampaignTemplateView;
    }

    @Override
    public ICampaignMongoBaseApi<DiscountCampaign> getCampaignApi() {
        // The raw cast lets the discount-specific API be returned as the generic campaign API
        // type.
        return (ICampaignMongoBaseApi) discountCampaignMongoApi;
    }

    @Override
    public SlidePanelService.Location getViewLocation() {
        // Key under which SlidePanelService places this view.
        return SlidePanelService.Location.DISCOUNT_COMPOSITE_CAMPAIGN;
    }

}
