/*
 * A grid column filter built on a TextField. After typing stops, the trimmed text is sent as a
 * StringFilter to filterChange, and blank text sends filterClear instead. The field and the reset
 * flag are protected, so a subclass can replace the listener through initValueChangeListener and
 * still suppress it during resetFilter.
 */
package su.obvaza.loyalty.vaadin.ui.components.grid.filter;

import com.vaadin.data.HasValue;
import com.vaadin.shared.ui.ValueChangeMode;
import com.vaadin.ui.TextField;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

import su.obvaza.loyalty.vaadin.ui.components.grid.filter.model.StringFilter;

public class GridTextFilter extends AbstractGridFilter {

    protected TextField field;
    protected boolean reset = false;

    public GridTextFilter(String identificator, FilterChangeListener filterChangeListener) {
        this(identificator, filterChangeListener, null);
    }

    public GridTextFilter(String identificator, FilterChangeListener filterChangeListener, String description) {
        super(identificator, filterChangeListener);
        field = new TextField();
        field.setPlaceholder("Фильтр...");
        field.addStyleNames("little");
        field.setWidth("100%");
        // In TIMEOUT mode, the value reaches the server only after typing has paused for 5000 ms,
        // so each keystroke does not re-filter the grid.
        field.setValueChangeMode(ValueChangeMode.TIMEOUT);
        field.setValueChangeTimeout(5000);
        field.setDescription(StringUtils.defaultString(description, ""));
        addComponents(field);
        // Called from the constructor and overridable. An override therefore runs before the
        // subclass's own field initialisers.
        initValueChangeListener();
    }

    protected void initValueChangeListener() {
        field.addValueChangeListener((HasValue.ValueChangeListener & Serializable) event -> {
            if (!reset) {
                manageTextFilter(field.getValue());
            }
        });
    }

    private void manageTextFilter(String value) {
        // Whitespace-only input counts as empty and clears the filter. Otherwise the trimmed text,
        // for example "ab" from "  ab ", becomes the filter value.
        if (value.trim().isEmpty()) {
            if (filterChangeListener != null) {
                filterChangeListener.filterClear(identificator);
            }
        } else {
            String searchValue = value.trim();
            StringFilter filter = new StringFilter();
            filter.setValue(searchValue);
            if (filterChangeListener != null) {
                filterChangeListener.filterChange(this, identificator, filter);
            }
        }
    }

    @Override
    public void resetFilter() {
        // Raised around clear() so the listener ignores the emptied value, leaving the single
        // filterClear below as the only notification.
        reset = true;
        field.clear();
        reset = false;
        if (filterChangeListener != null) {
            filterChangeListener.filterClear(identificator);
        }
    }

}
