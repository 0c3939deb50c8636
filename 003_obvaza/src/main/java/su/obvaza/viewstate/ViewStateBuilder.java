/*
 * Root contract for view builders, adding an activation step to the ClaraWireCallback contract.
 */
package su.obvaza.viewstate;

import su.obvaza.loyalty.boot.webapp.ClaraWireCallback;

public interface ViewStateBuilder extends ClaraWireCallback {
	void activateViewState();
}
