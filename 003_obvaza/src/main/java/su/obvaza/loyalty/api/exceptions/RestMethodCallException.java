package su.obvaza.loyalty.api.exceptions;

/**
 * Ошибка вызова метода REST API удаленного сервера.
 */
public class RestMethodCallException extends CommonLoyaltyException {

    public RestMethodCallException(String message) {
        super(message);
    }
}
