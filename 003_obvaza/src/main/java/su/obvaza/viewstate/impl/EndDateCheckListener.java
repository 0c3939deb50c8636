/*
 * Checkbox handler for Vaadin 7 DateFields: checking clears and disables the end field, and
 * unchecking re-enables it.
 */
package su.obvaza.viewstate.impl;

import com.vaadin.data.HasValue;
import com.vaadin.v7.ui.DateField;

import java.util.Date;

@Deprecated
public class EndDateCheckListener implements HasValue.ValueChangeListener<Boolean> {

    private DateField start;
    private DateField end;

    public EndDateCheckListener(DateField s, DateField e) {
        start = s;
        end = e;
    }


    @Override
    public void valueChange(HasValue.ValueChangeEvent<Boolean> event) {
        if ((Boolean) event.getValue()) {
            end.setValue(null);
            end.setEnabled(false);
        } else {
            // Any end value already present is overwritten here, with start's value or with the
            // current moment if start is empty.
            if (start.getValue() != null) {
                end.setValue(start.getValue());
            } else {
                end.setValue(new Date());
            }
            end.setEnabled(true);
        }
    }

}
