/*
 * Disables and clears the start date field while the boolean value is true. When the value turns
 * false, it re-enables the field and fills it.
 */
package su.obvaza.viewstate.impl;

import com.vaadin.data.HasValue;
import com.vaadin.v7.ui.DateField;

import java.util.Date;

@Deprecated
public class StartDateCheckListener implements HasValue.ValueChangeListener<Boolean> {

    private DateField start;
    private DateField end;

    public StartDateCheckListener(DateField start, DateField end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public void valueChange(HasValue.ValueChangeEvent<Boolean> event) {
        if (event.getValue()) {
            start.setValue(null);
            start.setEnabled(false);
        } else {
            // Start is seeded from the end date when one is set, otherwise from the current
            // moment, so the re-enabled field is never left empty.
            if (end.getValue() != null) {
                start.setValue(end.getValue());
            } else {
                start.setValue(new Date());
            }
            start.setEnabled(true);
        }
    }
}
