/*
 * LocalDate range rule: when the end date falls before the begin date, begin is moved onto end.
 */
package su.obvaza.viewstate.impl;

import com.vaadin.data.HasValue;
import com.vaadin.ui.DateField;

import java.time.LocalDate;
import java.time.chrono.ChronoLocalDate;

public class EndDateRangeListener implements HasValue.ValueChangeListener<LocalDate> {

    private DateField beginFld;
    private DateField endFld;

    public EndDateRangeListener(DateField begin, DateField end) {
        this.beginFld = begin;
        this.endFld = end;
    }

    @Override
    public void valueChange(HasValue.ValueChangeEvent<LocalDate> event) {
        // If either field is missing, the check stops at once, and an empty value in either field
        // leaves an open range untouched. Equal dates count as valid.
        if (beginFld == null || endFld == null) return;
        if (beginFld.getValue() != null
                && endFld.getValue() != null
                && ((LocalDate) endFld.getValue()).isBefore((ChronoLocalDate) beginFld.getValue())
                ) {
            beginFld.setValue(endFld.getValue());
        }
    }
}
