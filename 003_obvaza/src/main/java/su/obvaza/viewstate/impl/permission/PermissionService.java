/*
 * Supplies the complete list of permission roles with their rights.
 */
package su.obvaza.viewstate.impl.permission;

import java.util.List;

import su.obvaza.loyalty.api.models.PermissionRole;

public interface PermissionService {
	List<PermissionRole> findAllPermissionRole();
}
