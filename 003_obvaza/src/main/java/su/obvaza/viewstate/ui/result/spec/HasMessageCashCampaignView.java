package su.obvaza.viewstate.ui.result.spec;

import su.obvaza.loyalty.api.models.CampaignResultMessageCash;
import su.obvaza.viewstate.IResultMessageViewStateBuilder;

/**
 * Type-level correspondence between a campaign view and cash message campaign result view.
 */
public interface HasMessageCashCampaignView extends CanEnableButtons, CampaignViewHasTextNotificationFlavour {

  /**
   * Buttons of the cash message view.
   *
   * @return set of buttons to create linkage over Views of wizard
   */
  ResultButtonSet getCashButtons();

  /**
   * Getter for abstract Message impact builder.
   *
   * @return builder of the cash message result view
   */
  IResultMessageViewStateBuilder<CampaignResultMessageCash> getResultMessageCashView();

  /**
   * Augments buttons of cash message impact.
   */
  void augmentMessageCashButtons();
}
