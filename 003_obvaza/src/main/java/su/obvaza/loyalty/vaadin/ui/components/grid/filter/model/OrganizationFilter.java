/*
 * Holds one Organization as a filter value; it is null after construction and is replaced on each
 * setValue call, null included.
 */
package su.obvaza.loyalty.vaadin.ui.components.grid.filter.model;

import su.obvaza.loyalty.api.models.cards.Organization;

public class OrganizationFilter implements BaseFilter<Organization> {
    private Organization value;

    @Override
    public void setValue(Organization organization) {
        this.value = organization;
    }

    public Organization getValue() {
        return value;
    }

}
