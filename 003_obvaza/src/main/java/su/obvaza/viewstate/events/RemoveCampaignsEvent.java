/*
 * Marks the carried campaigns as removed; all data comes from the base event.
 */
package su.obvaza.viewstate.events;

import com.vaadin.server.VaadinSession;

import java.util.List;

import su.obvaza.loyalty.api.models.Campaign;

public class RemoveCampaignsEvent extends ModifyCampaignsEvent {

    public RemoveCampaignsEvent(List<Campaign> campaigns, VaadinSession session) {
        super(campaigns, session);
    }
}
