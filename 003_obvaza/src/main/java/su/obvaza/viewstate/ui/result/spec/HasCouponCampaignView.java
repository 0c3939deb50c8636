package su.obvaza.viewstate.ui.result.spec;

import su.obvaza.viewstate.impl.CouponResultImpactView;

/**
 * Type-level correspondence between a campaign view and coupon impact campaign result view.
 */
public interface HasCouponCampaignView extends CanEnableButtons, HasImpactName, ViewWithProductGroups {

  /**
   * Buttons of the coupon impact view.
   *
   * @return set of buttons to create linkage over Views of wizard
   */
  ResultButtonSet getCouponButtons();

  /**
   * Getter for coupon impact view.
   *
   * @return coupon impact View
   */
  CouponResultImpactView getResultImpactCouponView();

  /**
   * Augments buttons of coupon impact.
   */
  void augmentCouponButtons();
}
