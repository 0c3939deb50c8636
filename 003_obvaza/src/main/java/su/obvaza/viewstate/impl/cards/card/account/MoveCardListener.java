/*
 * Callback receiving a card's account number before and after a successful move.
 */
package su.obvaza.viewstate.impl.cards.card.account;

@FunctionalInterface
public interface MoveCardListener {
    void cardWasMoved(String oldAccountNumber, String newAccountNumber);
}
