package su.obvaza.viewstate.ui.result.spec;

import su.obvaza.loyalty.api.models.CampaignResultMessageDisplayClient;
import su.obvaza.viewstate.IResultMessageViewStateBuilder;

/**
 * Type-level correspondence between a campaign view and display message notification campaign result view.
 */
public interface HasMessageDisplayClientCampaignView extends CanEnableButtons, CampaignViewHasTextNotificationFlavour {

  /**
   * Buttons of the display message view.
   *
   * @return set of buttons to create linkage over Views of wizard
   */
  ResultButtonSet getDisplayClientButtons();

  /**
   * Getter for abstract display message impact builder.
   *
   * @return builder of the display message result view
   */
  IResultMessageViewStateBuilder<CampaignResultMessageDisplayClient> getResultMessageDisplayClientView();

  /**
   * Augments buttons of display message impact.
   */
  void augmentMessageDisplayClientButtons();
}
