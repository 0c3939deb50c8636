/*
 * Holds one VODeliveryType as a filter value; the implicit constructor leaves it null until
 * setValue assigns one.
 */
package su.obvaza.loyalty.vaadin.ui.components.grid.filter.model;

import su.obvaza.loyalty.api.models.delivery.vo.VODeliveryType;

public class DeliveryTypeFilter implements BaseFilter<VODeliveryType> {

    private VODeliveryType value;

    @Override
    public void setValue(VODeliveryType value) {
        this.value = value;
    }

    public VODeliveryType getValue() {
        return value;
    }
}
