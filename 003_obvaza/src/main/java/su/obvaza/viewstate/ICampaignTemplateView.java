/*
 * Contract for a campaign template screen. It exposes a campaign table view, a campaign edit view,
 * the campaign API, a templates table, a save button, a section name and a boxed composite flag. A
 * Serializable callback with one cancel method is registered through setCallback.
 */
package su.obvaza.viewstate;

import com.vaadin.ui.Button;

import java.io.Serializable;

import su.obvaza.dialogs.ColumnCollapsedObservableTable;
import su.obvaza.loyalty.api.ICampaignMongoBaseApi;

public interface ICampaignTemplateView extends SingleComponentViewStateBuilder, LoyaltyLocationAware {
    ILoyaltyTableViewStateBuilder getCampaignTableView();

    ICampaignViewStateBuilder getCampaignView();

    ICampaignMongoBaseApi getCampaignApi();

    ColumnCollapsedObservableTable getTemplatesTable();

    Button getSaveCampaignBtn();

    String getNameSection();

    Boolean isComposite();

    void setCallback(CampaignTemplateViewCallback callback);

    interface CampaignTemplateViewCallback extends Serializable {
        void cancel();
    }
}
