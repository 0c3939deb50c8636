/*
 * Client-side half of the clock. Each state update from the server yields an offset between local
 * and server time, which two repeating timers then use. One timer asks the server for its time
 * every minute, and the reply comes back as a new state. The other redraws the widget every 300
 * ms, using local time minus that offset. Both timers are cancelled when the widget is detached.
 */
package com.fenravik.digitalclock.widgetset.client.clockcomponent;

import com.fenravik.digitalclock.DigitalClock;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.Widget;
import com.vaadin.client.communication.RpcProxy;
import com.vaadin.client.communication.StateChangeEvent;
import com.vaadin.client.ui.AbstractComponentConnector;
import com.vaadin.shared.ui.Connect;

import java.util.Date;

@Connect(DigitalClock.class)
public class DigitalClockConnector extends AbstractComponentConnector {

	private static final long serialVersionUID = -6015476265450034487L;

	/**
	 * Local time minus server time in milliseconds. For example, local 10 000 and server 9 000
	 * give 1 000, so the display shows local time minus 1 000.
	 */
	private long localOffset = 0;

	DigitalClockServerRpc rpc = RpcProxy.create(DigitalClockServerRpc.class,this);

	private boolean timeSyncingEnabled = false;

	private Timer serverSyncTimer = new Timer() {

		@Override
		public void run() {
			rpc.getServerTime();
		}
	};

	private Timer uiTimeUpdateTimer = new Timer() {

		@Override
		public void run() {
			long time = new Date().getTime() - localOffset;
			getWidget().display(time);
		}
	};

	public DigitalClockConnector() {
		// Stop the timers when the widget is detached.
		getWidget().setDetachHandler(new DigitalClockWidget.DetachHandler() {
			
			@Override
			public void call() {
				serverSyncTimer.cancel();
				uiTimeUpdateTimer.cancel();
			}
		});
	}

	@Override
	protected Widget createWidget() {
		// Creating DigitalClockWidget instance
		return new DigitalClockWidget();
	}

	@Override
	public DigitalClockWidget getWidget() {
		// Returns the widget as a DigitalClockWidget
		return (DigitalClockWidget) super.getWidget();
	}

	@Override
	public DigitalClockState getState() {
		// State from DigitalClock class
		return (DigitalClockState) super.getState();
	}

	@Override
	public void onStateChanged(StateChangeEvent stateChangeEvent) {
		super.onStateChanged(stateChangeEvent);

		localOffset = new Date().getTime() - getState().time;

		// Only the first state change starts the timers. Later changes just refresh the offset, so
		// neither timer is scheduled twice.
		if (!timeSyncingEnabled) {
			timeSyncingEnabled = true;

			// Sync time every minute with server
			serverSyncTimer.run();
			serverSyncTimer.scheduleRepeating(60 * 1000);

			// Update displayed time every 300 ms
			uiTimeUpdateTimer.run();
			uiTimeUpdateTimer.scheduleRepeating(300);
		}

	}

}
