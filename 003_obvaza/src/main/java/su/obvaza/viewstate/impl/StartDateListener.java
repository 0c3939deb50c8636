/*
 * Keeps a legacy start/end date field pair ordered. On each value change it pulls the end date up
 * to the start date when end falls before it.
 */
package su.obvaza.viewstate.impl;

import com.vaadin.v7.data.Property;
import com.vaadin.v7.ui.DateField;

import java.util.Date;

@Deprecated
public class StartDateListener implements Property.ValueChangeListener {

    private DateField start;
    private DateField end;

    public StartDateListener(DateField start, DateField end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public void valueChange(Property.ValueChangeEvent event) {
        // Acts only when both fields hold values. Equal dates are left as they are, since before
        // is strict.
        if (start.getValue() != null && end.getValue() != null && ((Date)end.getValue()).before((Date)start.getValue())) {
            end.setValue(start.getValue());
        }
    }
}
