/*
 * Binds a Valut to a VALUT variable. The value is the Valut's code as a string, and the caption is
 * its name. The object itself is stored on the wrapped component.
 */
package su.obvaza.dialogs.accessors.resultetemplateaccessor;

import su.obvaza.loyalty.api.models.Valut;
import su.obvaza.loyalty.api.models.template.VariableType;

public class ValutAccessor extends ButtonAccessor {

    private Valut valut;
    private String display = "";

    @Override
    public VariableType getType() {
        return VariableType.VALUT;
    }

    @Override
    public String getDisplay() {
        return display;
    }

    @Override
    public boolean isEmpty() {
        return valut == null;
    }

    @Override
    public Object getValue() {
        // Before setValue, or after setting null, the value is null.
        if (valut == null) {
            return null;
        }
        return valut.getCode().toString();
    }

    @Override
    public void setValue(Object value) {
        valut = (Valut) value;
        // The display text is computed from the new object before it is used as the caption.
        display = getStringValue();

        setCaption(display);
        unwrap().setData(valut);
    }

    private String getStringValue() {
        return valut.getName();
    }
}
