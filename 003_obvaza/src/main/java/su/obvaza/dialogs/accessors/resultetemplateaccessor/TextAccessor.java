/*
 * Adapts a Vaadin 7 TextField to the accessor interface for TEXT variables. wrap must run before
 * the value, validity and emptiness methods, because they all read the stored field. wrap also
 * makes the field show and accept null as an empty string. Values are read back trimmed, and input
 * that is only whitespace counts as empty.
 */
package su.obvaza.dialogs.accessors.resultetemplateaccessor;

import com.vaadin.v7.ui.TextField;

import org.apache.commons.lang3.StringUtils;

import su.obvaza.loyalty.api.models.template.VariableType;

public class TextAccessor implements Accessor<TextField> {

    private TextField textField;

    @Override
    public void wrap(TextField textField) {
        this.textField = textField;
        this.textField.setNullRepresentation("");
        this.textField.setNullSettingAllowed(true);
    }

    @Override
    public TextField unwrap() {
        return textField;
    }

    @Override
    public VariableType getType() {
        return VariableType.TEXT;
    }

    @Override
    public Object getValue() {
        String value = "";
        // Input that is only whitespace gives "" rather than spaces, and "  a " gives "a".
        if (!isEmpty()) {
            value = textField.getValue().trim();
        }
        return value;
    }

    @Override
    public String getDisplay() {
        return (String) getValue();
    }

    @Override
    public void setValue(Object value) {
        textField.setValue((String) value);
    }

    @Override
    public boolean isValid() {
        // Turning on validation display before checking makes any validator error show on the
        // field at the moment it is validated.
        if (!unwrap().isValidationVisible()) {
            unwrap().setValidationVisible(true);
        }

        return unwrap().isValid();
    }

    @Override
    public boolean isEmpty() {
        return StringUtils.isEmpty(StringUtils.trim(textField.getValue()));
    }
}
