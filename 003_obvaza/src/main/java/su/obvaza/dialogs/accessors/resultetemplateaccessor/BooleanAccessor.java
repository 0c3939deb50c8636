/*
 * Checkbox-backed accessor that stores the flag as the text "True" or "False" and shows a Russian
 * yes or no.
 */
package su.obvaza.dialogs.accessors.resultetemplateaccessor;

import com.vaadin.ui.CheckBox;

import su.obvaza.loyalty.api.models.template.VariableType;

public class BooleanAccessor implements Accessor<CheckBox> {
    private CheckBox checkBox;

    public void wrap(CheckBox component) {
        checkBox = component;
    }

    public CheckBox unwrap() {
        return checkBox;
    }

    public VariableType getType() {
        return VariableType.BOOL_TEXT;
    }

    /**
     * Returns null only when no checkbox is wrapped; an unset checkbox counts as "False".
     */
    public Object getValue() {
        if (checkBox == null)
            return null;
        if (checkBox.getValue() != null) {
            return checkBox.getValue() ? "True" : "False";
        }
        return "False";
    }

    /**
     * Boolean.valueOf is true only for "true" in any letter case, so "True" from getValue
     * round-trips; null or other text clears the box.
     */
    public void setValue(Object value) {
        if (checkBox != null)
            checkBox.setValue(value != null ? Boolean.valueOf(value.toString()) : false);
    }

    public String getDisplay() {
        if (checkBox != null && checkBox.getValue() != null) {
            return checkBox.getValue() ? "да" : "нет";
        }
        return "нет";
    }

    public boolean isValid() {
        return true;
    }

    /**
     * A checkbox always yields a value, so it is never empty.
     */
    public boolean isEmpty() {
        return false;
    }
}
