/*
 * Client side of ToggleButton. A click on VToggleButton calls the toggle handler, which sends the
 * new pressed flag to the server. Each state change copies caption, pressed and enabled back into
 * the widget.
 */
package su.obvaza.gwt.components.tableextensions.client;

import com.vaadin.client.communication.RpcProxy;
import com.vaadin.client.communication.StateChangeEvent;
import com.vaadin.client.ui.AbstractFieldConnector;
import com.vaadin.shared.ui.Connect;

import su.obvaza.gwt.components.tableextensions.ToggleButton;

@Connect(ToggleButton.class)
public class ToggleButtonConnector extends AbstractFieldConnector {

    private final ToggleButtonServerRpc rpc = RpcProxy.create(ToggleButtonServerRpc.class, this);

    @Override
    protected void init() {
        super.init();
        getWidget().setToggleHandler(new VToggleButton.ToggleHandler() {
            @Override
            public void toggled(boolean pressed) {
                // The widget has already flipped itself before calling the handler, so in
                // read-only mode the state value is written back to undo the click, and no RPC is
                // sent.
                if (isReadOnly()) {
                    getWidget().setPressed(getState().pressed);
                    return;
                }
                rpc.setPressed(pressed);
            }
        });
    }

    @Override
    public VToggleButton getWidget() {
        return (VToggleButton) super.getWidget();
    }

    @Override
    public ToggleButtonState getState() {
        return (ToggleButtonState) super.getState();
    }

    /**
     * Подпись показывает сама кнопка, а не раскладка
     */
    @Override
    public boolean delegateCaptionHandling() {
        return false;
    }

    @Override
    public void onStateChanged(StateChangeEvent stateChangeEvent) {
        super.onStateChanged(stateChangeEvent);
        getWidget().setCaption(getState().caption);
        // State overrides the widget's own flag, so after every round trip the button shows the
        // server's value.
        getWidget().setPressed(getState().pressed);
        getWidget().setEnabled(isEnabled());
    }
}
