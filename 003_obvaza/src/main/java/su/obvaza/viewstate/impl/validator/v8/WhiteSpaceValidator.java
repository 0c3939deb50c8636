/*
 * Rejects a String that is null, empty or made only of whitespace, returning the configured
 * message or the no-argument default. Anything with at least one non-whitespace character is
 * accepted.
 */
package su.obvaza.viewstate.impl.validator.v8;

import com.vaadin.data.ValidationResult;
import com.vaadin.data.Validator;
import com.vaadin.data.ValueContext;

import org.springframework.util.StringUtils;

public class WhiteSpaceValidator implements Validator<String> {

    private String errorMessage;

    public WhiteSpaceValidator() {
        this.errorMessage = "Некорректное значение. Значение пустое.";
    }

    public WhiteSpaceValidator(final String error) {
        this.errorMessage = error;
    }

    @Override
    public ValidationResult apply(final String value, final ValueContext context) {
        if (StringUtils.isEmpty(value)) {
            return ValidationResult.error(errorMessage);
        }
        // trimWhitespace strips both ends, so "   " becomes "" and fails, while " a " passes.
        if (StringUtils.isEmpty(StringUtils.trimWhitespace(value))) {
            return ValidationResult.error(errorMessage);
        }
        return ValidationResult.ok();
    }
}
