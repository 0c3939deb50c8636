/*
 * Adds no members, joining the single-component builder contract with a slide-panel location.
 */
package su.obvaza.viewstate;

public interface ITemplatesViewStateBuilder extends SingleComponentViewStateBuilder, LoyaltyLocationAware {
}
