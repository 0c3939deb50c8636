/*
 * A field for the Vaadin 7 compatibility API that holds an arbitrary object, shows its toString()
 * in a locked text field, and offers select, edit and clear buttons. Select and edit do not pick a
 * value themselves. They build a Property and hand it to the ValueChangeHandler, which later calls
 * submit() to push the chosen object back through setValue. The private value field is the state
 * that every path shares, and valueToComponent copies it into the display. The modified flag is
 * set by setValue, by clearing, and by either button click, and commit writes value to the data
 * source before the superclass commit.
 */
package su.obvaza.loyalty.vaadin.ui.composite;

import com.vaadin.server.FontAwesome;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.v7.data.Buffered;
import com.vaadin.v7.data.Validator;
import com.vaadin.v7.data.util.converter.Converter;
import com.vaadin.v7.event.FieldEvents;
import com.vaadin.v7.ui.CustomField;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.TextField;

import java.io.Serializable;

/**
 * Выбор обьектов
 */

public class ObjectSelectComposite extends CustomField {

    private CssLayout compositionRoot;
    private TextField textField;
    private Button clear, edit, select;
    /**
     * The field's own copy of the object. getValue and getInternalValue return this rather than
     * the superclass state.
     */
    private Object value;
    private boolean modified = false;
    private ValueChangeHandler valueChangeHandler;
    private HorizontalLayout buttons;

    public ObjectSelectComposite() {

        setWidth("100%");
        addStyleName("just-relative");
        // The Layout subclass gives the button panel relative positioning CSS.
        compositionRoot = new Layout();
        compositionRoot.setWidth("100%");
        textField = new TextField();
        textField.addStyleName("tiny");
        textField.setWidth("100%");
        // The user cannot type here. valueToComponent unlocks the field briefly to write into it.
        textField.setReadOnly(true);
        // Makes a null value display as empty text instead of the word "null".
        textField.setNullRepresentation("");
        clear = new Button();
        edit = new Button();
        select = new Button();

        buttons = new HorizontalLayout(select, edit, clear);
        buttons.setSpacing(true);

        Panel panel = new Panel(buttons);
        panel.setWidth("60px");
        clear.setPrimaryStyleName("object-composite-clear");
        edit.setPrimaryStyleName("object-composite-edit");
        select.setPrimaryStyleName("object-composite-select");

        clear.setIcon(FontAwesome.REMOVE);
        edit.setIcon(FontAwesome.PENCIL);
        select.setIcon(FontAwesome.PLUS);

        // Any text change event only redraws the text from value, so the display always follows
        // the stored object.
        textField.addTextChangeListener(new TVListener());
        clear.addClickListener(new ClearListener());
        edit.addClickListener(new EditListener());
        select.addClickListener(new SelectListener());

        compositionRoot.addComponents(textField, panel);
        setSizeUndefined();

    }

    /**
     * Carries a value between this field and the handler. Select passes null with createNew true,
     * and edit passes the current object with createNew false. Each listener implements submit()
     * to store the value through setValue.
     */
    public abstract static class Property implements Serializable {
        Object value;
        boolean createNew;

        public Object getValue() {
            return value;
        }

        public void setValue(Object value) {
            this.value = value;
        }

        public boolean isCreateNew() {
            return createNew;
        }

        public void setCreateNew(boolean createNew) {
            this.createNew = createNew;
        }

        public abstract void submit();

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("Property{");
            sb.append("value=").append(value);
            sb.append(", createNew=").append(createNew);
            sb.append('}');
            return sb.toString();
        }
    }

    private class Layout extends CssLayout {
        @Override
        protected String getCss(Component c) {
            // Only the button Panel gets positioning CSS. The text field gets none.
            if (c instanceof Panel) {
                return "position: relative; right: 0px; bottom: 0px;";
            }
            return "";
        }
    }

    @Override
    protected Component initContent() {

        return compositionRoot;
    }

    @Override
    public Class getType() {
        return Object.class;
    }

    /**
     * Unlocks the text field, writes toString() or null, then locks it again. After that it hands
     * the same object to the superclass setValue.
     */
    private void valueToComponent() {
        textField.setReadOnly(false);
        if (value == null) {
            textField.setValue(null);
        } else {
            textField.setValue(value.toString());
        }
        textField.setReadOnly(true);
        super.setValue(value);
    }


    public ValueChangeHandler getValueChangeHandler() {
        return valueChangeHandler;
    }

    public void setValueChangeHandler(ValueChangeHandler valueChangeHandler) {
        this.valueChangeHandler = valueChangeHandler;
    }

    @Override
    public Object getValue() {
        return value;
    }


    @Override
    public void setValue(Object value) throws ReadOnlyException, Converter.ConversionException {
        // Calls the superclass first, then updates the local copy and the display.
        // valueToComponent then calls the superclass setValue again with the same object.
        super.setValue(value);
        this.value = value;
        valueToComponent();
        modified = true;
    }

    @Override
    protected void setInternalValue(Object newValue) {
        // The superclass stores values from the data source through this method. Overriding it
        // keeps the local copy and the text in step.
        super.setInternalValue(newValue);
        value = newValue;
        valueToComponent();
    }

    @Override
    protected Object getInternalValue() {
        return value;
    }

    private class TVListener implements FieldEvents.TextChangeListener {

        @Override
        public void textChange(FieldEvents.TextChangeEvent change) {
            valueToComponent();
        }
    }

    private class ClearListener implements Button.ClickListener {

        @Override
        public void buttonClick(Button.ClickEvent buttonClickEvent) {
            // Clearing an empty field only shows a notice saying there is nothing to remove.
            if (value == null) {
                Notification.show("Поле пустое. Удаление невозможно.");
            } else {
                // Only the local value and the display change here, not the superclass value.
                // commit still writes the null because it reads value.
                value = null;
                textField.setReadOnly(false);
                textField.setValue(null);
                modified = true;
                textField.setReadOnly(true);
            }
        }
    }

    private class EditListener implements Button.ClickListener {

        @Override
        public void buttonClick(Button.ClickEvent buttonClickEvent) {
            if (valueChangeHandler != null) {
                // Inside this anonymous Property, value resolves to the inherited Property.value,
                // not to the outer field. submit therefore stores whatever the handler put into
                // the property.
                Property property = new Property() {

                    @Override
                    public void submit() {
                        ObjectSelectComposite.this.setValue(value);
                    }


                };
                // Edit seeds the property with the current object, so the handler can change that
                // object.
                property.setValue(value);
                property.setCreateNew(false);
                valueChangeHandler.change(property);
            }
            // The field is marked modified even when no handler is set and nothing changed.
            modified = true;
        }
    }

    private class SelectListener implements Button.ClickListener {

        @Override
        public void buttonClick(Button.ClickEvent buttonClickEvent) {
            if (valueChangeHandler != null) {
                Property property = new Property() {

                    @Override
                    public void submit() {
                        ObjectSelectComposite.this.setValue(value);
                    }

                };
                // Select starts from null with createNew set, so the handler supplies a new
                // object.
                property.setValue(null);
                property.setCreateNew(true);
                valueChangeHandler.change(property);
            }
            modified = true;
        }
    }


    @Override
    public boolean isModified() {
        // True once any local change has been flagged, whatever the superclass buffer says.
        return modified || super.isModified();
    }

    @Override
    public void commit() throws Buffered.SourceException, Validator.InvalidValueException {
        // Requires a property data source. The local value is written first, and then the
        // superclass commit runs.
        getPropertyDataSource().setValue(value);
        super.commit();
    }

    public String getSelectDescription() {
        return select.getDescription();
    }

    public void setSelectDescription(String selectDescription) {
        select.setDescription(selectDescription);
    }


    public String getEditDescription() {
        return edit.getDescription();
    }

    public void setEditDescription(String editDescription) {
        edit.setDescription(editDescription);
    }

    public String getClearDescription() {
        return clear.getDescription();
    }

    public void setClearDescription(String clearDescription) {
        clear.setDescription(clearDescription);
    }

    /**
     * Hides the edit button rather than disabling it, and isEditable reads that visibility back.
     */
    public void setEditable(boolean editable) {
        edit.setVisible(editable);
    }

    public boolean isEditable() {
        return edit.isVisible();
    }

    public HorizontalLayout getButtons() {
        return buttons;
    }

    public Button getSelect() {
        return select;
    }

    public Button getClear() {
        return clear;
    }

    public TextField getTextField() {
        return textField;
    }

    public Button getEdit() {
        return edit;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Passes the enabled state on to the text field and all three buttons.
        super.setEnabled(enabled);
        textField.setEnabled(enabled);
        select.setEnabled(enabled);
        clear.setEnabled(enabled);
        edit.setEnabled(enabled);
    }

    @Override
    public boolean isEnabled() {
        return super.isEnabled();
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        // Read-only mode disables the buttons. A later setEnabled(true) turns them back on, so the
        // order of these two calls matters.
        super.setReadOnly(readOnly);
        textField.setReadOnly(readOnly);
        select.setEnabled(!readOnly);
        clear.setEnabled(!readOnly);
        edit.setEnabled(!readOnly);

    }

    @Override
    public boolean isReadOnly() {
        return super.isReadOnly();
    }

    /**
     * Receives the Property from select or edit. It must call submit() for the chosen value to
     * reach the field.
     */
    public interface ValueChangeHandler extends Serializable {
        void change(Property property);
    }
}
