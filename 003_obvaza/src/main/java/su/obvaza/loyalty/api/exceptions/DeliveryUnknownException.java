package su.obvaza.loyalty.api.exceptions;

/**
 * Неизвестная ошибка при обращении к менеджеру рассылок.
 */
public class DeliveryUnknownException extends CommonLoyaltyException {

    public DeliveryUnknownException(String message) {
        super(message);
    }
}
