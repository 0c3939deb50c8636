/*
 * Contract for a resettable grid filter that notifies a listener when it is cleared or changed,
 * passing its identifier and, on change, its filter model.
 */
package su.obvaza.loyalty.vaadin.ui.components.grid.filter;

import su.obvaza.loyalty.vaadin.ui.components.grid.filter.model.BaseFilter;

public interface GridFilter {
    
    public static interface FilterChangeListener {
        void filterClear(String identificator);
        void filterChange(GridFilter filter, String identificator, BaseFilter baseFilter);
    }

    void resetFilter();
    
    FilterChangeListener getFilterChangeListener();

    void setFilterChangeListener(FilterChangeListener filterChangeListener);
}
