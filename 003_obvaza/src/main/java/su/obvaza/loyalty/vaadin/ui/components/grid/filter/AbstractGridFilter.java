/*
 * Base Vaadin layout for grid filters that fills the full width with no margin or spacing, and
 * stores an identifier string and an optional change listener, leaving resetFilter to subclasses.
 * Equality and hashing combine the layout's own equality with the listener and the identifier, and
 * a null field matches only a null field.
 */
package su.obvaza.loyalty.vaadin.ui.components.grid.filter;

import com.vaadin.ui.VerticalLayout;

@SuppressWarnings({"SameParameterValue", "WeakerAccess"})
public abstract class AbstractGridFilter extends VerticalLayout implements GridFilter {

    protected FilterChangeListener filterChangeListener;
    protected String identificator;

    public AbstractGridFilter(String identificator) {
        this.identificator = identificator;
        this.setWidth("100%");
        this.setMargin(false);
        this.setSpacing(false);
    }

    // Delegates to the one-argument constructor so that the sizing and spacing setup runs before
    // the listener is stored.
    public AbstractGridFilter(String identificator, FilterChangeListener filterChangeListener) {
        this(identificator);
        this.filterChangeListener = filterChangeListener;
    }

    public FilterChangeListener getFilterChangeListener() {
        return filterChangeListener;
    }

    public void setFilterChangeListener(FilterChangeListener filterChangeListener) {
        this.filterChangeListener = filterChangeListener;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Both objects must first be equal under the layout's own equals before their fields are
        // compared.
        if (!super.equals(o)) return false;

        AbstractGridFilter that = (AbstractGridFilter) o;

        if (filterChangeListener != null ? !filterChangeListener.equals(that.filterChangeListener) : that.filterChangeListener != null)
            return false;
        return identificator != null ? identificator.equals(that.identificator) : that.identificator == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (filterChangeListener != null ? filterChangeListener.hashCode() : 0);
        result = 31 * result + (identificator != null ? identificator.hashCode() : 0);
        return result;
    }
}
