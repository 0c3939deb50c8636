/*
 * A Vaadin data-binding validator that returns a ValidationResult instead of throwing. Null or
 * empty text is ok, text that parses to a non-negative int is ok, and anything else yields an
 * error message.
 */
package su.obvaza.viewstate.impl.validator;

import com.vaadin.data.ValidationResult;
import com.vaadin.data.Validator;
import com.vaadin.data.ValueContext;

import org.apache.commons.lang3.StringUtils;

public class IntegerValidator implements Validator<String> {

    @Override
    public ValidationResult apply(String value, ValueContext context) {
        if (StringUtils.isEmpty(value)) {
            // пустое значение допустимо
            return ValidationResult.ok();
        }
        try {
            // Text outside the int range, such as "3000000000", also throws NumberFormatException
            // and gets the integer message.
            int intValue = Integer.valueOf(value);
            if (intValue < 0) {
                return ValidationResult.error("Значение не может быть отрицательным");
            }
            return ValidationResult.ok();
        } catch (NumberFormatException e) {
            return ValidationResult.error("Значение должно быть целочисленным");
        }
    }
}
