/*
 * Marker for the advertising table view; it adds nothing to ILoyaltyTableViewStateBuilder.
 */
package su.obvaza.viewstate;

public interface IAdvertisingTableViewStateBuilder extends ILoyaltyTableViewStateBuilder{
}
