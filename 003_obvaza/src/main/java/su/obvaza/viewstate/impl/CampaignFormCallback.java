/*
 * Campaign form callback that adds an edit hook for one campaign.
 */
package su.obvaza.viewstate.impl;

import su.obvaza.loyalty.api.models.Campaign;

public interface CampaignFormCallback extends FormCallback<Campaign> {

    void edit(Campaign object);
}
