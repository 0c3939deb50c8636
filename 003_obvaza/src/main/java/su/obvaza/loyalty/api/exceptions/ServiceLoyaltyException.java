package su.obvaza.loyalty.api.exceptions;

/**
 * Ошибка обращения к сервису (удаленному серверу или хранилищу).
 */
public class ServiceLoyaltyException extends CommonLoyaltyException {

    public ServiceLoyaltyException(String message) {
        super(message);
    }
}
