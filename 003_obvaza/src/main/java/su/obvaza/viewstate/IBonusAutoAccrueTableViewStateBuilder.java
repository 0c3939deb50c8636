/*
 * Marker for the auto-accrue table view; it adds nothing to ILoyaltyTableViewStateBuilder.
 */
package su.obvaza.viewstate;

public interface IBonusAutoAccrueTableViewStateBuilder extends ILoyaltyTableViewStateBuilder {
}
