/*
 * Vaadin 7 container filter that keeps an item when the trimmed search text appears, ignoring
 * case, in the value of any listed property. Empty text keeps every item.
 */
package su.obvaza.viewstate.impl.filter;

import com.vaadin.v7.data.Container;
import com.vaadin.v7.data.Item;
import com.vaadin.v7.data.Property;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomTextFilter implements Container.Filter {

    private static final Logger log = LoggerFactory.getLogger(CustomTextFilter.class);

    private final List<Object> propertyNamesList = new ArrayList<>();
    private final String text;

    /**
     * Null property names are dropped. The text must not be null, because trim is called on it.
     * For example, "  abc " is stored as "abc".
     */
    public CustomTextFilter(String text, Object... propertyNames) {
        if (propertyNames != null) {
            for (Object propertyName : propertyNames) {
                if (propertyName != null) {
                    propertyNamesList.add(propertyName);
                }
            }
        }
        this.text = text.trim();
    }

    @Override
    public boolean passesFilter(Object itemId, Item item) {
        // Whitespace-only input becomes empty after trimming, so every item passes.
        if (this.text.isEmpty()) {
            return true;
        }
        // With no property names and non-empty text, the loop never runs and the item is rejected.
        for (Object object : this.propertyNamesList) {
            // An item id that is itself a Property is rejected on the first iteration, before any
            // value is read.
            if (itemId instanceof Property) {
                return false;
            }
            Property<?>  property = item.getItemProperty(object);
            log.debug("Property = {}", property);
            if (property != null && property.getValue() != null) {
                // The value is cast to String, so a property holding another type throws
                // ClassCastException.
                String propertyText = (String) property.getValue();
                // Text "sale" matches the value "Summer SALE"; the first property that matches
                // ends the loop.
                if (propertyText.toLowerCase().contains(this.text.toLowerCase())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean appliesToProperty(Object propertyId) {
        return true;
    }

    public String getText() {
        return text;
    }

}
