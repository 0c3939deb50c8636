/*
 * Server-side clock component that puts the server's current time, in epoch milliseconds, into the
 * shared state. It does this once when built, then again each time the client calls the server
 * time RPC.
 */
package com.fenravik.digitalclock;

import com.fenravik.digitalclock.widgetset.client.clockcomponent.DigitalClockServerRpc;
import com.fenravik.digitalclock.widgetset.client.clockcomponent.DigitalClockState;
import com.vaadin.ui.AbstractComponent;

import java.util.Calendar;

public class DigitalClock extends AbstractComponent {

	private DigitalClockServerRpc rpc = new DigitalClockServerRpc() {
		
		@Override
		public void getServerTime() {
			syncState();
		}
	};

	public DigitalClock() {
		registerRpc(rpc);
		syncState();
	}
	
	/**
	 * Each call overwrites the shared time with the server's current milliseconds, and the client
	 * receives that new value through its state.
	 */
	protected final void syncState(){
		Calendar cal=Calendar.getInstance();
		getState().time=cal.getTimeInMillis();
	}
	
	@Override
	public DigitalClockState getState(){
		return (DigitalClockState) super.getState();
	}

}
