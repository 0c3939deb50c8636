/*
 * Session-scoped table controller with no overrides, which Spring builds around an injected
 * OrganizationDataProvider.
 */
package su.obvaza.viewstate.impl.cards.organization;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

/**
 * With no scoped proxy, callers receive the session's own instance, which resolves only while a
 * session is active.
 */
@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
public class OrganizationTableController extends AbstractOrganizationTableController {

    public OrganizationTableController(OrganizationDataProvider dataProvider) {
        super(dataProvider);
    }

}
