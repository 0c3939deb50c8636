/*
 * Wraps Vaadin 7's BeanItemContainer; the constructors pass straight through, and one public
 * method reads every item id regardless of active filters.
 */
package su.obvaza.loyalty.utils;

import com.vaadin.v7.data.util.BeanItemContainer;

import java.util.Collection;
import java.util.List;

/**
 * Класс для расширения функционала стандартного BeanItemContainer
 */
public class ExtendedBeanItemContainer<Object> extends BeanItemContainer<Object> {

    public ExtendedBeanItemContainer(final Class<? super Object> type, final Collection<? extends Object> collection) throws IllegalArgumentException {
        super(type, collection);
    }

    /**
     * The bean type is inferred from the elements, so a null or empty collection throws
     * IllegalArgumentException.
     */
    public ExtendedBeanItemContainer(final Collection<? extends Object> collection) throws IllegalArgumentException {
        super(collection);
    }

    public ExtendedBeanItemContainer(final Class<? super Object> type) throws IllegalArgumentException {
        super(type);
    }

    /**
     * Exposes the protected getAllItemIds, which covers the whole backing list, whereas getItemIds
     * returns only ids passing current filters.
     */
    public List<Object> getUnfilteredItemIds() {
        return super.getAllItemIds();
    }
}
