/*
 * Validates text as a non-negative decimal with at most two fractional digits and at most ten
 * integer digits, bounded by min and max. validate turns the value into a string and matches it
 * against DECIMAL_PATTERN. It then rejects a minus sign, an over-long integer part and values
 * outside the range, each by throwing InvalidValueException through runThrowException. Null or
 * empty input passes only when canBeEmpty is set.
 */
package su.obvaza.viewstate.impl.validator;

import com.vaadin.v7.data.Validator;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DoubleValidator implements Validator {
    private static final String NOTIFICATION_INCORRECT_VALUE =
        "Некорректное значение. Ввод через точку, до двух знаков в дробной части.";
    private static final String NOTIFICATION_TOO_BIG_VALUE = "Значение слишком большое. Максимальное значение: ";
    private static final String NOTIFICATION_TOO_SMALL_VALUE = "Значение слишком маленькое. Минимальное значение: ";
    private static final String NOTIFICATION_NEGATIVE_VALUE = "Отрицательное значение недопустимо";
    /**
     * Group 1 captures the integer digits used by the length check. The fraction allows one or two
     * digits, so "1.5" and "1.50" match while "1." and "1.505" do not.
     */
    private static final String DECIMAL_PATTERN = "^-?([0-9]+)(\\.[0-9]?[0-9])?$";
    private static final int DOUBLE_MAX_LENGTH = 10;

    private BigDecimal max = new BigDecimal("9999999999.99");
    private BigDecimal min = BigDecimal.ZERO;
    /**
     * Only the single-argument constructor sets this; the range constructor leaves empty input
     * rejected.
     */
    private boolean canBeEmpty = false;

    public DoubleValidator() {
    }

    public DoubleValidator(final boolean canBeEmpty) {
        this.canBeEmpty = canBeEmpty;
    }

    public DoubleValidator(final BigDecimal min, final BigDecimal max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public void validate(final Object value) throws InvalidValueException {
        if (value != null) {
            String text = String.valueOf(value);
            if (!text.isEmpty()) {
                Pattern pattern = Pattern.compile(DECIMAL_PATTERN);
                Matcher matcher = pattern.matcher(text);
                boolean isDouble = matcher.find();
                if (isDouble) {
                    // A negative value that matched the pattern is still refused here, before the
                    // range is checked.
                    if (text.startsWith("-")) {
                        runThrowException(NOTIFICATION_NEGATIVE_VALUE);
                    }

                    NumberFormat formatter = new DecimalFormat("#0.00");
                    // Digit count is checked before parsing: "12345678901" has eleven integer
                    // digits and is reported as too big.
                    if (matcher.group(1).length() > DOUBLE_MAX_LENGTH) {
                        runThrowException(NOTIFICATION_TOO_BIG_VALUE
                            + formatter.format(max));
                    }

                    try {
                        BigDecimal val = new BigDecimal(text);
                        if (val.compareTo(max) > 0) {
                            runThrowException(NOTIFICATION_TOO_BIG_VALUE
                                + formatter.format(max));
                        }
                        if (val.compareTo(min) < 0) {
                            runThrowException(NOTIFICATION_TOO_SMALL_VALUE
                                + formatter.format(min));
                        }
                    } catch (NumberFormatException ex) {
                        runThrowException(NOTIFICATION_INCORRECT_VALUE);
                    }
                } else {
                    runThrowException(NOTIFICATION_INCORRECT_VALUE);
                }
            } else if (!canBeEmpty) {
                runThrowException(NOTIFICATION_INCORRECT_VALUE);
            }
        } else if (!canBeEmpty) {
            runThrowException(NOTIFICATION_INCORRECT_VALUE);
        }
    }

    private static void runThrowException(final String message) {
        throw new InvalidValueException(message);
    }
}
