/*
 * Keeps the account summaries shown for one card in insertion order and renders each as an
 * AccountInfoPanel in a vertical layout. When a panel reports a move, the card's CardInfo is moved
 * from the old account's list to the new one, and the card's account number is updated. The layout
 * is then cleared and rebuilt, so every panel recomputes whether it is the card's current account.
 */
package su.obvaza.viewstate.impl.cards.card.account;

import com.google.common.base.Objects;
import com.vaadin.ui.VerticalLayout;

import java.util.LinkedHashSet;
import java.util.Set;

import su.obvaza.viewstate.impl.cards.vo.VOCard;

public class AccountInfoContainer {

    private final VOCard card;

    public VerticalLayout buildLayout() {
        return this.buildContent(new VerticalLayout());
    }

    /**
     * LinkedHashSet keeps the order of add calls and ignores an AccountInfo equal to one already
     * added.
     */
    private final Set<AccountInfo> content = new LinkedHashSet<>();

    public void add(AccountInfo accountInfoPanel) {
        content.add(accountInfoPanel);
    }

    private VerticalLayout buildContent(VerticalLayout verticalLayout) {
        content.forEach(acc -> {
            final AccountInfoPanel panel = new AccountInfoPanel(card, acc, (oldAccNum, newAccNum) -> {
                // Both accounts are looked up by number among the shown summaries. The old one is
                // dereferenced right after, so it must be present.
                final AccountInfo oldAccInfo = content.stream().filter(a -> Objects.equal(a.getAccountNumber(), oldAccNum)).findAny().orElse(null);
                final AccountInfo newAccInfo = content.stream().filter(a -> Objects.equal(a.getAccountNumber(), newAccNum)).findAny().orElse(null);
                final CardInfo cardInfo = oldAccInfo.getCardInfos().stream().filter(c -> Objects.equal(c.getCardNumber(), card.getNumber())).findAny().orElse(null);

                // A null cardInfo means the card was not listed under the old account. The lists
                // are then left alone, but the account number is still updated.
                if (cardInfo != null) {
                    oldAccInfo.getCardInfos().remove(cardInfo);
                    newAccInfo.getCardInfos().add(cardInfo);
                }

                card.setAccountNumber(newAccNum);

                // Rebuilding recursively creates fresh panels whose listeners capture the same
                // layout, so later moves keep working.
                verticalLayout.removeAllComponents();
                buildContent(verticalLayout);
            });
            verticalLayout.addComponent(panel);
        });

        return verticalLayout;
    }

    public AccountInfoContainer(VOCard card) {
        this.card = card;
    }
}
