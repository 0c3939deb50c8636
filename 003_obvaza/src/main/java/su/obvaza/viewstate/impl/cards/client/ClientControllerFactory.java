/*
 * Session-scoped Spring service that returns the client controller for the current user: the
 * operator variant when the user's permission roles include "40", otherwise the simple one.
 */
package su.obvaza.viewstate.impl.cards.client;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

import su.obvaza.viewstate.impl.SessionService;

@Service
@Scope(value = "session", proxyMode = ScopedProxyMode.NO)
public class ClientControllerFactory {

	@Autowired
	@Lazy
	private SimpleClientController simpleClientController;

	@Autowired
	@Lazy
	private OperatorClientController operatorClientController;

	/**
	 * The role is checked on every call; both controllers are injected lazily.
	 */
	public ClientController getClientController() {
		if (SessionService.getUser().getPermissionRoles().contains("40")) {
			return operatorClientController;
		} else {
			return simpleClientController;
		}
	}
}
