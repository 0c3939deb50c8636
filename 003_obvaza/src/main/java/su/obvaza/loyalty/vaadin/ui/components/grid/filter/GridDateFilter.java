/*
 * A grid column filter built on a DateField. Choosing a date sends a new DateFilter that holds
 * that LocalDate to filterChange. Clearing the date calls filterClear. resetFilter uses the reset
 * flag to empty the field quietly and then reports one clear itself.
 */
package su.obvaza.loyalty.vaadin.ui.components.grid.filter;

import com.vaadin.data.HasValue;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.DateField;

import java.io.Serializable;
import java.time.LocalDate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import su.obvaza.loyalty.vaadin.ui.components.grid.filter.model.DateFilter;

public class GridDateFilter extends AbstractGridFilter {

    private static final Logger log = LoggerFactory.getLogger(GridTextFilter.class);

    private DateField field;

    /**
     * True only during resetFilter, so the clear it performs does not also pass through
     * manageDateFilter.
     */
    private Boolean reset = false;

    public GridDateFilter(String identificator, FilterChangeListener filterChangeListener) {
        super(identificator, filterChangeListener);
        initFilter();
    }

    private void initFilter() {
        field = new DateField();
        field.setPlaceholder("Фильтр...");
        field.addStyleNames("little");
        field.setWidth("100%");
        addComponents(field);
        setComponentAlignment(field, Alignment.TOP_LEFT);
        field.addValueChangeListener((HasValue.ValueChangeListener & Serializable) event -> {
            if (!reset) {
                manageDateFilter(field.getValue());
            }
        });
    }

    private void manageDateFilter(LocalDate value) {
        log.debug("Date filter {}, value {}", identificator, value);
        // A null LocalDate is what the DateField reports once it has been emptied.
        if (value == null) {
            if (filterChangeListener != null) {
                filterChangeListener.filterClear(identificator);
            }
        } else {
            // A new DateFilter is built for every change, so the listener never receives a shared,
            // mutable instance.
            DateFilter dateFilter = new DateFilter();
            dateFilter.setValue(value);
            if (filterChangeListener != null) {
                filterChangeListener.filterChange(this, identificator, dateFilter);
            }
        }
    }

    @Override
    public void resetFilter() {
        // The flag must be raised before clear(), because the value listener runs during that
        // call.
        reset = true;
        field.clear();
        reset = false;
        if (filterChangeListener != null) {
            filterChangeListener.filterClear(identificator);
        }
    }

}
