/*
 * Client connector that links the server TemplateField to the VTemplateField widget. Widget text
 * changes go to the server over RPC, and state changes push pills, text and the editable flag into
 * the widget.
 */
package su.obvaza.gwt.components.tokeneditor.client;

import com.vaadin.client.communication.RpcProxy;
import com.vaadin.client.communication.StateChangeEvent;
import com.vaadin.client.ui.AbstractFieldConnector;
import com.vaadin.shared.ui.Connect;

import su.obvaza.gwt.components.tokeneditor.TemplateField;

@Connect(TemplateField.class)
public class TemplateFieldConnector extends AbstractFieldConnector {

    /**
     * Proxy whose textChanged call reaches the handler that TemplateField registers in its
     * constructor.
     */
    private final TemplateFieldServerRpc rpc = RpcProxy.create(TemplateFieldServerRpc.class, this);

    @Override
    protected void init() {
        super.init();
        // This is registered once in init, so every widget edit is forwarded as the whole text
        // string.
        getWidget().setTextChangeHandler(new VTemplateField.TextChangeHandler() {
            @Override
            public void textChanged(String text) {
                rpc.textChanged(text);
            }
        });
    }

    @Override
    public VTemplateField getWidget() {
        return (VTemplateField) super.getWidget();
    }

    @Override
    public TemplateFieldState getState() {
        return (TemplateFieldState) super.getState();
    }

    @Override
    public void onStateChanged(StateChangeEvent stateChangeEvent) {
        super.onStateChanged(stateChangeEvent);
        // Pills and text are pushed only when their own property changed, so an unrelated state
        // update does not overwrite what the user is typing.
        if (stateChangeEvent.hasPropertyChanged("pills")) {
            getWidget().setPills(getState().pills);
        }
        if (stateChangeEvent.hasPropertyChanged("text")) {
            getWidget().setText(getState().text);
        }
        // This is recomputed on every state change, because enabled and read-only can change while
        // text and pills stay the same.
        getWidget().setEditable(isEnabled() && !isReadOnly());
    }
}
