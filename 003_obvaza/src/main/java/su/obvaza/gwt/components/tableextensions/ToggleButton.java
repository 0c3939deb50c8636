/*
 * Boolean Vaadin field whose value lives only in shared state. getValue reads
 * ToggleButtonState.pressed and doSetValue writes it. The client's setPressed RPC sets the value
 * as a user change, so value-change listeners see userOriginated as true.
 */
package su.obvaza.gwt.components.tableextensions;

import com.vaadin.ui.AbstractField;

import su.obvaza.gwt.components.tableextensions.client.ToggleButtonServerRpc;
import su.obvaza.gwt.components.tableextensions.client.ToggleButtonState;

/**
 * Кнопка с фиксацией: значение поля — нажата ли кнопка
 */
public class ToggleButton extends AbstractField<Boolean> {

    public ToggleButton() {
        registerRpc((ToggleButtonServerRpc) pressed -> setValue(pressed, true));
    }

    public boolean isPressed() {
        // getValue never returns null because the state field is a primitive boolean, so unboxing
        // here cannot throw.
        return getValue();
    }

    public void setPressed(boolean pressed) {
        setValue(pressed);
    }

    @Override
    public Boolean getValue() {
        return getState(false).pressed;
    }

    @Override
    public Boolean getEmptyValue() {
        return Boolean.FALSE;
    }

    @Override
    protected void doSetValue(Boolean value) {
        // Null is stored as false, which matches getEmptyValue.
        getState().pressed = Boolean.TRUE.equals(value);
    }

    @Override
    protected ToggleButtonState getState() {
        return (ToggleButtonState) super.getState();
    }

    @Override
    protected ToggleButtonState getState(boolean markAsDirty) {
        return (ToggleButtonState) super.getState(markAsDirty);
    }
}
