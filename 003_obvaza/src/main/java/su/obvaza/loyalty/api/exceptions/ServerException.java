package su.obvaza.loyalty.api.exceptions;

/**
 * Ошибка на стороне сервера.
 */
public class ServerException extends CommonLoyaltyException {

    public ServerException(String message) {
        super(message);
    }
}
