/*
 * Bulk removal of campaigns by filter. The filter maps keys to lists of values, and the same map
 * either previews or removes the matches. Catalog removal and per-type counts are also here.
 */
package su.obvaza.loyalty.api;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import su.obvaza.loyalty.api.models.VOPartialCampaign;

public interface ICampaignBatchRemovalApi {
    List<VOPartialCampaign> findCampaignsMatchingFilter(Map<String, List<String>> filter);

    void removeCampaignsMatchingFilter(Map<String, List<String>> filter);

    void removeCatalogs(Collection<String> catalogIds);

    long getCampaignsCount(String campaignType);
}
