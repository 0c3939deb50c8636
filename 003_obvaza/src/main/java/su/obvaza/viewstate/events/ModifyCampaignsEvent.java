/*
 * Base event carrying the affected campaigns and the VaadinSession that raised the change; the
 * subclasses differ only in type.
 */
package su.obvaza.viewstate.events;

import com.vaadin.server.VaadinSession;

import java.util.List;

import su.obvaza.loyalty.api.models.Campaign;

public abstract class ModifyCampaignsEvent implements WebEvent {

    private List<Campaign> campaigns;
    private VaadinSession sourceSession;

    public List<Campaign> getCampaigns() {
        return campaigns;
    }

    public VaadinSession getSourceSession() {
        return sourceSession;
    }

    /**
     * Stores the list reference as given, so later changes to the caller's list show through
     * getCampaigns.
     */
    public ModifyCampaignsEvent(List<Campaign> campaigns, VaadinSession session) {
        this.campaigns = campaigns;
        this.sourceSession = session;
    }
}
