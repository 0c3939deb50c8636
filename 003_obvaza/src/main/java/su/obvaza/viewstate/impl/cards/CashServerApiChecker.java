/*
 * Cash-server variant of RestApiChecker that supplies its no-connection error message.
 */
package su.obvaza.viewstate.impl.cards;

/**
 * Check api for CashServer.
 *
 */
public abstract class CashServerApiChecker extends RestApiChecker {

    @Override
    protected String getErrorMessage() {
        return "Нет связи с кассовым сервером.";
    }

}
