/*
 * Marker for the discount composite editor; it adds nothing to ICompositeCampaignEditView.
 */
package su.obvaza.viewstate;

public interface IDiscountCompositeCampaignEditView extends ICompositeCampaignEditView {
}
