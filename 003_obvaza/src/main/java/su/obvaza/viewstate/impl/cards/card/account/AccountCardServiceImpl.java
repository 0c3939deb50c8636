/*
 * Builds AccountInfo summaries from two sources: bonusDataApi supplies accounts and
 * card-to-account links, and campaignDataApi supplies the client (name parts and phone) behind
 * each card number. The account lookup walks one account's cards and fetches each card's client.
 * The phone and card lookups collect related bonus cards, fetch the matching campaign cards, and
 * hand both lists to mergeBsAndCsCards, which groups them by account. Every campaignDataApi call
 * passes the current session user from SessionService.
 */
package su.obvaza.viewstate.impl.cards.card.account;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.mapstruct.ap.internal.util.Strings;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.IBonusDataApi;
import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.models.cards.Card;
import su.obvaza.loyalty.api.models.cards.Client;
import su.obvaza.loyalty.api.models.cards.bonuses.AccountExtended;
import su.obvaza.loyalty.api.models.cards.bonuses.BonusCard;
import su.obvaza.loyalty.api.models.cards.bonuses.BonusCardExtended;
import su.obvaza.viewstate.impl.SessionService;

@Service
public class AccountCardServiceImpl implements AccountCardService {

    @Autowired
    private ICampaignDataApi campaignDataApi;

    @Autowired
    private IBonusDataApi bonusDataApi;

    @Override
    public AccountInfo getAccountInfoByAccountNumber(String accountNumber) {
        final AccountExtended account = bonusDataApi.getAccount(accountNumber, true, false);
        final List<CardInfo> cards = new ArrayList<>();

        // Cards with no campaign record or no client id are left out. A card whose client lookup
        // returns null is still listed, with null name and phone.
        for (final BonusCardExtended card : account.getCards()) {
            final Card csCard = campaignDataApi.getCardByNumber(SessionService.getUser(), card.getNumber());
            if (csCard != null && csCard.getIdclient() != null) {
                final Client client = campaignDataApi.getClient(SessionService.getUser(), csCard.getIdclient());
                csCard.setClient(client);
                final CardInfo cardsInfo = new CardInfo(
                        card.getNumber(),
                        csCard.getClient() == null ? null : joinNamePartsToFio(csCard.getClient().getLastname(), csCard.getClient().getName(), csCard.getClient().getPatronymic()),
                        csCard.getClient() == null ? null : csCard.getClient().getPhonenumber()
                );
                cards.add(cardsInfo);
            }
        }

        final AccountInfo accountInfo = new AccountInfo(accountNumber);
        accountInfo.setCardInfos(cards);
        return accountInfo;
    }

    @Override
    public Collection<AccountInfo> getAccountsInfoByPhoneNumber(String phoneNumber) {
        // Starts from the campaign cards registered to the phone, then asks bonusDataApi for every
        // card related to them.
        final List<Card> csCards = campaignDataApi.getShortCardsByPhoneNumber(SessionService.getUser(), phoneNumber);
        final List<String> csCardsIds = csCards.stream().map(Card::getNumber).collect(Collectors.toList());
        final List<BonusCard> bsCards = bonusDataApi.getShortRelatedCards(csCardsIds);
        final List<String> bsCardsIds = bsCards.stream().map(BonusCard::getNumber).collect(Collectors.toList());

        // This leaves only related card numbers not already fetched. For example, if the phone
        // gives A and B and the related cards are A, B and C, only C is requested next.
        bsCardsIds.removeAll(csCardsIds);

        final List<Card> missedCards = campaignDataApi.getShortCardsByCardNumbers(SessionService.getUser(), bsCardsIds);
        csCards.addAll(missedCards);
        return mergeBsAndCsCards(bsCards, csCards);
    }

    @Override
    public Collection<AccountInfo> getAccountsInfoByCardNumber(String cardNumber) {
        // The related cards include the searched card's links, and campaign data is fetched for
        // every returned number.
        final List<BonusCard> bsCards = bonusDataApi.getShortRelatedCards(Collections.singletonList(cardNumber));
        final List<String> bsCardsIds = bsCards.stream().map(BonusCard::getNumber).collect(Collectors.toList());
        final List<Card> csCards = campaignDataApi.getShortCardsByCardNumbers(SessionService.getUser(), bsCardsIds);
        return mergeBsAndCsCards(bsCards, csCards);
    }

    /**
     * Creates one AccountInfo per distinct account number among bsCards and appends a CardInfo for
     * each bonus card. Holder data comes from the campaign card with the same number. When there
     * is no such card or it has no client, an empty Client is used, so the card gets a name joined
     * from no parts and a null phone.
     */
    private Collection<AccountInfo> mergeBsAndCsCards(List<BonusCard> bsCards, List<Card> csCards) {
        // Collectors.toMap throws IllegalStateException if two campaign cards share a number.
        final Map<String, Card> cards = csCards.stream().collect(Collectors.toMap(Card::getNumber, c -> c));
        final Map<String, AccountInfo> accounts = new HashMap<>();

        for (final BonusCard bsCard : bsCards) {
            // Bonus cards with the same account number all append to the same AccountInfo.
            final AccountInfo accountInfo = accounts.computeIfAbsent(bsCard.getAccountNumber(), AccountInfo::new);
            final Client client;

            if (cards.containsKey(bsCard.getNumber()) && cards.get(bsCard.getNumber()) != null) {
                client = cards.get(bsCard.getNumber()).getClient() == null ?
                            new Client() :
                            cards.get(bsCard.getNumber()).getClient();
            } else {
                client = new Client();
            }

            final String fio = joinNamePartsToFio(client.getLastname(), client.getName(), client.getPatronymic());
            accountInfo.getCardInfos().add(new CardInfo(bsCard.getNumber(), fio, client.getPhonenumber()));
        }

        // These are the values of a HashMap, so the order of accounts is not defined.
        return accounts.values();
    }

    /**
     * Drops null and empty parts, then joins the rest with a space. For example, ("A", null, "C")
     * gives "A C".
     */
    private String joinNamePartsToFio(String lastname, String name, String patronymic) {
        final List<String> nameParts = Stream.of(lastname, name, patronymic).filter(StringUtils::isNotEmpty).collect(Collectors.toList());
        return Strings.join(nameParts, " ");
    }
}
