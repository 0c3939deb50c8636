package su.obvaza.loyalty.api.exceptions;

/**
 * Ошибка в данных, заданных пользователем или клиентом сервера.
 */
public class ClientException extends CommonLoyaltyException {

    public ClientException(String message) {
        super(message);
    }
}
