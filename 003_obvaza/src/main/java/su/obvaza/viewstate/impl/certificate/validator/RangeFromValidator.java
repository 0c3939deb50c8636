/*
 * Validates a range start. After the shared checks, it rejects a value greater than the number in
 * the linked text field.
 */
package su.obvaza.viewstate.impl.certificate.validator;

import com.vaadin.data.ValidationResult;
import com.vaadin.data.ValueContext;
import com.vaadin.ui.TextField;

import java.math.BigDecimal;

public class RangeFromValidator extends RangeValidator {
    public RangeFromValidator(TextField textField) {
        super(textField,
                "Значение начала диапазона должно быть меньше или равно значению в поле конца диапазона.",
                "Значение начала диапазона должны быть заполнено");
    }

    @Override
    public ValidationResult apply(BigDecimal value, ValueContext context) {
        ValidationResult result = validate(value);
        if (result.isError()) return result;

        // if min > max
        if (valueFromTextField != null && valueFromTextField.toString() != null && !valueFromTextField.toString().isEmpty() &&
                value != null && new BigDecimal(valueFromTextField.toString()).compareTo(value) < 0) {
            // Reached when the field parses to a number smaller than the value: field 5 with value
            // 8 fails, and field 8 with value 5 passes. An unparsable field leaves
            // valueFromTextField null and skips this check.
            return ValidationResult.error(errorMessage);
        }
        return ValidationResult.ok();
    }
}
