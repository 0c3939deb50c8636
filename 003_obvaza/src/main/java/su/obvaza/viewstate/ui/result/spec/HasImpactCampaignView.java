package su.obvaza.viewstate.ui.result.spec;

import su.obvaza.viewstate.impl.ResultImpactViewStateBuilder;

/**
 * Type-level correspondence between a campaign view and product impact campaign result view.
 */
public interface HasImpactCampaignView extends CanEnableButtons, HasImpactName, ViewWithProductGroups {

  /**
   * Buttons of the product impact view.
   *
   * @return set of buttons to create linkage over Views of wizard
   */
  ResultButtonSet getImpactButtons();

  /**
   * Getter for Impact-impl view.
   *
   * @return impact view state builder
   */
  ResultImpactViewStateBuilder getResultImpactView();

  /**
   * Augments buttons of product impact.
   */
  void augmentImpactButtons();
}
