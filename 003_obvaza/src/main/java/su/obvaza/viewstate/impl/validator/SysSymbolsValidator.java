/*
 * Rejects null text, empty text, and any text that contains one of a set of forbidden characters,
 * by throwing InvalidValueException. The Object form converts the value with String.valueOf and
 * forbids the double quote and the comma.
 */
package su.obvaza.viewstate.impl.validator;

import com.vaadin.v7.data.Validator;

import org.apache.commons.lang3.StringUtils;

public class SysSymbolsValidator implements Validator {

    private static final String NOTIFICATION_INCORRECT_VALUE = "Некорректное значение";
    private static final String NOTIFICATION_SYSTEM_SYMBOLS = "Строка содержит сервисные символы: ,";

    @Override
    public void validate(Object o) throws InvalidValueException {
        if (o != null) {
            validate(String.valueOf(o), "\",");
        } else {
            runThrowException(NOTIFICATION_INCORRECT_VALUE);
        }
    }

    /**
     * Each character of symbols is matched on its own, so "a,b" fails while "ab" passes. An empty
     * value fails before the symbol check runs.
     */
    public void validate(String value, String symbols) throws InvalidValueException {
        if (value != null && symbols != null) {
            if (!value.isEmpty()) {
                if (StringUtils.containsAny(value, symbols)) {
                    runThrowException(NOTIFICATION_SYSTEM_SYMBOLS);
                }
            } else {
                runThrowException(NOTIFICATION_INCORRECT_VALUE);
            }
        } else {
            runThrowException(NOTIFICATION_INCORRECT_VALUE);
        }
    }

    private void runThrowException(String notification) {
        throw new InvalidValueException(notification);
    }
}
