/*
 * Main loyalty view contract that joins a single-component builder with location awareness and
 * adds nothing else.
 */
package su.obvaza.viewstate;

public interface ILoyaltyMainViewStateBuilder extends SingleComponentViewStateBuilder, LoyaltyLocationAware {
}
