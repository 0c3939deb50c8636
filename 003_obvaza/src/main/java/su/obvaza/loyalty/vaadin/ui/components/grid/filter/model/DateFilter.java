/*
 * Holds one LocalDate as a filter value, which is null until setValue stores a date.
 */
package su.obvaza.loyalty.vaadin.ui.components.grid.filter.model;

import java.time.LocalDate;

public class DateFilter implements BaseFilter<LocalDate> {
    private LocalDate value;

    @Override
    public void setValue(LocalDate date) {
        this.value=date;
    }

    public LocalDate getValue() {
        return value;
    }
}
