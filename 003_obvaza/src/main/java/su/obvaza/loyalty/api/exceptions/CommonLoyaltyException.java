package su.obvaza.loyalty.api.exceptions;

/**
 * Базовая ошибка обращения к сервисам лояльности (непроверяемая).
 */
public class CommonLoyaltyException extends RuntimeException {

    public CommonLoyaltyException(String message) {
        super(message);
    }
}
