/*
 * Client side of TimePicker. It copies the state time into the VTimePicker widget on every state
 * change, and it sends the widget's time to the server through timeChanged when the user edits it.
 */
package su.obvaza.gwt.components.tableextensions.client;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.vaadin.client.communication.RpcProxy;
import com.vaadin.client.communication.StateChangeEvent;
import com.vaadin.client.ui.AbstractFieldConnector;
import com.vaadin.shared.ui.Connect;

import su.obvaza.gwt.components.tableextensions.TimePicker;

@Connect(TimePicker.class)
public class TimePickerConnector extends AbstractFieldConnector {

    private final TimePickerServerRpc rpc = RpcProxy.create(TimePickerServerRpc.class, this);

    @Override
    protected void init() {
        super.init();
        getWidget().addChangeHandler(new ChangeHandler() {
            @Override
            public void onChange(ChangeEvent event) {
                String time = getWidget().getTime();
                String current = getState().time;
                // A null-aware comparison with the last server state skips the RPC when the value
                // has not changed. A cleared field sends null.
                if (time == null ? current != null : !time.equals(current)) {
                    rpc.timeChanged(time);
                }
            }
        });
    }

    @Override
    public VTimePicker getWidget() {
        return (VTimePicker) super.getWidget();
    }

    @Override
    public TimePickerState getState() {
        return (TimePickerState) super.getState();
    }

    @Override
    public void onStateChanged(StateChangeEvent stateChangeEvent) {
        super.onStateChanged(stateChangeEvent);
        // setTime sets the value from code, which does not raise the DOM change event, so this
        // state update is not sent back to the server.
        getWidget().setTime(getState().time);
        getWidget().setEnabled(isEnabled());
        getWidget().setReadOnly(isReadOnly());
    }
}
