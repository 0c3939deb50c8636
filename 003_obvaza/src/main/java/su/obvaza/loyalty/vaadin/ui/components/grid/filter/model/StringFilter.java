/*
 * Holds a string filter value passed in through BaseFilter; it is null until set.
 */
package su.obvaza.loyalty.vaadin.ui.components.grid.filter.model;

public class StringFilter implements BaseFilter<String> {
    private String value;

    @Override
    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
