/*
 * Links a checkbox to a date field: checking the box clears and disables the date, and unchecking
 * it sets today's date and enables the field again.
 */
package su.obvaza.viewstate.impl.delivery;

import com.vaadin.data.HasValue;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.DateField;

import java.io.Serializable;
import java.time.LocalDate;

public class DateCheckboxBehaviourManager {
    private final DateField dateField;
    private final CheckBox checkBox;

    public DateCheckboxBehaviourManager(DateField dateField, CheckBox checkBox) {
        this.dateField = dateField;
        this.checkBox = checkBox;
        init();
    }

    private void init() {
        // The intersection cast makes the lambda Serializable, so the listener can be serialized
        // along with the component.
        checkBox.addValueChangeListener((HasValue.ValueChangeListener & Serializable) event -> {
            dateField.setValue(!(Boolean) event.getValue() ? LocalDate.now() : null);
            dateField.setEnabled(!(Boolean) event.getValue());
        });
    }
}
