/*
 * Composite campaign storage: fetch one by id or all, add one, and remove by id.
 */
package su.obvaza.loyalty.api;

import java.util.List;

import su.obvaza.loyalty.api.models.CompositeCampaign;

public interface ICompositeCampaignApi {
    CompositeCampaign getCompositeCampaignById(String id);

    List<CompositeCampaign> getCompositeCampaigns();

    void addCompositeCampaign(CompositeCampaign compositeCampaign);

    void removeCompositeCampaign(String id);
}
