/*
 * Contract for a campaign condition view. It holds a CampaignCondition and a
 * CampaignTemplateContainer through separate getter and setter pairs. It also takes a ModeForm
 * mode, a ConditionView.FormCallback, shop group labels and a shop id for product groups.
 * getCampaignView returns an ICampaignViewStateBuilder, whose getConditionView returns this type,
 * so each side references the other.
 */
package su.obvaza.viewstate;

import java.util.Collection;

import su.obvaza.loyalty.api.models.CampaignCondition;
import su.obvaza.loyalty.api.models.CampaignTemplateContainer;
import su.obvaza.loyalty.api.models.ShopGroupLabel;
import su.obvaza.viewstate.impl.ConditionView;
import su.obvaza.viewstate.impl.ModeForm;

public interface IConditionViewStateBuilder extends SingleComponentViewStateBuilder, LoyaltyLocationAware {
    CampaignCondition getCondition();
    void setCondition(CampaignCondition condition);
    void setMode(ModeForm.Mode mode);

    ICampaignViewStateBuilder getCampaignView();

    void setCampaignCondition(CampaignTemplateContainer campaignCondition);
    CampaignTemplateContainer getCampaignCondition();
    void setFormCallback(ConditionView.FormCallback formCallback);
    void setShopGroupLabels(Collection<ShopGroupLabel> shopGroupLabels);

    void setShopIdForProductGroups(String shopId);
}
