/*
 * Unchecked through CommonLoyaltyException, and carries only a message, with no cause attached.
 */
package su.obvaza.loyalty.api.exceptions;

/**
 * Менеджер рассылок отклонил запрос.
 */
public class DeliveryClientException extends CommonLoyaltyException {

    public DeliveryClientException(String message) {
        super(message);
    }
}
