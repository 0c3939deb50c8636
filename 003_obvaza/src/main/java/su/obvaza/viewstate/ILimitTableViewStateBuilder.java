/*
 * Marker for the limit table view; it adds nothing to ILoyaltyTableViewStateBuilder.
 */
package su.obvaza.viewstate;

public interface ILimitTableViewStateBuilder extends ILoyaltyTableViewStateBuilder {
}
