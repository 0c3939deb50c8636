/*
 * Vaadin 7 compatibility validator that reads the value's string form, trims it, turns a decimal
 * comma into a dot and parses it as a double. Null or blank values pass. Text that does not parse
 * fails with the incorrect-value message. The upper bound is checked before the lower, and each
 * bound is inclusive.
 */
package su.obvaza.viewstate.impl.validator;

import com.vaadin.v7.data.Validator;

/**
 * Проверяет, что введённое число лежит в диапазоне [min, max]; незаданная граница не проверяется.
 * Пустое значение считается корректным.
 */
public class RangeDoubleValidator implements Validator {
    private static final String NOTIFICATION_INCORRECT_VALUE = "Некорректное значение";
    private static final String NOTIFICATION_TOO_BIG_VALUE = "Значение слишком большое. Максимальное значение: ";
    private static final String NOTIFICATION_TOO_SMALL_VALUE = "Значение слишком маленькое. Минимальное значение: ";

    private final Double min;
    private final Double max;

    public RangeDoubleValidator(final Double min, final Double max) {
        this.min = min;
        this.max = max;
    }

    public RangeDoubleValidator(final double max) {
        // Sets only an upper bound; min stays null and is never checked.
        this(null, max);
    }

    @Override
    public void validate(final Object value) throws InvalidValueException {
        if (value == null || String.valueOf(value).trim().isEmpty()) {
            return;
        }
        double number;
        try {
            // For example, " 1,5 " becomes 1.5 and "1e3" becomes 1000, while "1 000" fails to
            // parse and gives the incorrect-value message.
            number = Double.parseDouble(String.valueOf(value).trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            throw new InvalidValueException(NOTIFICATION_INCORRECT_VALUE);
        }
        // A value equal to max passes. The message appends the bound as Double prints it, for
        // example "100.0".
        if (max != null && number > max) {
            throw new InvalidValueException(NOTIFICATION_TOO_BIG_VALUE + max);
        }
        if (min != null && number < min) {
            throw new InvalidValueException(NOTIFICATION_TOO_SMALL_VALUE + min);
        }
    }
}
