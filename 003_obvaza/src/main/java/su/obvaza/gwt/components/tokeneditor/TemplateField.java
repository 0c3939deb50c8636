/*
 * Server side of a template text field whose value lives only in the shared state's text, so
 * setting a value writes the state and browser edits come back through the RPC into setValue;
 * setPillMenu puts the macro list into the same state for the client menu.
 */
package su.obvaza.gwt.components.tokeneditor;

import com.vaadin.ui.AbstractField;

import java.util.ArrayList;
import java.util.List;

import su.obvaza.gwt.components.tokeneditor.client.MacroPillState;
import su.obvaza.gwt.components.tokeneditor.client.TemplateFieldServerRpc;
import su.obvaza.gwt.components.tokeneditor.client.TemplateFieldState;

/**
 * Редактор текста шаблона (HTML) с меню макросов для вставки
 */
public class TemplateField extends AbstractField<String> {

    public TemplateField() {
        // Each edit from the client goes through setValue with the user-originated flag set to
        // true, so value-change listeners can see that the user made the change.
        registerRpc((TemplateFieldServerRpc) text -> setValue(text, true));
    }

    /**
     * Задаёт макросы, которые предлагаются для вставки в текст
     */
    public void setPillMenu(List<MacroPillState> pills) {
        // The list is copied, so later changes to the caller's list do not alter the state. A null
        // argument throws here.
        getState().pills = new ArrayList<>(pills);
    }

    @Override
    public String getValue() {
        // The state is read without being marked dirty, so reading the value does not resend the
        // state to the client.
        return getState(false).text;
    }

    @Override
    public String getEmptyValue() {
        return "";
    }

    @Override
    protected void doSetValue(String value) {
        // Null is stored as the empty string, which matches getEmptyValue.
        getState().text = value != null ? value : "";
    }

    @Override
    protected TemplateFieldState getState() {
        return (TemplateFieldState) super.getState();
    }

    @Override
    protected TemplateFieldState getState(boolean markAsDirty) {
        return (TemplateFieldState) super.getState(markAsDirty);
    }
}
