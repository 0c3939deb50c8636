/*
 * Edit view contract for CouponCampaign that adds only the coupon capability and cash messages,
 * with no impact or other message capabilities.
 */
package su.obvaza.viewstate;

import su.obvaza.loyalty.api.models.CouponCampaign;
import su.obvaza.viewstate.ui.result.spec.HasCouponCampaignView;
import su.obvaza.viewstate.ui.result.spec.HasMessageCashCampaignView;

public interface ICouponCampaignEditViewStateBuilder
        extends ICampaignViewStateBuilder<CouponCampaign>,
        HasCouponCampaignView,
        HasMessageCashCampaignView
{
}
