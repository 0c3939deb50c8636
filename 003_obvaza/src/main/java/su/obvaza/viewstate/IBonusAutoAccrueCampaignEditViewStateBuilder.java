/*
 * Edit view contract for BonusAutoAccrueCampaign that adds only the impact capability and no
 * message or notification capabilities.
 */
package su.obvaza.viewstate;

import su.obvaza.loyalty.api.models.BonusAutoAccrueCampaign;
import su.obvaza.viewstate.ui.result.spec.HasImpactCampaignView;

public interface IBonusAutoAccrueCampaignEditViewStateBuilder
        extends ICampaignViewStateBuilder<BonusAutoAccrueCampaign>,
        HasImpactCampaignView
{
}
