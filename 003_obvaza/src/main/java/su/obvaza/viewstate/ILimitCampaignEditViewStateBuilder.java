package su.obvaza.viewstate;

import su.obvaza.loyalty.api.models.LimitCampaign;
import su.obvaza.viewstate.ui.result.spec.HasImpactCampaignView;
import su.obvaza.viewstate.ui.result.spec.HasMessageCashCampaignView;
import su.obvaza.viewstate.ui.result.spec.HasMessageClientCampaignView;
import su.obvaza.viewstate.ui.result.spec.HasMessageDisplayClientCampaignView;
import su.obvaza.viewstate.ui.result.spec.HasPositionNotificationCampaignView;

/**
 * Edit view contract for LimitCampaign with impact, client, cash and client display messages and
 * position notification. Unlike the bonus and discount edit views, it has no report message
 * capability.
 */
public interface ILimitCampaignEditViewStateBuilder
        extends ICampaignViewStateBuilder<LimitCampaign>,
        HasImpactCampaignView,
        HasMessageClientCampaignView,
        HasMessageCashCampaignView,
        HasMessageDisplayClientCampaignView,
        HasPositionNotificationCampaignView
{
}
