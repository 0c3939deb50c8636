/*
 * A grid column filter built on a ComboBox over the given data provider. Picking an item creates a
 * fresh instance of the supplied filter class by reflection, stores the item in it and passes it
 * to filterChange. Clearing the selection calls filterClear. resetFilter empties the box without
 * running that selection logic and then reports a single clear itself.
 */
package su.obvaza.loyalty.vaadin.ui.components.grid.filter;

import com.vaadin.data.HasValue;
import com.vaadin.data.provider.ListDataProvider;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.ItemCaptionGenerator;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import su.obvaza.loyalty.vaadin.ui.components.grid.filter.model.BaseFilter;

public class GridComboBoxFilter<T> extends AbstractGridFilter {

    private static final Logger log = LoggerFactory.getLogger(GridTextFilter.class);

    private ComboBox<T> field;
    private ListDataProvider<T> dataProvider;
    /**
     * Set only while resetFilter empties the box, so the value listener skips it.
     */
    private Boolean reset = false;
    /**
     * Must have a no-argument constructor reachable by Class.newInstance, because one instance is
     * created on every selection.
     */
    private Class<BaseFilter> filter;

    public GridComboBoxFilter(
            String identificator,
            FilterChangeListener filterChangeListener,
            ListDataProvider<T> dataProvider,
            Class filter,
            ItemCaptionGenerator<T> captionGenerator) {
        super(identificator, filterChangeListener);
        this.dataProvider = dataProvider;
        this.filter = filter;
        initFilter(captionGenerator);
    }

    @Override
    public void resetFilter() {
        // field.clear() fires the value listener synchronously. Without the flag, the listener and
        // the explicit call below would both send filterClear.
        reset = true;
        field.clear();
        reset = false;
        if (filterChangeListener != null) {
            filterChangeListener.filterClear(identificator);
        }
    }

    private void initFilter(ItemCaptionGenerator<T> captionGenerator) {
        field = new ComboBox<>();
        field.setItemCaptionGenerator(captionGenerator);
        field.setDataProvider(dataProvider);
        field.setPlaceholder("Фильтр...");
        field.addStyleNames("little");
        field.setWidth("100%");
        addComponents(field);
        setComponentAlignment(field, Alignment.TOP_LEFT);
        field.addValueChangeListener((HasValue.ValueChangeListener & Serializable) event -> {
            if (!reset) {
                manageDateFilter(field.getValue());
            }
        });

    }

    /**
     * Despite its name, this handles any item type T: null means the selection was removed, and
     * anything else becomes the value of a new filter object.
     */
    private void manageDateFilter(T value) {
        log.debug("Date filter {}, value {}", identificator, value);
        if (value == null) {
            if (filterChangeListener != null) {
                filterChangeListener.filterClear(identificator);
            }
        } else {
            BaseFilter baseFilter = null;
            try {
                baseFilter = filter.newInstance();
            } catch (InstantiationException e) {
                log.warn("", e);
            } catch (IllegalAccessException e) {
                log.warn("", e);
            }
            baseFilter.setValue(value);
            if (filterChangeListener != null) {
                filterChangeListener.filterChange(this, identificator, baseFilter);
            }
        }
    }

}
