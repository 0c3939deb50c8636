package su.obvaza.viewstate.impl.validator;

import com.vaadin.v7.data.Validator;
import com.vaadin.v7.ui.TextField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Сравнивает валидируемое значение со значением другого поля: валидируемое
 * значение не д.б. меньше значения этого поля. Если это не так, данное
 * валидируемое значение считается некорректным.
 */
public class DoubleGreaterThanValidator implements Validator {
    private static final Logger log = LoggerFactory.getLogger(DoubleGreaterThanValidator.class);

    private TextField field;

    public DoubleGreaterThanValidator(TextField field) {
        this.field = field;
    }

    @Override
    public void validate(final Object value) throws InvalidValueException {
        Double number = 0D;
        Double fieldNumber = 0D;
        try {
            number = Double.valueOf(String.valueOf(value));
            fieldNumber = Double.valueOf(String.valueOf(field.getValue()));
        } catch (Exception e) {
            log.warn("Something went wrong {}, value: {}, field: {}", e.getMessage(), value, field);
        }

        if (number < fieldNumber) {
            throw new InvalidValueException("Значение больше чем " + fieldNumber);
        }
    }
}
