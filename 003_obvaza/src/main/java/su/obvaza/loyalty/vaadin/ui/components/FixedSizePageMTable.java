/*
 * MTable that answers every client row request with the same window, rows 0 to sizePage, so
 * scrolling never loads more than that many rows. Sorting on a property id with a registered
 * listener goes to that listener instead of the default sort.
 */
package su.obvaza.loyalty.vaadin.ui.components;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.collections.map.HashedMap;
import org.vaadin.viritinv7.fields.MTable;

/**
 * Для предотвращения загрузки больших данных
 * размеры таблицы фиксируются по кол-ву sizePage
 * по умолчанию установлено 150 можно изменить через @see FixedSizePageMTable#setSizePage
 */
public class FixedSizePageMTable<T> extends MTable<T> {

    private int sizePage = 150;

    private Map<String, SortListener> customSort = new HashedMap();

    @Override
    public void changeVariables(Object source, Map<String, Object> variables) {
        // Any request for rows is rewritten before the superclass sees it; with the default 150, a
        // request for rows 300 to 350 becomes rows 0 to 150.
        if (variables.containsKey("reqfirstrow") || variables.containsKey("reqrows")) {
            variables.put("firstToBeRendered", 0);
            variables.put("lastToBeRendered", sizePage);
            variables.put("reqrows", sizePage);
        }
        super.changeVariables(source, variables);
    }

    /**
     * A second listener for the same property id replaces the first.
     */
    public void addCustomSort(String propertyId, SortListener listener) {
        customSort.put(propertyId, listener);
    }

    @Override
    public void sort() {
        String sortPropertyID = (String) getSortContainerPropertyId();
        // With a listener registered, the table does not sort itself; the listener gets the
        // ascending flag and the property id and must do the sort.
        if (customSort.containsKey(sortPropertyID)) {
            customSort.get(sortPropertyID).onSort(new SortEvent(this, super.isSortAscending(), sortPropertyID));
        }
        else {
            super.sort();
        }
    }

    public FixedSizePageMTable(Collection<T> beans) {
        super(beans);
    }

    /**
     * Applies from the next client row request on.
     */
    public void setSizePage(int sizePage) {
        this.sizePage = sizePage;
    }
}
