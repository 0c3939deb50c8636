/*
 * Marks the carried campaigns as updated; all data comes from the base event.
 */
package su.obvaza.viewstate.events;

import com.vaadin.server.VaadinSession;

import java.util.List;

import su.obvaza.loyalty.api.models.Campaign;

public class UpdateCampaignsEvent extends ModifyCampaignsEvent {

    public UpdateCampaignsEvent(List<Campaign> campaigns, VaadinSession session) {
        super(campaigns, session);
    }
}
