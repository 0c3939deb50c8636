/*
 * Immutable validation outcome in which a null message means success and any other message means
 * failure.
 */
package su.obvaza.loyalty.api.models;

import java.io.Serializable;

/**
 * Результат проверки: успех или ошибка с сообщением.
 */
public final class ValidationResult implements Serializable {

    /**
     * Shared success instance, so ok() always returns the same object.
     */
    private static final ValidationResult OK = new ValidationResult(null);

    private final String errorMessage;

    private ValidationResult(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public static ValidationResult ok() {
        return OK;
    }

    /**
     * A null message yields a result that reports success, because isFailed only checks for null.
     */
    public static ValidationResult fail(String errorMessage) {
        return new ValidationResult(errorMessage);
    }

    public boolean isFailed() {
        return errorMessage != null;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
