package su.obvaza.loyalty.api.exceptions;

/**
 * Не удалось выгрузить каталоги при смене статуса акции.
 */
public class ChangeStateCatalogException extends CommonLoyaltyException {

    public ChangeStateCatalogException(String message) {
        super(message);
    }
}
