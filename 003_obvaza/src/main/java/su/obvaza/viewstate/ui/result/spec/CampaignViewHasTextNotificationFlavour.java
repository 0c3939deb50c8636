package su.obvaza.viewstate.ui.result.spec;

/**
 * Indicates that given instance is belong to family of notification campaign result view.
 * Different notification campaign result views are grouped with this marker interface.
 */
public interface CampaignViewHasTextNotificationFlavour {
}
