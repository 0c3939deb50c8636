/*
 * Marker for the discount table view; it adds nothing to ILoyaltyTableViewStateBuilder.
 */
package su.obvaza.viewstate;

public interface IDiscountTableViewStateBuilder extends ILoyaltyTableViewStateBuilder {
}
