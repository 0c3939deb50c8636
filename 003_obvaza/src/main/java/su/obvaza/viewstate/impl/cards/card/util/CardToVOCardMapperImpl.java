/*
 * Implements CardToVOCardMapper by copying each VOCard field onto a new Card and its nested
 * VOClient onto a new Client. Local dates become instants at midnight UTC before they are wrapped
 * as java.util.Date or java.sql.Date. Null date fields are skipped, so the Card keeps its default
 * for them. The card group id and the blocked flag go through the interface's default helpers, so
 * the rules there apply here too.
 */
package su.obvaza.viewstate.impl.cards.card.util;

import java.time.ZoneOffset;
import java.util.Date;

import su.obvaza.loyalty.api.models.cards.Card;
import su.obvaza.loyalty.api.models.cards.Client;
import su.obvaza.viewstate.impl.cards.vo.VOCard;
import su.obvaza.viewstate.impl.cards.vo.VOClient;

public class CardToVOCardMapperImpl implements CardToVOCardMapper {

    @Override
    public Card mapEntity(VOCard voCard) {
        // A null input gives null rather than an empty Card.
        if (voCard == null) {
            return null;
        }

        Card card = new Card();

        card.setCardstatus(voCard.getCardstatus());
        card.setClient(vOClientToClient(voCard.getClient()));
        card.setIdcard(voCard.getIdcard());
        card.setNumber(voCard.getNumber());
        card.setCardSum(voCard.getCardSum());
        card.setLastKnownBonusBalance(voCard.getLastKnownBonusBalance());
        // The guard is needed because calling atStartOfDay on a null date would throw. The day
        // becomes 00:00 UTC of that date, whatever the server time zone.
        if (voCard.getLastKnownBonusBalanceDate() != null) {
            card.setLastKnownBonusBalanceDate(Date.from(voCard.getLastKnownBonusBalanceDate()
                    .atStartOfDay(ZoneOffset.UTC)
                    .toInstant()));
        }
        card.setMultiplicator(voCard.getMultiplicator());
        if (voCard.getMultiplicatorbeg() != null) {
            card.setMultiplicatorbeg(Date.from(voCard.getMultiplicatorbeg().atStartOfDay(ZoneOffset.UTC).toInstant()));
        }
        if (voCard.getMultiplicatorend() != null) {
            card.setMultiplicatorend(Date.from(voCard.getMultiplicatorend().atStartOfDay(ZoneOffset.UTC).toInstant()));
        }
        card.setMultiplicatorcurrent(voCard.getMultiplicatorcurrent());
        card.setDiscountpercent(voCard.getDiscountpercent());
        card.setPincode(voCard.getPincode());
        card.setPurchases(voCard.getPurchases());
        card.setIdclient(voCard.getIdclient());
        card.setShopcode(voCard.getShopcode());
        if (voCard.getValiditydatebeg() != null) {
            // Validity dates use a java.sql.Date built from the epoch milliseconds of midnight
            // UTC, unlike the java.util.Date used for the bonus and multiplicator dates.
            card.setValiditydatebeg(new java.sql.Date(voCard.getValiditydatebeg()
                    .atStartOfDay(ZoneOffset.UTC)
                    .toInstant()
                    .toEpochMilli()));
        }
        if (voCard.getValiditydateend() != null) {
            card.setValiditydateend(new java.sql.Date(voCard.getValiditydateend()
                    .atStartOfDay(ZoneOffset.UTC)
                    .toInstant()
                    .toEpochMilli()));
        }
        card.setOptions(voCard.getOptions());
        // For example, with a card group whose id is 7 and an idcardgroup of 3, the Card gets 7;
        // with no group object it gets 3.
        card.setIdcardgroup(cardGroupToId(voCard));
        // A blocked value of true is stored as 1, false as 0 and null as null.
        card.setBlocked(toIntegerObject(voCard.getBlocked()));

        return card;
    }

    protected Client vOClientToClient(VOClient vOClient) {
        // A card without a client maps to a Card whose client is null.
        if (vOClient == null) {
            return null;
        }

        Client client = new Client();

        client.setName(vOClient.getName());
        client.setLastname(vOClient.getLastname());
        client.setPatronymic(vOClient.getPatronymic());
        client.setText(vOClient.getText());
        client.setSex(vOClient.getSex());
        if (vOClient.getBirthday() != null) {
            // Copies the birthday's millisecond value into a new java.sql.Date, so the Client does
            // not share the VOClient's date object.
            client.setBirthday(new java.sql.Date(vOClient.getBirthday().getTime()));
        }
        client.setAddress(vOClient.getAddress());
        client.setEmail(vOClient.getEmail());
        client.setInn(vOClient.getInn());
        client.setDocument(vOClient.getDocument());
        client.setOkpo(vOClient.getOkpo());
        client.setOkpd(vOClient.getOkpd());
        client.setOccupation(vOClient.getOccupation());
        client.setOrganizationCode(vOClient.getOrganizationCode());
        client.setSubscriptionadj(vOClient.getSubscriptionadj());
        client.setOptions(vOClient.getOptions());
        client.setCommunications(vOClient.getCommunications());

        return client;
    }
}
