package su.obvaza.dialogs.accessors.resultetemplateaccessor;

import com.vaadin.ui.ComboBox;

import su.obvaza.loyalty.api.models.template.VariableType;

/**
 * Combo-box accessor whose VariableType is not fixed but set by the caller. getType returns null
 * until setType is called. Value and display come straight from the combo box.
 */
public class ComboAccessor implements Accessor<ComboBox>
{
    private ComboBox comboBox;

    private VariableType type;

    public void wrap(ComboBox component)
    {
        comboBox = component;
        // Empty selection is turned off so that the user cannot clear the box, which would make
        // isValid fail.
        comboBox.setEmptySelectionAllowed(false);
    }

    public ComboBox unwrap()
    {
        return comboBox;
    }

    public VariableType getType()
    {
        return type;
    }

    public void setType(VariableType type)
    {
        this.type = type;
    }

    public Object getValue() {
        return comboBox.getValue();
    }

    public String getDisplay() {
        // The combo's caption generator supplies the text, and its result is cast to String.
        return (String) comboBox.getItemCaptionGenerator().apply(comboBox.getValue());
    }

    public void setValue(Object value) {
        comboBox.setValue(value);
    }

    public boolean isValid() {
        return comboBox.getValue() != null;
    }

    public boolean isEmpty() {
        return false;
    }
}
