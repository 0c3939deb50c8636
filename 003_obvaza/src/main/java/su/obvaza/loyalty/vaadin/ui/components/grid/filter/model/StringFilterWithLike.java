/*
 * Adds a Boolean begin flag to the inherited string filter; the constructor stores the text
 * through setValue before the flag.
 */
package su.obvaza.loyalty.vaadin.ui.components.grid.filter.model;

public class StringFilterWithLike extends StringFilter {

    private Boolean begin;

    public StringFilterWithLike(String value, Boolean begin) {
        setValue(value);
        this.begin = begin;
    }

    public Boolean getBegin() {
        return begin;
    }

}
