package su.obvaza.viewstate.ui.result.spec;

import su.obvaza.loyalty.api.models.CampaignResultMessageClient;
import su.obvaza.viewstate.IResultMessageViewStateBuilder;

/**
 * Type-level correspondence between a campaign view and client message campaign result view.
 */
public interface HasMessageClientCampaignView extends CanEnableButtons, CampaignViewHasTextNotificationFlavour {

  /**
   * Buttons of the client message view.
   *
   * @return set of buttons to create linkage over Views of wizard
   */
  ResultButtonSet getClientButtons();

  /**
   * Getter for abstract Message impact builder.
   *
   * @return builder of the client message result view
   */
  IResultMessageViewStateBuilder<CampaignResultMessageClient> getResultMessageClientView();

  /**
   * Augments buttons of client message impact.
   */
  void augmentMessageClientButtons();
}
