/*
 * Session-scoped view for coupon campaign templates, bound to "templates-campaign.xml". It fills
 * in the generic CampaignTemplateView with the coupon campaign table, the coupon edit view, the
 * coupon campaign API, the COUPON_CAMPAIGN_TEMPLATE slide location and its section title, and
 * reports the section as not composite.
 */
package su.obvaza.viewstate.impl.coupon;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.ICampaignMongoBaseApi;
import su.obvaza.loyalty.api.ICouponCampaignMongoBaseApi;
import su.obvaza.loyalty.api.models.CouponCampaign;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.viewstate.ICampaignViewStateBuilder;
import su.obvaza.viewstate.ICouponCampaignEditViewStateBuilder;
import su.obvaza.viewstate.ICouponTableViewStateBuilder;
import su.obvaza.viewstate.ILoyaltyTableViewStateBuilder;
import su.obvaza.viewstate.impl.CampaignTemplateView;
import su.obvaza.viewstate.impl.SlidePanelService;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
@ClaraWired(templates = "templates-campaign.xml")
public class CouponCampaignTemplateView extends CampaignTemplateView {

    /**
     * Returned by getNameSection as the section title.
     */
    private static final String NAME_FORM = "Шаблоны купонных акций";

    @Autowired
    @Lazy
    private ICouponCampaignMongoBaseApi couponCampaignMongoApi;

    /**
     * Lazy, because the coupon table view also injects this view lazily; the proxies let the two
     * beans reference each other.
     */
    @Autowired
    @Lazy
    private ICouponTableViewStateBuilder couponCampaignTableView;

    @Autowired
    @Lazy
    private ICouponCampaignEditViewStateBuilder couponCampaignView;

    @Override
    public ILoyaltyTableViewStateBuilder getCampaignTableView() {
        return couponCampaignTableView;
    }

    @Override
    public ICampaignViewStateBuilder getCampaignView() {
        return couponCampaignView;
    }

    @Override
    public ICampaignMongoBaseApi<CouponCampaign> getCampaignApi() {
        // The raw cast exposes the coupon API under the generic campaign API type that
        // CampaignTemplateView works with.
        return (ICampaignMongoBaseApi) couponCampaignMongoApi;
    }

    @Override
    public SlidePanelService.Location getViewLocation() {
        return SlidePanelService.Location.COUPON_CAMPAIGN_TEMPLATE;
    }

    @Override
    public String getNameSection() {
        return NAME_FORM;
    }

    @Override
    public Boolean isComposite() {
        return false;
    }
}
