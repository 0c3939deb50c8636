/*
 * Defines lookups that return account summaries, each with its cards' numbers, holder names and
 * phones, by account, phone or card number.
 */
package su.obvaza.viewstate.impl.cards.card.account;

import java.util.Collection;

public interface AccountCardService {

    AccountInfo getAccountInfoByAccountNumber(String accountNumber);
    Collection<AccountInfo> getAccountsInfoByPhoneNumber(String phoneNumber);
    Collection<AccountInfo> getAccountsInfoByCardNumber(String cardNumber);

}
