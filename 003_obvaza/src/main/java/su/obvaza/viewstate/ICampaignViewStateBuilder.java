/*
 * Generic contract for a campaign edit view, typed by the Campaign subtype T. It combines form
 * open mode, a result of type T, a form callback over Campaign and location awareness.
 * newInstanceCampaign creates a fresh T and may throw the reflective instantiation exceptions it
 * declares. A settable composite flag is also exposed.
 */
package su.obvaza.viewstate;

import su.obvaza.loyalty.api.ICampaignMongoBaseApi;
import su.obvaza.loyalty.api.models.Campaign;
import su.obvaza.viewstate.impl.HasFormCallback;
import su.obvaza.viewstate.impl.HasFormOpenMode;
import su.obvaza.viewstate.impl.HasResult;

public interface ICampaignViewStateBuilder<T extends Campaign> extends SingleComponentViewStateBuilder,
        HasFormOpenMode, HasResult<T>, HasFormCallback<Campaign>, LoyaltyLocationAware {
    ICampaignMongoBaseApi getCampaignApi();
    IConditionViewStateBuilder getConditionView();

    T newInstanceCampaign() throws IllegalAccessException, InstantiationException;

    boolean isCompositeCampaign();
    void setCompositeCampaign(boolean compositeCampaign);
}
