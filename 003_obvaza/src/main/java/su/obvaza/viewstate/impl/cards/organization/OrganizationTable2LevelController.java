/*
 * Another session-scoped controller variant that adds no members, so all its state and logic are
 * inherited and only its class and bean name differ.
 */
package su.obvaza.viewstate.impl.cards.organization;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

/**
 * Component scanning registers it under a bean name derived from the simple class name.
 */
@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
public class OrganizationTable2LevelController  extends AbstractOrganizationTableController {
    public OrganizationTable2LevelController(OrganizationDataProvider dataProvider) {
        super(dataProvider);
    }
}
