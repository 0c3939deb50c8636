/*
 * Validates text as a whole number between min and max, which default to 0 and Integer.MAX_VALUE.
 * The value's string form must match DECIMAL_PATTERN. A length guard and a Long comparison then
 * pick the too-small or too-big message, each thrown as InvalidValueException.
 */
package su.obvaza.viewstate.impl.validator;

import com.vaadin.v7.data.Validator;

import java.util.regex.Pattern;

public class IntValidator implements Validator {
    private static final String NOTIFICATION_INCORRECT_VALUE = "Некорректное значение. Не соответствует целочисленному.";
    private static final String NOTIFICATION_TOO_BIG_VALUE = "Значение слишком большое. Максимальное значение: ";
    private static final String NOTIFICATION_TOO_SMALL_VALUE = "Значение слишком маленькое. Минимальное значение: ";
    private static final String DECIMAL_PATTERN = "^-?[0-9]+$";
    private static final int INTEGER_MAX_LENGTH = 10;

    /**
     * When true, an empty string is accepted; null is rejected whatever this holds.
     */
    private boolean excludeNullValues;
    private int max = Integer.MAX_VALUE;
    private int min = 0;

    public IntValidator() {
    }

    public IntValidator(final boolean excludeNullValues) {
        this.excludeNullValues = excludeNullValues;
    }

    public IntValidator(final int min, final int max) {
        // Delegating to the no-argument constructor leaves excludeNullValues false, so empty input
        // is rejected.
        this();
        this.min = min;
        this.max = max;
    }

    @Override
    public void validate(final Object value) throws InvalidValueException {
        if (value != null) {
            String text = String.valueOf(value);
            if (!text.isEmpty()) {
                boolean isInteger = Pattern.matches(DECIMAL_PATTERN, text);
                if (isInteger) {
                    // The length counts a leading minus, so "-1234567890" (eleven characters)
                    // fails as too small. Any text of ten characters or fewer fits in a Long
                    // without overflow.
                    if (text.length() > INTEGER_MAX_LENGTH) {
                        if (text.startsWith("-")) {
                            runThrowException(NOTIFICATION_TOO_SMALL_VALUE + min);
                        } else {
                            runThrowException(NOTIFICATION_TOO_BIG_VALUE + max);
                        }
                    }
                    Long val = Long.valueOf(text);
                    // Comparing as Long lets "9999999999", which passed the length check, exceed
                    // Integer.MAX_VALUE and be reported as too big.
                    if (val > max) {
                        runThrowException(NOTIFICATION_TOO_BIG_VALUE + max);
                    }
                    if (val < min) {
                        runThrowException(NOTIFICATION_TOO_SMALL_VALUE + min);
                    }
                } else {
                    runThrowException(NOTIFICATION_INCORRECT_VALUE);
                }
            } else if (!excludeNullValues) {
                runThrowException(NOTIFICATION_INCORRECT_VALUE);
            }
        } else {
            runThrowException(NOTIFICATION_INCORRECT_VALUE);
        }
    }

    private void runThrowException(final String message) {
        throw new InvalidValueException(message);
    }
}
