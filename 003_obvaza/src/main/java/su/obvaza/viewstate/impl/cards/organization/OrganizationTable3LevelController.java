/*
 * Session-scoped Spring component that reuses the abstract organization table controller
 * unchanged, giving each session its own copy.
 */
package su.obvaza.viewstate.impl.cards.organization;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
public class OrganizationTable3LevelController extends AbstractOrganizationTableController {
    /**
     * Because of constructor injection, Spring cannot create this bean unless an
     * OrganizationDataProvider bean exists.
     */
    public OrganizationTable3LevelController(OrganizationDataProvider dataProvider) {
        super(dataProvider);
    }
}
