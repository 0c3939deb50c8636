/*
 * Contract for a single-component view that holds string-keyed organizations and hands the map
 * back through a Serializable callback.
 */
package su.obvaza.viewstate;

import java.io.Serializable;
import java.util.Map;

import su.obvaza.loyalty.api.models.cards.Organization;

public interface OrganizationView extends SingleComponentViewStateBuilder {

    Map<String, Organization> getOrganizations();

    void setOrganizations(Map<String, Organization> organizations);

    void setCallback(OrganizationViewCallback organizationViewCallback);

    interface OrganizationViewCallback extends Serializable {
        void exec(Map<String, Organization> organizations);
    }
}
