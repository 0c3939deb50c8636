/*
 * Edit view contract for AdvertisingCampaign. It joins the generic campaign builder with client,
 * cash, client display and report message capabilities plus position notification. Unlike the
 * bonus and discount edit views, it has no impact capability.
 */
package su.obvaza.viewstate;

import su.obvaza.loyalty.api.models.AdvertisingCampaign;
import su.obvaza.viewstate.ui.result.spec.HasMessageCashCampaignView;
import su.obvaza.viewstate.ui.result.spec.HasMessageClientCampaignView;
import su.obvaza.viewstate.ui.result.spec.HasMessageDisplayClientCampaignView;
import su.obvaza.viewstate.ui.result.spec.HasMessageReportCampaignView;
import su.obvaza.viewstate.ui.result.spec.HasPositionNotificationCampaignView;

public interface IAdvertisingCampaignEditViewStateBuilder
        extends ICampaignViewStateBuilder<AdvertisingCampaign>,
        HasMessageClientCampaignView,
        HasMessageCashCampaignView,
        HasMessageDisplayClientCampaignView,
        HasMessageReportCampaignView,
        HasPositionNotificationCampaignView
{
}
