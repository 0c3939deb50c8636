/*
 * Keeps a LocalDate begin/end field pair from inverting. On each change, the end date moves
 * forward to the begin date whenever begin is later.
 */
package su.obvaza.viewstate.impl;

import com.vaadin.data.HasValue;
import com.vaadin.ui.DateField;

import java.time.LocalDate;
import java.time.chrono.ChronoLocalDate;

/**
 * слжушатель  конца и нача даты.
 */
public class StartDateRangeListener implements HasValue.ValueChangeListener<LocalDate> {

    /**
     * дата начала.
     */
    private DateField beginFld;

    /**
     * дата конца.
     */
    private DateField endFld;

    public StartDateRangeListener(DateField beginFld, DateField endFld) {
        this.beginFld = beginFld;
        this.endFld = endFld;
    }

    @Override
    public void valueChange(HasValue.ValueChangeEvent<LocalDate> event) {
        // If either field was not supplied, the listener does nothing instead of failing on every
        // event.
        if(beginFld == null || endFld == null){
            return;
        }
        // Both values must be set, and isAfter is strict. For example, begin on day 10 and end on
        // day 5 sets end to day 10, while begin and end both on day 10 change nothing.
        if (beginFld.getValue() != null && endFld.getValue() != null && beginFld.getValue().isAfter((ChronoLocalDate) endFld.getValue())) {
            endFld.setValue(beginFld.getValue());
        }
    }
}
