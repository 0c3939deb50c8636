package su.obvaza.viewstate.ui.result.spec;

import su.obvaza.loyalty.api.models.CampaignResultPositionNotification;
import su.obvaza.viewstate.IResultMessageViewStateBuilder;

/**
 * Type-level correspondence between a campaign view and position notification campaign result view.
 */
public interface HasPositionNotificationCampaignView extends CanEnableButtons, CampaignViewHasTextNotificationFlavour {

  /**
   * Buttons of the position notification view.
   *
   * @return set of buttons to create linkage over Views of wizard
   */
  ResultButtonSet getPositionNotificationButtons();

  /**
   * Getter for abstract message impact builder.
   *
   * @return builder of the position notification result view
   */
  IResultMessageViewStateBuilder<CampaignResultPositionNotification> getResultPositionNotificationView();

  /**
   * Augments buttons of position notification impact.
   */
  void augmentPositionNotificationButtons();
}
