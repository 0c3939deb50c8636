/*
 * Rejects a value whose text is a decimal numeral equal to zero, such as "0", "-0" or "0.00".
 * Null, empty text and text that does not match the pattern, such as "0.000" with three decimals,
 * pass unchecked.
 */
package su.obvaza.viewstate.impl.validator;

import com.vaadin.v7.data.Validator;

import java.util.regex.Pattern;

public class ZeroValidator implements Validator {

	private static final String NOTIFICATION_ZERO_VALUE = "Нулевое значение недопустимо";

	private static final String DECIMAL_PATTERN = "^-?[0-9]+(\\.[0-9]?[0-9])?$";

	@Override
	public void validate(Object value) throws InvalidValueException {
		if (value != null) {
			String str = String.valueOf(value);
			if (!str.isEmpty()) {
				boolean isDouble = Pattern.matches(DECIMAL_PATTERN, str);
				if (isDouble) {
					if (Double.valueOf(str) == 0) {
						throw new InvalidValueException(NOTIFICATION_ZERO_VALUE);
					}
				}
			}
		}
	}
}
