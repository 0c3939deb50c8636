/*
 * Accepts a String only when it is non-empty and Quartz's CronExpression parser reports it as a
 * valid cron expression; an empty value and a bad format each get their own message.
 */
package su.obvaza.viewstate.impl.validator.v8;

import com.vaadin.data.ValidationResult;
import com.vaadin.data.Validator;
import com.vaadin.data.ValueContext;

import org.quartz.CronExpression;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class CronValidator implements Validator<String> {
    private static final Logger log = LoggerFactory.getLogger(CronValidator.class);
    private static final String NOTIFICATION_INCORRECT_VALUE = "Некорректное значение. Неверный формат.";

    @Override
    public ValidationResult apply(final String s, final ValueContext valueContext) {
        log.debug("Validate value {}", s);
        // Null and "" stop here with the empty-value message. A blank string such as " " is not
        // empty, so it goes on to the Quartz check.
        if (StringUtils.isEmpty(s)) {
            return ValidationResult.error("Некорректное значение. Значение пустое.");
        }
        if (!CronExpression.isValidExpression(s)) {
            return ValidationResult.error(NOTIFICATION_INCORRECT_VALUE);
        }
        return ValidationResult.ok();
    }
}
