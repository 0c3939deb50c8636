/*
 * Table view contract that adds access to the composite campaign editor.
 */
package su.obvaza.viewstate;

public interface ICompositeTableViewStateBuilder extends ILoyaltyTableViewStateBuilder {

    ICompositeCampaignEditView getCompositeCampaignView();
}
