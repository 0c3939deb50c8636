/*
 * Checks that a value, turned into text, is a valid Quartz cron expression. Null and any text
 * Quartz rejects both raise InvalidValueException with one shared format message.
 */
package su.obvaza.viewstate.impl.validator;

import com.vaadin.v7.data.Validator;

import org.quartz.CronExpression;

public class CronValidator implements Validator {
    private static final String NOTIFICATION_INCORRECT_VALUE = "Некорректное значение. Неверный формат.";

    @Override
    public void validate(Object value) throws InvalidValueException {
        if (value != null) {
            String text = String.valueOf(value);
            if (!CronExpression.isValidExpression(text)) {
                runThrowException(NOTIFICATION_INCORRECT_VALUE);
            }
        } else {
            runThrowException(NOTIFICATION_INCORRECT_VALUE);
        }
    }

    /**
     * Always throws, so validate stops at the first failed check.
     */
    private void runThrowException(final String message) {
        throw new InvalidValueException(message);
    }
}
