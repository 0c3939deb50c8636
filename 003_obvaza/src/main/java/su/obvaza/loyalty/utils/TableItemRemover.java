/*
 * Removes an item from a Vaadin 7 bean container and returns the bean to select next. That is the
 * bean now at the removed item's position, or the new last one when the last item was removed.
 * Null is returned when the container was empty, the item is absent or nothing remains.
 */
package su.obvaza.loyalty.utils;

import com.vaadin.v7.data.util.BeanContainer;
import com.vaadin.v7.data.util.BeanItemContainer;

public class TableItemRemover {
    public static <K, B> B removeItem(BeanContainer<K, B> container, K item) {
        B select = null;
        if (!container.getItemIds().isEmpty()) {
            int ind = container.getItemIds().lastIndexOf(item);
            if (ind != -1) {
                container.removeItem(item);
                if (!container.getItemIds().isEmpty()) {
                    // Example: ids a, b, c; removing c at index 2 leaves size 2, so the index
                    // drops to 1 and b is returned.
                    if (container.size() <= ind) {
                        ind = container.size() - 1;
                    }
                    if (container.getItemIds().get(ind) != null) {
                        K keySelect = container.getIdByIndex(ind);
                        select = container.getItem(keySelect).getBean();
                    }
                }
            }
        }
        return select;
    }

    public static <B> B removeItem(BeanItemContainer<B> container, B item) {
        B select = null;
        if (!container.getItemIds().isEmpty()) {
            int ind = container.getItemIds().lastIndexOf(item);
            if (ind != -1) {
                container.removeItem(item);
                if (!container.getItemIds().isEmpty()) {
                    if (container.size() <= ind) {
                        ind = container.size() - 1;
                    }
                    if (container.getItemIds().get(ind) != null) {
                        // In a BeanItemContainer the item ids are the beans themselves, so the id
                        // is returned directly as the bean.
                        select = container.getIdByIndex(ind);
                    }
                }
            }
        }
        return select;
    }
}
