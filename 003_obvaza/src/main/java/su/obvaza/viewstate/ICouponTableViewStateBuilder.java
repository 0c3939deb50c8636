/*
 * Marker for the coupon table view; it adds nothing to ILoyaltyTableViewStateBuilder.
 */
package su.obvaza.viewstate;

public interface ICouponTableViewStateBuilder extends ILoyaltyTableViewStateBuilder {
}
