/*
 * A Vaadin 8 custom field that holds any object and shows its toString in a read-only text field,
 * with select, edit and clear buttons. Select and edit do not set the value themselves: they build
 * a Property and pass it to the ValueChangeHandler, which later calls submit to push that
 * Property's value back through setValue. Edit hands over a deep copy made by the Cloner, so the
 * handler's changes reach the field only on submit. Without a handler, both buttons do nothing.
 */
package su.obvaza.loyalty.vaadin.ui.composite.v8;

import com.rits.cloning.Cloner;
import com.vaadin.icons.VaadinIcons;
import com.vaadin.server.ErrorMessage;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.CustomField;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.TextField;

import java.io.Serializable;

/**
 * Выбор обьектов
 * и клонирование без инкапсуляции
 */
public class ObjectSelectComposite extends CustomField<Object> {

    private CssLayout compositionRoot;
    private HorizontalLayout buttons;
    private TextField textField;
    private Button clear, edit, select;
    /**
     * Current value, returned by getValue and written through doSetValue; the text field mirrors
     * its toString.
     */
    private Object value;
    private Cloner cloner = new Cloner();
    /**
     * Callback for select and edit clicks; while null, those buttons have no effect.
     */
    private ValueChangeHandler valueChangeHandler;


    public ObjectSelectComposite() {

        setWidth("100%");
        addStyleName("just-relative");
        compositionRoot = new Layout();
        compositionRoot.setWidth("100%");
        textField = new TextField();
        textField.addStyleName("tiny");
        textField.setWidth("100%");
        textField.setReadOnly(true);

        select = new Button();
        select.setPrimaryStyleName("object-composite-select");
        select.setIcon(VaadinIcons.PLUS);
        select.addClickListener(new SelectListener());

        edit = new Button();
        edit.setPrimaryStyleName("object-composite-edit");
        edit.setIcon(VaadinIcons.PENCIL);
        edit.addClickListener(new EditListener());

        clear = new Button();
        clear.setPrimaryStyleName("object-composite-clear");
        clear.setIcon(VaadinIcons.CLOSE_SMALL);
        clear.addClickListener(new ClearListener());

        buttons = new HorizontalLayout(select, edit, clear);
        buttons.setSpacing(true);
        buttons.setMargin(false);

        FormLayout formLayout = new FormLayout();
        formLayout.setMargin(false);
        formLayout.setSpacing(false);
        formLayout.setSizeFull();
        formLayout.addComponent(textField);
        formLayout.addComponent(buttons);

        compositionRoot.addComponents(formLayout);
        // Replaces the 100% width set at the top, leaving the composite's width and height
        // undefined.
        setSizeUndefined();


    }

    @Override
    protected Component initContent() {
        return compositionRoot;
    }

    /**
     * Lifts read-only only for the write and then sets it back to true, so the text ends read-only
     * even after setReadOnly(false). A null value clears the text; any other value shows its
     * toString.
     */
    private void valueToComponent() {

        textField.setReadOnly(false);
        if (value == null) {
            textField.clear();
        } else {
            textField.setValue(value.toString());
        }
        textField.setReadOnly(true);

    }

    @Override
    public void setEnabled(boolean enabled) {
        // Both this and setReadOnly drive the three buttons, and whichever runs last wins:
        // setReadOnly(true) followed by setEnabled(true) leaves them enabled.
        super.setEnabled(enabled);
        textField.setEnabled(enabled);
        select.setEnabled(enabled);
        clear.setEnabled(enabled);
        edit.setEnabled(enabled);

    }

    @Override
    protected void doSetValue(Object value) {
        // Called by the inherited setValue; the field is stored first because valueToComponent
        // reads it.
        this.value = value;
        valueToComponent();

    }

    @Override
    public void setReadOnly(boolean readOnly) {
        super.setReadOnly(readOnly);
        textField.setReadOnly(readOnly);
        select.setEnabled(!readOnly);
        clear.setEnabled(!readOnly);
        edit.setEnabled(!readOnly);
    }

    @Override
    public void setComponentError(ErrorMessage componentError) {
        // Puts the error on the inner text field only; super is not called, so the composite
        // itself carries no error.
        textField.setComponentError(componentError);
    }


    public void setEditable(boolean editable) {
        edit.setVisible(editable);
    }

    public HorizontalLayout getButtons() {
        return buttons;
    }

    public TextField getTextField() {
        return textField;
    }

    /**
     * Reassigning the reference does not swap the component in the layout; later calls such as
     * valueToComponent act on the new object.
     */
    public void setTextField(TextField textField) {
        this.textField = textField;
    }

    public Button getClear() {
        return clear;
    }

    public void setClear(Button clear) {
        this.clear = clear;
    }

    public Button getEdit() {
        return edit;
    }

    public void setEdit(Button edit) {
        this.edit = edit;
    }

    public Button getSelect() {
        return select;
    }

    public void setSelect(Button select) {
        this.select = select;
    }

    @Override
    public Object getValue() {
        return value;
    }

    public ValueChangeHandler getValueChangeHandler() {
        return valueChangeHandler;
    }

    public void setValueChangeHandler(ValueChangeHandler valueChangeHandler) {
        this.valueChangeHandler = valueChangeHandler;
    }

    private class ClearListener implements Button.ClickListener {

        @Override
        public void buttonClick(Button.ClickEvent buttonClickEvent) {
            // An empty value only shows a notice that the field is empty and cannot be cleared,
            // and nothing changes.
            if (value == null) {
                Notification.show("Поле пустое. Удаление невозможно.");
            } else {
                setValue(null);
                textField.setReadOnly(false);
                textField.clear();
                textField.setReadOnly(true);
            }
        }
    }

    private class EditListener implements Button.ClickListener {

        @Override
        public void buttonClick(Button.ClickEvent buttonClickEvent) {
            if (valueChangeHandler != null) {
                Property property = new Property() {

                    @Override
                    public void submit() {
                        // Inside this anonymous Property, value is the Property's own inherited
                        // field, not the composite's, so submit applies whatever the handler
                        // stored there.
                        ObjectSelectComposite.this.setValue(value);
                    }
                };
                // The handler works on a deep copy; the composite's value stays untouched until
                // submit passes the copy back.
                property.setValue(cloner.deepClone(value));
                property.setCreateNew(false);
                valueChangeHandler.change(property);
            }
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
                // Select starts from no value, with createNew true telling the handler that a new
                // object is expected before submit.
                property.setValue(null);
                property.setCreateNew(true);
                valueChangeHandler.change(property);
            }

        }
    }

    private class Layout extends CssLayout {
        @Override
        protected String getCss(Component c) {
            // Only Panel children get inline positioning; the empty string adds no style to any
            // other child.
            if (c instanceof Panel) {
                return "position: relative; right: 0px; bottom: 0px;";
            }
            return "";
        }
    }

    /**
     * Receives the Property built by a select or edit click; the handler may call submit at any
     * later time to commit the value.
     */
    public interface ValueChangeHandler extends Serializable {
        void change(Property property);

    }

    /**
     * Carries the value to edit and the createNew flag to the handler, while subclasses define
     * submit; the fields are package-private, so the anonymous subclasses read value directly.
     */
    public static abstract class Property implements Serializable {
        Object value;
        boolean createNew;

        public abstract void submit();

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("Property{");
            sb.append("value=").append(value);
            sb.append(", createNew=").append(createNew);
            sb.append('}');
            return sb.toString();
        }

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
    }


}
