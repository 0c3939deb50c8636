/*
 * Adapts a TimeLimitLayout to a TIME_LIMIT variable. The limit is held as an integer and passed to
 * and from the template as its string form. A value of 0 counts as empty, and the caption lists
 * the layout's days, hours and minutes.
 */
package su.obvaza.dialogs.accessors.resultetemplateaccessor;

import org.apache.commons.lang3.StringUtils;

import su.obvaza.loyalty.api.models.template.VariableType;
import su.obvaza.loyalty.vaadin.ui.components.TimeLimitLayout;

public class TimeLimitAccessor implements Accessor<TimeLimitLayout> {

    private TimeLimitLayout timeLimit;

    @Override
    public VariableType getType() {
        return VariableType.TIME_LIMIT;
    }

    @Override
    public String getDisplay() {
        return getDisplayTimeLimit();
    }

    @Override
    public boolean isEmpty() {
        return timeLimit.getValue() == 0;
    }

    @Override
    public Object getValue() {
        return timeLimit.getValue().toString();
    }

    @Override
    public void setValue(Object value) {
        // A null value becomes "0", while text that is not a number throws NumberFormatException
        // from Integer.valueOf.
        timeLimit.setValue(Integer.valueOf(StringUtils.defaultString((String) value, "0")));
    }

    private String getDisplayTimeLimit() {
        // A limit of 1 day, 2 hours and 30 minutes renders as "1 Дн. 2ч. 30мин.".
        return timeLimit.getDays() + " Дн. " + timeLimit.getHours() + "ч. " + timeLimit.getMinutes() +"мин.";
    }

    @Override
    public void wrap(TimeLimitLayout wrapped) {
        timeLimit = wrapped;
    }

    @Override
    public TimeLimitLayout unwrap() {
        return timeLimit;
    }

    @Override
    public boolean isValid() {
        return timeLimit.isValid();
    }
}
