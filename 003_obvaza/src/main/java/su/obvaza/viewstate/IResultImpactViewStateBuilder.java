/*
 * Joins the open-mode, result, form-callback and location contracts for a view whose result is a
 * CampaignTemplateContainer, and exposes a nested campaign view.
 */
package su.obvaza.viewstate;

import su.obvaza.loyalty.api.models.CampaignTemplateContainer;
import su.obvaza.viewstate.impl.HasFormCallback;
import su.obvaza.viewstate.impl.HasFormOpenMode;
import su.obvaza.viewstate.impl.HasResult;

public interface IResultImpactViewStateBuilder extends SingleComponentViewStateBuilder, HasFormOpenMode,
		HasResult<CampaignTemplateContainer>, HasFormCallback<CampaignTemplateContainer>, LoyaltyLocationAware {

	ICampaignViewStateBuilder getCampaignView();
}
