/*
 * Shared contract that every type-specific table view interface shown here extends. It exposes the
 * campaign table, its buttons, the header, the edit and template views, and APIs for campaign data
 * and state changes. It also declares methods to reload, update, replace or remove campaigns in
 * the table and to block buttons for a campaign.
 */
package su.obvaza.viewstate;

import com.vaadin.ui.Button;

import su.obvaza.dialogs.ColumnCollapsedObservableTable;
import su.obvaza.loyalty.api.CampaignStateChangerApi;
import su.obvaza.loyalty.api.ICampaignMongoBaseApi;
import su.obvaza.loyalty.api.models.Campaign;

public interface ILoyaltyTableViewStateBuilder extends SingleComponentViewStateBuilder, LoyaltyLocationAware {

    Campaign getCampaign();

    void setCampaign(Campaign campaign);

    ICampaignMongoBaseApi getCampaignApi();

    ICampaignViewStateBuilder getCampaignEditViewStateBuilder();

    CampaignStateChangerApi getCampaignStateChangeApi();

    ICampaignTemplateView getCampaignTemplateView();

    Button getAddCampaignBtn();

    Button getSaveTemplate();

    Button getAddCampaignTemplateBtn();

    Button getEditCampaignBtn();

    ColumnCollapsedObservableTable getCampaignTable();

    IHeaderViewStateBuilder getHeaderViewStateBuilder();

    Button getRemoveCampaignBtn();

    void reloadTable(Campaign campaign);

    void reloadTable(Campaign campaign, boolean mayToReauth);

    void blockButtons(Campaign campaign);

    boolean isMarked(String name);

    /**
     * Reports its outcome as a boolean instead of throwing, so callers must check the result.
     */
    boolean removeSelectedCampaignFromContainer();

    void replaceSelectedCampaignWithNewCampaign(Campaign newCampaign);

    void updateCampaign(Campaign campaign);
}
