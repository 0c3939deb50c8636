// Stand-in for the Viritin add-on's v7 table (org.vaadin.viritinv7.fields.MTable), written from this project's callers.
package org.vaadin.viritinv7.fields;

import com.vaadin.ui.Component;
import com.vaadin.v7.data.Container;
import com.vaadin.v7.data.Item;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.util.BeanItem;
import com.vaadin.v7.ui.Table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * A v7 {@link Table} that can show a plain collection of beans (rows = the beans, columns = bean properties),
 * with fluent column set-up and a restriction of the sortable columns.
 */
public class MTable<T> extends Table {

    private Set<Object> sortableProperties;

    public MTable() {
    }

    /**
     * Shows the given beans; a {@link List} is shown live (rows follow its changes after
     * {@link #refreshRowCache()}).
     */
    public MTable(Collection<T> beans) {
        setContainerDataSource(new BeanListContainer<>(beans instanceof List ? (List<T>) beans : new ArrayList<>(beans)));
    }

    /**
     * Shows these bean properties as the columns, in this order.
     */
    public MTable<T> withProperties(String... properties) {
        if (getContainerDataSource() instanceof BeanListContainer) {
            // the list may still be empty, so its properties are not known yet
            ((BeanListContainer<?>) getContainerDataSource()).addProperties(properties);
        }
        setVisibleColumns((Object[]) properties);
        return this;
    }

    public MTable<T> withColumnHeaders(String... headers) {
        setColumnHeaders(headers);
        return this;
    }

    /**
     * Only these properties can be sorted by the user (none when called without arguments).
     */
    public void setSortableProperties(String... properties) {
        sortableProperties = new LinkedHashSet<>(Arrays.asList(properties));
        markAsDirty();
    }

    @Override
    public Collection<?> getSortableContainerPropertyIds() {
        // BeanListContainer is not a Container.Sortable, and the v7 Table takes sortable
        // properties only from a sortable container, so a table built from a bean collection in
        // this stub cannot be sorted by any column, unlike Viritin's MTable, whose list container
        // can be sorted.
        Collection<?> sortable = super.getSortableContainerPropertyIds();
        if (sortableProperties == null) {
            return sortable;
        }
        return sortable.stream().filter(sortableProperties::contains).collect(Collectors.toList());
    }

    /**
     * A request to sort the table by a property.
     */
    public static class SortEvent extends Component.Event {

        private final boolean sortAscending;

        private final String sortProperty;

        public SortEvent(MTable<?> source, boolean sortAscending, String sortProperty) {
            super(source);
            this.sortAscending = sortAscending;
            this.sortProperty = sortProperty;
        }

        public boolean isSortAscending() {
            return sortAscending;
        }

        public String getSortProperty() {
            return sortProperty;
        }
    }

    public interface SortListener extends Serializable {
        void onSort(SortEvent event);
    }

    /**
     * Read-only indexed view of a bean list: item ids are the beans themselves, properties are bean properties.
     */
    private static class BeanListContainer<T> implements Container.Indexed {

        private final List<T> beans;

        private final Set<Object> propertyIds = new LinkedHashSet<>();

        BeanListContainer(List<T> beans) {
            this.beans = beans;
            if (!beans.isEmpty()) {
                propertyIds.addAll(new BeanItem<>(beans.get(0)).getItemPropertyIds());
            }
        }

        void addProperties(String... properties) {
            propertyIds.addAll(Arrays.asList(properties));
        }

        @Override
        public Item getItem(Object itemId) {
            return containsId(itemId) ? new BeanItem<>(itemId, propertyIds) : null;
        }

        @Override
        public Collection<?> getContainerPropertyIds() {
            return Collections.unmodifiableSet(propertyIds);
        }

        @Override
        public Collection<?> getItemIds() {
            return Collections.unmodifiableList(beans);
        }

        @Override
        public Property getContainerProperty(Object itemId, Object propertyId) {
            Item item = getItem(itemId);
            return item != null ? item.getItemProperty(propertyId) : null;
        }

        @Override
        public Class<?> getType(Object propertyId) {
            Property<?> property = beans.isEmpty() ? null : getContainerProperty(beans.get(0), propertyId);
            return property != null ? property.getType() : Object.class;
        }

        @Override
        public int size() {
            return beans.size();
        }

        @Override
        public boolean containsId(Object itemId) {
            return itemId != null && beans.contains(itemId);
        }

        @Override
        public boolean removeItem(Object itemId) {
            return beans.remove(itemId);
        }

        @Override
        public boolean removeAllItems() {
            beans.clear();
            return true;
        }

        @Override
        public int indexOfId(Object itemId) {
            return beans.indexOf(itemId);
        }

        @Override
        public Object getIdByIndex(int index) {
            return beans.get(index);
        }

        @Override
        public List<?> getItemIds(int startIndex, int numberOfItems) {
            return Collections.unmodifiableList(
                    beans.subList(startIndex, Math.min(startIndex + numberOfItems, beans.size())));
        }

        @Override
        public Object nextItemId(Object itemId) {
            int index = beans.indexOf(itemId);
            return index >= 0 && index + 1 < beans.size() ? beans.get(index + 1) : null;
        }

        @Override
        public Object prevItemId(Object itemId) {
            int index = beans.indexOf(itemId);
            return index > 0 ? beans.get(index - 1) : null;
        }

        @Override
        public Object firstItemId() {
            return beans.isEmpty() ? null : beans.get(0);
        }

        @Override
        public Object lastItemId() {
            return beans.isEmpty() ? null : beans.get(beans.size() - 1);
        }

        @Override
        public boolean isFirstId(Object itemId) {
            return itemId != null && itemId.equals(firstItemId());
        }

        @Override
        public boolean isLastId(Object itemId) {
            return itemId != null && itemId.equals(lastItemId());
        }

        @Override
        public Item addItem(Object itemId) {
            throw new UnsupportedOperationException("add beans to the list itself");
        }

        @Override
        public Object addItem() {
            throw new UnsupportedOperationException("add beans to the list itself");
        }

        @Override
        public Object addItemAt(int index) {
            throw new UnsupportedOperationException("add beans to the list itself");
        }

        @Override
        public Item addItemAt(int index, Object newItemId) {
            throw new UnsupportedOperationException("add beans to the list itself");
        }

        @Override
        public Object addItemAfter(Object previousItemId) {
            throw new UnsupportedOperationException("add beans to the list itself");
        }

        @Override
        public Item addItemAfter(Object previousItemId, Object newItemId) {
            throw new UnsupportedOperationException("add beans to the list itself");
        }

        @Override
        public boolean addContainerProperty(Object propertyId, Class<?> type, Object defaultValue) {
            throw new UnsupportedOperationException("properties are the beans' properties");
        }

        @Override
        public boolean removeContainerProperty(Object propertyId) {
            throw new UnsupportedOperationException("properties are the beans' properties");
        }
    }
}
