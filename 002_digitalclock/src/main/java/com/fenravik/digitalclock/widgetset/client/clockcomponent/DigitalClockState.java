/*
 * Vaadin shared state that carries one public long field, time, from the server to the client.
 */
package com.fenravik.digitalclock.widgetset.client.clockcomponent;

import com.vaadin.shared.AbstractComponentState;

public class DigitalClockState extends AbstractComponentState {

	private static final long serialVersionUID = 1L;

	public long time;

}
