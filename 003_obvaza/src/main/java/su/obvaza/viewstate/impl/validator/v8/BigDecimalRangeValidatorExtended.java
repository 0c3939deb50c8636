/*
 * Validates a BigDecimal in two stages. The inherited range check runs first, and the number of
 * fractional digits is checked against scale only when the value passes that check and is not
 * null. Every constructor leads into the three-argument one, which stores the message. The
 * four-argument constructor then overrides scale, which otherwise stays at 2.
 */
package su.obvaza.viewstate.impl.validator.v8;

import com.vaadin.data.ValidationResult;
import com.vaadin.data.ValueContext;
import com.vaadin.data.validator.BigDecimalRangeValidator;

import java.math.BigDecimal;

/**
 * Расширенный BigDecimal валидатор.
 * <p>
 * Default scale = 2.
 * <p>
 * Дополнительно проверяет количество знаков после точки scale. Например, 5.5555 ошибка!
 */
public class BigDecimalRangeValidatorExtended extends BigDecimalRangeValidator {

    private int scale = 2;
    /**
     * The message returned when the scale check fails; a range failure builds its own text
     * instead.
     */
    private String errorMessage;

    public BigDecimalRangeValidatorExtended(
            final String errorMessage, final BigDecimal minValue, final BigDecimal maxValue
    ) {
        super(errorMessage, minValue, maxValue);
        this.errorMessage = errorMessage;
    }

    public BigDecimalRangeValidatorExtended() {
        this(
                "Значение должно быть вещественным числом, ввод через точку до двух знаков в дробной части",
                BigDecimal.ZERO,
                new BigDecimal(Integer.MAX_VALUE)
        );
    }

    public BigDecimalRangeValidatorExtended(final int scale) {
        this(
                "Значение должно быть вещественным числом, ввод через точку до двух знаков в дробной части",
                BigDecimal.ZERO,
                new BigDecimal(Integer.MAX_VALUE),
                scale
        );
    }

    public BigDecimalRangeValidatorExtended(
            final BigDecimal minValue,
            final BigDecimal maxValue
    ) {
        this(
                "Значение должно быть вещественным числом, ввод через точку до двух знаков в дробной части",
                minValue,
                maxValue
        );
    }

    public BigDecimalRangeValidatorExtended(
            final BigDecimal minValue,
            final BigDecimal maxValue,
            final int scale
    ) {
        this(
                "Значение должно быть вещественным числом, ввод через точку до двух знаков в дробной части",
                minValue,
                maxValue,
                scale
        );
    }

    public BigDecimalRangeValidatorExtended(
            final String errorMessage, final BigDecimal minValue,
            final BigDecimal maxValue, final int scale
    ) {
        // This call must come first because it runs the field initializer that sets scale to 2, so
        // the argument is assigned only after it.
        this(errorMessage, minValue, maxValue);
        this.scale = scale;
    }

    @Override
    public ValidationResult apply(final BigDecimal value, final ValueContext context) {
        final ValidationResult superValid = super.apply(value, context);
        if (superValid.isError()) {
            // The inherited message is replaced by one that lists the bounds, for example 0 and
            // 2147483647 with the default constructor.
            return ValidationResult.error(ValidationUtil.getRangeErrorMessage("", getMinValue(), getMaxValue()));
        }
        if (value == null) {
            return superValid;
        }
        // BigDecimal.scale counts the digits after the point, so with scale 2 the value 5.50
        // passes and 5.5555 (scale 4) fails. A value such as 1E+3 has negative scale and passes.
        if (value.scale() > scale) {
            return ValidationResult.error(errorMessage);
        }
        return superValid;
    }

}
