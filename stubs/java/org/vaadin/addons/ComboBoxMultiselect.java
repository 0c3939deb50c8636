// Stand-in for the ComboBoxMultiselect add-on (org.vaadin.addons), written from this project's callers.
package org.vaadin.addons;

import com.vaadin.data.provider.DataCommunicator;
import com.vaadin.data.provider.Query;
import com.vaadin.event.FieldEvents;
import com.vaadin.event.selection.MultiSelectionEvent;
import com.vaadin.event.selection.MultiSelectionListener;
import com.vaadin.server.VaadinServlet;
import com.vaadin.shared.Registration;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBoxGroup;
import com.vaadin.ui.Component;
import com.vaadin.ui.CustomField;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.ItemCaptionGenerator;
import com.vaadin.ui.MultiSelect;
import com.vaadin.ui.PopupView;
import com.vaadin.ui.StyleGenerator;
import com.vaadin.ui.VerticalLayout;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * A combo-box-like multi-select made of standard components: a line showing the selected items (or the
 * placeholder) that opens a popup with a check box per item and optional "select all" / "clear" buttons.
 * The value is the set of selected items.
 */
public class ComboBoxMultiselect<T> extends CustomField<Set<T>>
        implements MultiSelect<T>, FieldEvents.FocusNotifier, FieldEvents.BlurNotifier {

    private final CheckBoxGroup<T> group = new CheckBoxGroup<>();

    private final Button selectAllButton = new Button("Select all", click -> selectAll());

    private final Button clearButton = new Button("Clear", click -> deselectAll());

    private final HorizontalLayout buttons = new HorizontalLayout(selectAllButton, clearButton);

    private final PopupView popup;

    private ItemCaptionGenerator<T> itemCaptionGenerator = String::valueOf;

    private StyleGenerator<T> styleGenerator;

    private String placeholder;

    private boolean settingValue;

    public ComboBoxMultiselect() {
        group.setHtmlContentAllowed(true);
        group.setItemCaptionGenerator(this::itemHtml);
        selectAllButton.addStyleName("small");
        clearButton.addStyleName("small");
        selectAllButton.setVisible(false);
        clearButton.setVisible(false);
        buttons.setVisible(false);

        // Unlike the add-on, whose field takes typed text to filter the item list, this stub's
        // popup has no filter input and always lists every item as a check box.
        popup = new PopupView(new PopupView.Content() {
            private final VerticalLayout content = new VerticalLayout(buttons, group);

            @Override
            public String getMinimizedValueAsHTML() {
                return summaryHtml();
            }

            @Override
            public Component getPopupComponent() {
                return content;
            }
        });
        popup.setHideOnMouseOut(false);
        popup.setWidth("100%");

        group.addValueChangeListener(event -> {
            popup.markAsDirty();
            if (!settingValue) {
                fireEvent(new ValueChangeEvent<>(this, event.getOldValue(), event.isUserOriginated()));
            }
        });
    }

    @Override
    protected Component initContent() {
        return popup;
    }

    @Override
    public Set<T> getValue() {
        return group.getValue();
    }

    @Override
    protected void doSetValue(Set<T> value) {
        settingValue = true;
        try {
            group.setValue(value == null ? Collections.emptySet() : value);
        } finally {
            settingValue = false;
        }
    }

    public void setItems(Collection<T> items) {
        group.setItems(items);
        popup.markAsDirty();
    }

    public DataCommunicator<T> getDataCommunicator() {
        return group.getDataCommunicator();
    }

    public void setItemCaptionGenerator(ItemCaptionGenerator<T> itemCaptionGenerator) {
        this.itemCaptionGenerator = itemCaptionGenerator;
        group.setItemCaptionGenerator(this::itemHtml);
        popup.markAsDirty();
    }

    /**
     * Style name for an item's entry in the list (null = none).
     */
    public void setStyleGenerator(StyleGenerator<T> styleGenerator) {
        this.styleGenerator = styleGenerator;
        group.setItemCaptionGenerator(this::itemHtml);
    }

    /**
     * Text shown while nothing is selected.
     */
    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
        popup.markAsDirty();
    }

    public void showClearButton(boolean show) {
        clearButton.setVisible(show);
        buttons.setVisible(show || selectAllButton.isVisible());
    }

    public void setClearButtonCaption(String caption) {
        clearButton.setCaption(caption);
    }

    public void showSelectAllButton(boolean show) {
        selectAllButton.setVisible(show);
        buttons.setVisible(show || clearButton.isVisible());
    }

    public void setSelectAllButtonCaption(String caption) {
        selectAllButton.setCaption(caption);
    }

    @Override
    public void updateSelection(Set<T> addedItems, Set<T> removedItems) {
        group.updateSelection(addedItems, removedItems);
    }

    @Override
    public Set<T> getSelectedItems() {
        return group.getSelectedItems();
    }

    @Override
    public Registration addSelectionListener(MultiSelectionListener<T> listener) {
        return group.addSelectionListener(event -> listener.selectionChange(
                new MultiSelectionEvent<>(this, this, event.getOldSelection(), event.isUserOriginated())));
    }

    @Override
    public Registration addFocusListener(FieldEvents.FocusListener listener) {
        return group.addFocusListener(event -> listener.focus(new FieldEvents.FocusEvent(this)));
    }

    @Override
    public Registration addBlurListener(FieldEvents.BlurListener listener) {
        return group.addBlurListener(event -> listener.blur(new FieldEvents.BlurEvent(this)));
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        super.setReadOnly(readOnly);
        group.setReadOnly(readOnly);
        buttons.setEnabled(!readOnly);
    }

    private void selectAll() {
        Set<T> all = group.getDataProvider().fetch(new Query<>()).collect(Collectors.toCollection(LinkedHashSet::new));
        group.updateSelection(all, Collections.emptySet());
    }

    private String itemHtml(T item) {
        String caption = VaadinServlet.safeEscapeForHtml(String.valueOf(itemCaptionGenerator.apply(item)));
        String style = styleGenerator != null ? styleGenerator.apply(item) : null;
        return style == null ? caption
                : "<span class=\"" + VaadinServlet.safeEscapeForHtml(style) + "\">" + caption + "</span>";
    }

    private String summaryHtml() {
        Set<T> selected = group.getSelectedItems();
        if (selected.isEmpty()) {
            return placeholder != null ? VaadinServlet.safeEscapeForHtml(placeholder) : "";
        }
        return selected.stream()
                .map(item -> VaadinServlet.safeEscapeForHtml(String.valueOf(itemCaptionGenerator.apply(item))))
                .collect(Collectors.joining(", "));
    }
}
