/*
 * Shared base for range-bound validators that check a BigDecimal value against the raw text of a
 * linked field. validate handles blank and unconvertible input and parses the field into
 * valueFromTextField, which subclasses then compare against.
 */
package su.obvaza.viewstate.impl.certificate.validator;

import com.vaadin.data.ValidationResult;
import com.vaadin.data.Validator;
import com.vaadin.ui.TextField;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;

public abstract class RangeValidator implements Validator<BigDecimal> {
    protected final String errorMessage;

    private final TextField textField;
    private final String nullValue;

    protected BigDecimal valueFromTextField;

    protected RangeValidator(TextField textField, String errorMessage, String nullValue) {
        this.textField = textField;
        this.errorMessage = errorMessage;
        this.nullValue = nullValue;
    }

    protected ValidationResult validate(BigDecimal value) {
        // A null value with blank text is treated as not entered and passes. With non-blank text,
        // it is reported with the nullValue message.
        if (value == null) {
            // if value is not entered
            if (textField.getValue() == null || textField.getValue().isEmpty()) {
                return ValidationResult.ok();
            }
            // if value entered incorrect
            if (textField.getValue() != null && !textField.getValue().isEmpty()) {
                return ValidationResult.error(nullValue);
            }
        }

        // max and min values entered
        String valueAsString = StringUtils.defaultString(textField.getValue()).trim();
        // check value entered on other fields
        try {
            // A parse failure clears valueFromTextField and passes, which leaves subclasses no
            // number to compare.
            valueFromTextField = new BigDecimal(valueAsString);
        } catch (NumberFormatException e) {
            valueFromTextField = null;
            return ValidationResult.ok();
        }

        if(valueFromTextField.toString().isEmpty()) {
            return ValidationResult.error(errorMessage);
        }

        return ValidationResult.ok();
    }
}
