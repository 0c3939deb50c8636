/*
 * Checks that a new DigitalClock's shared state holds the current server time, and that a
 * getServerTime RPC, applied as the client would send it, moves that time forward.
 */
package com.fenravik.digitalclock;

import static org.junit.Assert.assertTrue;

import com.fenravik.digitalclock.widgetset.client.clockcomponent.DigitalClockServerRpc;

import com.vaadin.server.ServerRpcManager;
import com.vaadin.server.ServerRpcMethodInvocation;

import org.junit.Test;

public class DigitalClockTest {

	@Test
	public void startsWithServerTimeAndResynchronisesOnRequest() throws Exception {
		long before = System.currentTimeMillis();
		DigitalClock clock = new DigitalClock();
		long first = clock.getState().time;
		assertTrue(first >= before && first <= System.currentTimeMillis());

		// Sleeping 5 ms lets the test require the resent time to be strictly later.
		Thread.sleep(5);
		ServerRpcMethodInvocation invocation = new ServerRpcMethodInvocation("1", DigitalClockServerRpc.class, "getServerTime", 0);
		invocation.setParameters(new Object[0]);
		ServerRpcManager.applyInvocation(clock, invocation);
		assertTrue(clock.getState().time > first);
	}
}
