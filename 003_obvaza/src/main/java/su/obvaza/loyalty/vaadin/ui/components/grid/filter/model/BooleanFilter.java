/*
 * Holds a nullable Boolean filter value; the only constructor takes the initial value, so callers
 * must pass one, null allowed.
 */
package su.obvaza.loyalty.vaadin.ui.components.grid.filter.model;

public class BooleanFilter implements BaseFilter<Boolean> {

    private Boolean value;

    @Override
    public void setValue(Boolean value) {
        this.value = value;
    }

    public BooleanFilter(Boolean value) {
        this.value = value;

    }

    public Boolean getValue() {
        return value;
    }
}
