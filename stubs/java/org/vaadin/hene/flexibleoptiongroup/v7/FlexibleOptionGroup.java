// Stand-in for the FlexibleOptionGroup add-on, v7 variant (org.vaadin.hene.flexibleoptiongroup.v7), written from this project's callers.
package org.vaadin.hene.flexibleoptiongroup.v7;

import com.vaadin.v7.data.Container;
import com.vaadin.v7.ui.AbstractSelect;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A single-select option group over a v7 container that does not draw the options itself: it gives one
 * {@link FlexibleOptionGroupItemComponent} per item (made when the container is set), which the caller places
 * anywhere in its layouts. Choosing an item component selects its item; the value is the item id.
 */
public class FlexibleOptionGroup extends AbstractSelect {

    // no initializer: the super constructor already sets a container through setContainerDataSource
    private Map<Object, FlexibleOptionGroupItemComponent> itemComponents;

    @Override
    public void setContainerDataSource(Container newDataSource) {
        super.setContainerDataSource(newDataSource);
        itemComponents = new LinkedHashMap<>();
        for (Object itemId : getItemIds()) {
            FlexibleOptionGroupItemComponent itemComponent = new FlexibleOptionGroupItemComponent(this, itemId);
            itemComponent.setSelected(Objects.equals(itemId, getValue()));
            itemComponents.put(itemId, itemComponent);
        }
    }

    /**
     * @return the item components, in container order
     */
    public Iterator<FlexibleOptionGroupItemComponent> getItemComponentIterator() {
        return itemComponents.values().iterator();
    }

    @Override
    protected void setInternalValue(Object newValue) {
        super.setInternalValue(newValue);
        if (itemComponents != null) {
            for (FlexibleOptionGroupItemComponent itemComponent : itemComponents.values()) {
                itemComponent.setSelected(Objects.equals(itemComponent.getItemId(), newValue));
            }
        }
    }
}
