// Stand-in for the FlexibleOptionGroup add-on, v7 variant (org.vaadin.hene.flexibleoptiongroup.v7), written from this project's callers.
package org.vaadin.hene.flexibleoptiongroup.v7;

import com.vaadin.ui.CustomComponent;
import com.vaadin.ui.RadioButtonGroup;

/**
 * The radio button of one item of a {@link FlexibleOptionGroup}; it shows no text itself ({@link #getCaption()}
 * gives the item's caption for the caller to show). Clicking it selects the item in the group.
 */
public class FlexibleOptionGroupItemComponent extends CustomComponent {

    private final FlexibleOptionGroup owner;

    private final Object itemId;

    private final RadioButtonGroup<Object> radio = new RadioButtonGroup<>();

    FlexibleOptionGroupItemComponent(FlexibleOptionGroup owner, Object itemId) {
        this.owner = owner;
        this.itemId = itemId;
        radio.setItems(itemId);
        radio.setItemCaptionGenerator(item -> "");
        radio.addValueChangeListener(event -> {
            if (event.isUserOriginated() && event.getValue() != null) {
                owner.select(itemId);
            }
        });
        setCompositionRoot(radio);
    }

    public Object getItemId() {
        return itemId;
    }

    /**
     * @return the caption of the item in the group
     */
    @Override
    public String getCaption() {
        return owner.getItemCaption(itemId);
    }

    void setSelected(boolean selected) {
        radio.setValue(selected ? itemId : null);
    }
}
