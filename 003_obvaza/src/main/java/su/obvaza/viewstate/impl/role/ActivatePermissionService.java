/*
 * Contract for activating a ClaraWireCallback bean; implementations define what activation does.
 */
package su.obvaza.viewstate.impl.role;

import su.obvaza.loyalty.boot.webapp.ClaraWireCallback;

public interface ActivatePermissionService {
  void activate(ClaraWireCallback bean);
}
