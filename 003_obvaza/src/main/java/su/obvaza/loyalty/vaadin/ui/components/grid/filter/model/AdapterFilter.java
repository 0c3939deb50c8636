/*
 * Holds one VOAdapter as a filter value; it stays null until setValue stores one, since no
 * constructor sets it.
 */
package su.obvaza.loyalty.vaadin.ui.components.grid.filter.model;

import su.obvaza.loyalty.api.models.delivery.vo.gateway.VOAdapter;

public class AdapterFilter implements BaseFilter<VOAdapter> {
    private VOAdapter value;

    @Override
    public void setValue(VOAdapter value) {
        this.value = value;
    }

    public VOAdapter getValue() {
        return value;
    }
}
