/*
 * Edit view contract for BonusCampaign. It joins the generic campaign builder with the impact
 * capability, cash, client, client display and report messages, and position notification. Its
 * capability set matches IDiscountCampaignEditViewStateBuilder; only the campaign type differs.
 */
package su.obvaza.viewstate;

import su.obvaza.loyalty.api.models.BonusCampaign;
import su.obvaza.viewstate.ui.result.spec.HasImpactCampaignView;
import su.obvaza.viewstate.ui.result.spec.HasMessageCashCampaignView;
import su.obvaza.viewstate.ui.result.spec.HasMessageClientCampaignView;
import su.obvaza.viewstate.ui.result.spec.HasMessageDisplayClientCampaignView;
import su.obvaza.viewstate.ui.result.spec.HasMessageReportCampaignView;
import su.obvaza.viewstate.ui.result.spec.HasPositionNotificationCampaignView;

public interface IBonusCampaignEditViewStateBuilder
        extends ICampaignViewStateBuilder<BonusCampaign>,
        HasImpactCampaignView,
        HasMessageCashCampaignView,
        HasMessageClientCampaignView,
        HasMessageDisplayClientCampaignView,
        HasMessageReportCampaignView,
        HasPositionNotificationCampaignView
{
}
