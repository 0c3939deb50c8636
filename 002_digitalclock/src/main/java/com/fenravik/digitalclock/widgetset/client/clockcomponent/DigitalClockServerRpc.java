/*
 * Vaadin client-to-server RPC with one call that takes no arguments and returns nothing.
 */
package com.fenravik.digitalclock.widgetset.client.clockcomponent;

import com.vaadin.shared.communication.ServerRpc;

public interface DigitalClockServerRpc extends ServerRpc {

	void getServerTime();

}
