/*
 * Contract for a composite campaign editor. It is given a CompositeCampaign, a list of Campaigns,
 * a ModeForm mode and a callback type nested in CompositeCampaignEditView. It exposes the nested
 * campaign edit view, the table view, the template view and the campaign API it works with.
 */
package su.obvaza.viewstate;

import java.util.List;

import su.obvaza.loyalty.api.ICampaignMongoBaseApi;
import su.obvaza.loyalty.api.models.Campaign;
import su.obvaza.loyalty.api.models.CompositeCampaign;
import su.obvaza.viewstate.impl.CompositeCampaignEditView;
import su.obvaza.viewstate.impl.ModeForm;

public interface ICompositeCampaignEditView extends SingleComponentViewStateBuilder, LoyaltyLocationAware {

    void setMode(ModeForm.Mode mode);
    ModeForm.Mode getMode();
    void setCompositeCallback(CompositeCampaignEditView.CompositeCampaignCallback callback);
    void setCompositeCampaign(CompositeCampaign compositeCampaign);
    void setCampaigns(List<Campaign> campaigns);
    ICampaignViewStateBuilder getCampaignEditViewStateBuilder();
    ILoyaltyTableViewStateBuilder getTableViewStateBuilder();
    ICampaignTemplateView getCampaignTemplateView();
    ICampaignMongoBaseApi getCampaignApi();
}
