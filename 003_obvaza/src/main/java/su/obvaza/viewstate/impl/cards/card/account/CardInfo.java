/*
 * An immutable holder of one card's number together with the client's full name and phone, each
 * set once in the constructor.
 */
package su.obvaza.viewstate.impl.cards.card.account;

/**
 * Карта бонусного счёта: номер, ФИО и телефон клиента
 */
public class CardInfo {

    private final String cardNumber;
    private final String fioClient;
    private final String phoneNumber;

    public CardInfo(String cardNumber, String fioClient, String phoneNumber) {
        this.cardNumber = cardNumber;
        this.fioClient = fioClient;
        this.phoneNumber = phoneNumber;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getFioClient() {
        return fioClient;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
