/*
 * Marker for the bonus table view; it adds nothing to ILoyaltyTableViewStateBuilder.
 */
package su.obvaza.viewstate;

public interface IBonusTableViewStateBuilder extends ILoyaltyTableViewStateBuilder {
}
