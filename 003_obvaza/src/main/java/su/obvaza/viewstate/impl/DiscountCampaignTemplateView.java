/*
 * Session-scoped template list screen for plain discount campaigns. It gives the shared
 * template-view base the discount storage API, the discount edit view, the discount table to
 * return to and its own slide-panel location and title. It also marks the section as
 * non-composite.
 */
package su.obvaza.viewstate.impl;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.ICampaignMongoBaseApi;
import su.obvaza.loyalty.api.IDiscountCampaignMongoBaseApi;
import su.obvaza.loyalty.api.models.DiscountCampaign;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.viewstate.ICampaignViewStateBuilder;
import su.obvaza.viewstate.IDiscountCampaignEditViewStateBuilder;
import su.obvaza.viewstate.ILoyaltyTableViewStateBuilder;

@Component
@Scope(
        scopeName = "session",
        proxyMode = ScopedProxyMode.NO
)
@ClaraWired(templates = "templates-campaign.xml")
public class DiscountCampaignTemplateView extends CampaignTemplateView {

    @Autowired
    private IDiscountCampaignMongoBaseApi discountCampaignMongoApi;
    private static final String NAME_FORM = "Шаблоны скидочных акций";

    /**
     * This bean is resolved lazily, because the table view also holds a lazy reference back to
     * this view.
     */
    @Autowired
    @Lazy
    private DiscountCampaignTableView tableViewStateBuilder;

    @Autowired
    @Lazy
    private IDiscountCampaignEditViewStateBuilder discountCampaignView;

    @Override
    public ILoyaltyTableViewStateBuilder getCampaignTableView() {
        return tableViewStateBuilder;
    }

    @Override
    public ICampaignViewStateBuilder getCampaignView() {
        return discountCampaignView;
    }

    @Override
    public ICampaignMongoBaseApi<DiscountCampaign> getCampaignApi() {
        // This is an unchecked raw cast, the same one the table view uses, that returns the
        // discount API as the generic campaign API.
        return (ICampaignMongoBaseApi) discountCampaignMongoApi;
    }

    @Override
    public SlidePanelService.Location getViewLocation() {
        return SlidePanelService.Location.DISCOUNT_CAMPAIGN_TEMPLATE;
    }

    @Override
    public String getNameSection() {
        return NAME_FORM;
    }

    @Override
    public Boolean isComposite() {
        // Returns false, marking these templates as plain discount campaigns rather than composite
        // ones.
        return false;
    }
}
