/*
 * Marker for the bonus composite editor; it adds nothing to ICompositeCampaignEditView.
 */
package su.obvaza.viewstate;

public interface IBonusCompositeCampaignEditView extends ICompositeCampaignEditView {
}
