/*
 * Extends the text filter with a "begins with" checkbox. Each change to the text or the checkbox
 * sends a StringFilterWithLike that carries the trimmed text and the checkbox state. Emptying the
 * text sends filterClear only if the previous text was non-empty. resetFilter clears both controls
 * under the reset flag and then reports one clear.
 */
package su.obvaza.loyalty.vaadin.ui.components.grid.filter;

import com.vaadin.data.HasValue;
import com.vaadin.ui.CheckBox;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

import su.obvaza.loyalty.vaadin.ui.components.grid.filter.model.StringFilterWithLike;

public class GridTextFilterWithLike extends GridTextFilter {

    /**
     * Its value is read when an event arrives, after construction, even though the overriding text
     * listener is added from the superclass constructor.
     */
    private CheckBox begin = new CheckBox();

    public GridTextFilterWithLike(String identificator, FilterChangeListener filterChangeListener) {
        this(identificator, filterChangeListener, null);
    }

    public GridTextFilterWithLike(String identificator, FilterChangeListener filterChangeListener, String description) {
        super(identificator, filterChangeListener, description);
        begin.setCaption("Начинается с ...");
        begin.addStyleNames("little");
        begin.addValueChangeListener((HasValue.ValueChangeListener & Serializable) event -> {
            if (!reset) {
                // The old value is passed as null, so toggling the checkbox while the text is
                // empty sends nothing.
                manageTextFilter(null, field.getValue(), begin.getValue());
            }
        });
        begin.setId(identificator + "Like");
        // Swaps the field's "little" style for "like".
        field.setStyleName("little", false);
        field.addStyleName("like");
        addComponent(begin);
    }

    @Override
    protected void initValueChangeListener() {
        field.addValueChangeListener((HasValue.ValueChangeListener & Serializable) event -> {
            if (!reset) {
                manageTextFilter((String) event.getOldValue(), field.getValue(), begin.getValue());
            }
        });
    }

    @Override
    public void resetFilter() {
        reset = true;
        field.clear();
        // This also runs inside the reset window, so unticking the checkbox does not trigger its
        // listener.
        begin.setValue(false);
        reset = false;
        if (filterChangeListener != null) {
            filterChangeListener.filterClear(identificator);
        }
    }

    /**
     * Non-empty trimmed text always sends a new filter. For example, "ab" with the box ticked
     * gives ("ab", true). Otherwise, filterClear is sent only when the old value had text, so
     * going from empty to empty stays silent.
     */
    private void manageTextFilter(String oldValue, String value, Boolean begin) {
        String searchValue = value.trim();
        if (StringUtils.isNotEmpty(searchValue) && filterChangeListener != null) {
            StringFilterWithLike filter = new StringFilterWithLike(searchValue, begin);
            filterChangeListener.filterChange(this, identificator, filter);
        } else if (StringUtils.isNotEmpty(oldValue) && filterChangeListener != null) {
            filterChangeListener.filterClear(identificator);
        }
    }

    public CheckBox getBegin() {
        return begin;
    }

}
