/*
 * Edit view contract for DiscountCampaign. It joins the generic campaign builder with impact,
 * client, cash, client display and report messages, and position notification. It has the same six
 * capabilities as IBonusCampaignEditViewStateBuilder; only the campaign type differs.
 */
package su.obvaza.viewstate;

import su.obvaza.loyalty.api.models.DiscountCampaign;
import su.obvaza.viewstate.ui.result.spec.HasImpactCampaignView;
import su.obvaza.viewstate.ui.result.spec.HasMessageCashCampaignView;
import su.obvaza.viewstate.ui.result.spec.HasMessageClientCampaignView;
import su.obvaza.viewstate.ui.result.spec.HasMessageDisplayClientCampaignView;
import su.obvaza.viewstate.ui.result.spec.HasMessageReportCampaignView;
import su.obvaza.viewstate.ui.result.spec.HasPositionNotificationCampaignView;

public interface IDiscountCampaignEditViewStateBuilder
        extends ICampaignViewStateBuilder<DiscountCampaign>,
        HasImpactCampaignView,
        HasMessageClientCampaignView,
        HasMessageCashCampaignView,
        HasMessageDisplayClientCampaignView,
        HasMessageReportCampaignView,
        HasPositionNotificationCampaignView
{
}
