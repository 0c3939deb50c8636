/*
 * Holds one bonus account number and the cards linked to it. The card list starts empty, and the
 * getter returns the live list, so callers may add cards to it in place.
 */
package su.obvaza.viewstate.impl.cards.card.account;

import java.util.ArrayList;
import java.util.List;

/**
 * Бонусный счёт и привязанные к нему карты
 */
public class AccountInfo {

    private final String accountNumber;
    private List<CardInfo> cardInfos = new ArrayList<>();

    public AccountInfo(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public List<CardInfo> getCardInfos() {
        return cardInfos;
    }

    public void setCardInfos(List<CardInfo> cardInfos) {
        this.cardInfos = cardInfos;
    }
}
