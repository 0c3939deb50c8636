package su.obvaza.loyalty.api.models.licence;

/**
 * Результат проверки лицензии.
 */
public enum LoyaltyLicenceError {
    OK
}
