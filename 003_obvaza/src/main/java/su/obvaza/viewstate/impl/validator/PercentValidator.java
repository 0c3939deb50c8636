/*
 * Treats an empty or null string as valid. Otherwise it applies a shared whitespace validator,
 * checks that the text is an unsigned decimal, and passes the parsed BigDecimal to a range
 * validator built with 0.00 and 100.00. It returns the first error found.
 */
package su.obvaza.viewstate.impl.validator;

import com.vaadin.data.ValidationResult;
import com.vaadin.data.Validator;
import com.vaadin.data.ValueContext;

import java.math.BigDecimal;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

import su.obvaza.viewstate.impl.validator.v8.BigDecimalRangeValidatorExtended;

public class PercentValidator implements Validator<String> {

    private static final String NOTIFICATION_INCORRECT_VALUE = "Некорректное значение";
    private static final String DECIMAL_PATTERN = "^[0-9]+(\\.[0-9]+)?$";
    private static final su.obvaza.viewstate.impl.validator.v8.WhiteSpaceValidator WHITE_SPACE_VALIDATOR
        = new su.obvaza.viewstate.impl.validator.v8.WhiteSpaceValidator("Значение не может быть пустым");
    private static final BigDecimalRangeValidatorExtended BIG_DECIMAL_RANGE_VALIDATOR
        = new BigDecimalRangeValidatorExtended(new BigDecimal("0.00"), new BigDecimal("100.00"));


    @Override
    public ValidationResult apply(String value, ValueContext context) {
        if (StringUtils.isEmpty(value)) {
            return ValidationResult.ok();
        }

        ValidationResult result = WHITE_SPACE_VALIDATOR.apply(value, context);
        if (result.isError()) {
            return result;
        }

        // The pattern admits digits with an optional fraction after a dot, with no sign or
        // exponent, so "-1" and ".5" are errors here. This also means new BigDecimal below only
        // receives text it can parse. For example, "50.5" goes on to the range check.
        boolean isDouble = Pattern.matches(DECIMAL_PATTERN, value);
        if (!isDouble) {
            return ValidationResult.error(NOTIFICATION_INCORRECT_VALUE);
        }

        return BIG_DECIMAL_RANGE_VALIDATOR.apply(new BigDecimal(value), context);
    }
}
