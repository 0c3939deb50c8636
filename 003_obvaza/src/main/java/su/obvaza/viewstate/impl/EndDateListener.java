/*
 * Keeps a Vaadin 7 date range ordered by pulling start back to end whenever start is later.
 */
package su.obvaza.viewstate.impl;

import com.vaadin.v7.data.Property;
import com.vaadin.v7.ui.DateField;

import java.util.Date;

@Deprecated
public class EndDateListener implements Property.ValueChangeListener {
    private DateField start;
    private DateField end;

    public EndDateListener(DateField s, DateField e) {
        start = s;
        end = e;
    }


    @Override
    public void valueChange(Property.ValueChangeEvent event) {
        // Runs on any value change, and only when both dates are set. For example, start on day 10
        // with end on day 5 moves start to day 5.
        if (
                end.getValue() != null
                        && start.getValue() != null
                        && ((Date) start.getValue()).after((Date) end.getValue())
                ) {
            start.setValue(end.getValue());
        }
    }
}
