/*
 * Listens to a Boolean checkbox and toggles the end DateField. When checked, the end date is
 * cleared and the field is disabled. When unchecked, the field is enabled again.
 */
package su.obvaza.viewstate.impl;

import com.vaadin.data.HasValue;
import com.vaadin.ui.DateField;

import java.time.LocalDate;

public class EndDateCheckBoxListener implements HasValue.ValueChangeListener<Boolean> {

    private DateField start;
    private DateField end;

    public EndDateCheckBoxListener(DateField s, DateField e) {
        start = s;
        end = e;
    }

    @Override
    public void valueChange(HasValue.ValueChangeEvent<Boolean> event) {
        // Checked: end is emptied and locked. Unchecked: an end date already present is kept, and
        // an empty one is filled from start, or from today if start is also empty.
        if ((Boolean) event.getValue()) {
            end.setValue(null);
            end.setEnabled(false);

        } else {

            if (start.getValue() != null) {

                if (end.getValue() == null) {
                    end.setValue(start.getValue());
                }
            } else {
                if (end.getValue() == null) {
                    end.setValue(LocalDate.now());
                }
            }

            end.setEnabled(true);
        }
    }

}
