/*
 * Campaign queries that all take one CampaignFilter: a flat list, a page that pairs each campaign
 * with its draft or null, and a lookup or existence check for a draft.
 */
package su.obvaza.loyalty.api;

import java.util.List;

import su.obvaza.loyalty.api.models.Campaign;
import su.obvaza.loyalty.api.models.CampaignFilter;
import su.obvaza.loyalty.api.models.CampaignPage;

public interface IFilterAwareCampaignApi {
    List<Campaign> findCampaigns(CampaignFilter filter);

    CampaignPage getCampaignPage(CampaignFilter filter);

    Campaign getDraft(CampaignFilter filter);

    boolean existDraft(CampaignFilter filter);
}
