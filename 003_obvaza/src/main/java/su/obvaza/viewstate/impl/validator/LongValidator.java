/*
 * Checks that a value's text is a whole decimal number that fits the chosen type and, when bounds
 * were given to the constructor, a custom range. It reports the first rule that fails as an
 * InvalidValueException with a Russian message. Constructors set the type (INTEGER unless one is
 * given) and whether custom bounds apply. validate then runs a regex, a length limit and a chain
 * of comparisons in a fixed order. Null, empty and non-numeric input is rejected, and so is every
 * negative number, because the final "< 0" check runs even when a custom minimum below zero was
 * passed.
 */
package su.obvaza.viewstate.impl.validator;

import com.vaadin.v7.data.Validator;

import java.util.regex.Pattern;

public class LongValidator implements Validator {

	private static final String NOTIFICATION_INCORRECT_VALUE = "Некорректное значение. Не соответствует целочисленному.";
	private static final String NOTIFICATION_NEGATIVE_VALUE = "Отрицательное значение недопустимо";
	private static final String NOTIFICATION_TOO_BIG_VALUE = "Максимальное значение в этом поле ";
	private static final String NOTIFICATION_TOO_SMALL_VALUE = "Минимальное значение в этом поле ";

	private static final String NOTIFICATION_MAX_VALUE = "Значение слишком длинное";

    /**
     * Length limits count every character, including the minus sign, so "-123456789" already has
     * length 10. They keep the strings passed to Long.valueOf below short enough to fit in a long.
     */
    private static final Integer INTEGER_MAX_LEIGHT = 10;
	private static final Integer LONG_MAX_LEIGHT = 18;

	private static final Integer INTEGER_MAX_VALUE = Integer.MAX_VALUE;
	private static final Long LONG_MAX_VALUE = Long.MAX_VALUE;

	private static final String DECIMAL_PATTERN = "^-?[0-9]+$";

	/**
	 * These bounds are consulted only when useCustomValue is set, which only the two bounded
	 * constructors do. The other constructors check only the type's own upper limit and the ban on
	 * negatives.
	 */
	private Long CUSTOM_MAX_VALUE = LONG_MAX_VALUE;
	private Long CUSTOM_MIN_VALUE = 0L;

	private Type type = Type.INTEGER;

	private boolean useCustomValue = false;

	public LongValidator() {
	}

	public LongValidator(Type type) {
		this();
		this.type = type;
	}

    /**
     * Leaves type at INTEGER. For example, new LongValidator(1, 100) fails "150" with the too-big
     * message followed by 100, and fails "0" with the too-small message followed by 1.
     */
    public LongValidator(long min, long max) {
        this();
        this.useCustomValue = true;
        this.CUSTOM_MIN_VALUE = min;
        this.CUSTOM_MAX_VALUE = max;
    }

	public LongValidator(long min, long max, Type type) {
		this(type);
		this.useCustomValue = true;
		this.CUSTOM_MIN_VALUE = min;
		this.CUSTOM_MAX_VALUE = max;
	}

	public static int getIntegerMaxValue() {
		return INTEGER_MAX_VALUE;
	}

	@Override
	public void validate(Object value) throws InvalidValueException {
		if (value != null) {
			String str = String.valueOf(value);
			if (!str.isEmpty()) {
				// Allows only an optional leading minus followed by one or more digits. Inputs
				// such as "1.0", "+5" or " 7" get the incorrect-value message.
				boolean isInteger = Pattern.matches(DECIMAL_PATTERN, str);
				if (isInteger) {
					switch (type) {
						case INTEGER:
						    // Example without custom bounds: "12345678901" has 11 characters and
						    // fails as too long. "3000000000" passes the length check but exceeds
						    // 2147483647 and is reported with that limit.
						    if (str.length() > INTEGER_MAX_LEIGHT) {
							    runThrowException(NOTIFICATION_MAX_VALUE);
                            } else if (useCustomValue && Long.valueOf(str)> CUSTOM_MAX_VALUE) {
                                runThrowException(NOTIFICATION_TOO_BIG_VALUE + CUSTOM_MAX_VALUE);
                            } else if(Long.valueOf(str) > INTEGER_MAX_VALUE) {
							    runThrowException(NOTIFICATION_TOO_BIG_VALUE + INTEGER_MAX_VALUE);
                            } else if(useCustomValue && Long.valueOf(str) > CUSTOM_MAX_VALUE) {
                                runThrowException(NOTIFICATION_TOO_BIG_VALUE + CUSTOM_MAX_VALUE);
                            } else if(useCustomValue && Long.valueOf(str) < CUSTOM_MIN_VALUE) {
                                runThrowException(NOTIFICATION_TOO_SMALL_VALUE + CUSTOM_MIN_VALUE);
                            } else if (Long.valueOf(str) > INTEGER_MAX_VALUE) {
								runThrowException(NOTIFICATION_TOO_BIG_VALUE + INTEGER_MAX_VALUE);
							} else if (Long.valueOf(str) < 0L) {
								runThrowException(NOTIFICATION_NEGATIVE_VALUE);
							}
							break;
						case LONG:
                            if (str.length() > LONG_MAX_LEIGHT) {
                                runThrowException(NOTIFICATION_MAX_VALUE);
                            } else if (useCustomValue && Long.valueOf(str)> CUSTOM_MAX_VALUE) {
                                runThrowException(NOTIFICATION_TOO_BIG_VALUE + CUSTOM_MAX_VALUE);
                            } else if(Long.valueOf(str) > LONG_MAX_VALUE) {
                                runThrowException(NOTIFICATION_TOO_BIG_VALUE + LONG_MAX_LEIGHT);
                            } else if(useCustomValue && Long.valueOf(str) > CUSTOM_MAX_VALUE) {
                                runThrowException(NOTIFICATION_TOO_BIG_VALUE + CUSTOM_MAX_VALUE);
                            } else if(useCustomValue && Long.valueOf(str) < CUSTOM_MIN_VALUE) {
                                runThrowException(NOTIFICATION_TOO_SMALL_VALUE + CUSTOM_MIN_VALUE);
                            } else if (Long.valueOf(str) > LONG_MAX_VALUE) {
                                runThrowException(NOTIFICATION_TOO_BIG_VALUE + LONG_MAX_VALUE);
                            } else if (Long.valueOf(str) < 0L) {
                                runThrowException(NOTIFICATION_NEGATIVE_VALUE);
                            }
							break;
						default:
							runThrowException(NOTIFICATION_INCORRECT_VALUE);
					}
				} else {
					runThrowException(NOTIFICATION_INCORRECT_VALUE);
				}
			} else {
				runThrowException(NOTIFICATION_INCORRECT_VALUE);
			}
		} else {
			runThrowException(NOTIFICATION_INCORRECT_VALUE);
		}
	}

	/**
	 * Always throws. validate returns nothing, so a failure is signalled only through this
	 * exception.
	 */
	private void runThrowException(String message) {
		throw new InvalidValueException(message);
	}

	public enum Type {
		INTEGER, LONG
	}
}
