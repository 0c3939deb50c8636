package su.obvaza.dialogs.accessors.resultetemplateaccessor;

import com.vaadin.v7.data.Property;
import com.vaadin.v7.ui.TextField;

import java.io.Serializable;

import su.obvaza.loyalty.api.models.template.VariableType;
import su.obvaza.viewstate.impl.validator.DoubleValidator;
import su.obvaza.viewstate.impl.validator.ZeroValidator;

/**
 * Text accessor for decimal numbers. It adds number and zero validators to the field. Error
 * display stays hidden until the first edit or validity check, so a fresh empty field shows no
 * error. getValue returns the number in Java's double text form or an empty string.
 */
public class DoubleAccessor extends TextAccessor
{

    public void wrap(TextField component)
    {
        super.wrap(component);
        addValidators(component);
    }

    private void addValidators(TextField textField)
    {
        textField.addValidator(new DoubleValidator());
        textField.addValidator(new ZeroValidator());

        textField.setValidationVisible(false);
        // The intersection cast makes the lambda serializable, as Vaadin listeners held by
        // components must be.
        textField.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
            if (!textField.isValidationVisible())
                textField.setValidationVisible(true);
        });
    }

    public VariableType getType()
    {
        return VariableType.DOUBLE;
    }

    public boolean isValid()
    {
        // Checking validity turns error display on, so a form submit shows errors on fields the
        // user never touched.
        if (!unwrap().isValidationVisible()) {
            unwrap().setValidationVisible(true);
        }
        return unwrap().isValid();
    }

    public Object getValue()
    {
        String stringRepresentation = super.getValue() == null ? "" : (String) super.getValue();
        try
        {
            // Normalizes the text: "3" becomes "3.0", while text Double.parseDouble rejects, such
            // as "1,5", becomes an empty string.
            return stringRepresentation.isEmpty() ? "" : String.valueOf(Double.parseDouble(stringRepresentation));
        }
        catch (NumberFormatException e)
        {
            return "";
        }
    }
}
