package su.obvaza.loyalty.api.models.licence;

/**
 * Результат проверки лицензии.
 */
public enum LoyaltyLicenceError {
    OK,
    /** ключа лицензии нет */
    LICENCE_NOT_FOUND,
    /** ключ не принят */
    INVALID_KEY,
    /** сервер лицензирования недоступен */
    SERVER_UNAVAILABLE
}
