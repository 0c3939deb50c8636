/*
 * Prunes excess catalogs, card groups or product groups from a campaign. Each prune returns a
 * Campaign and may fail with ClientException. It also removes a collection of catalogs.
 */
package su.obvaza.loyalty.api;

import java.util.Collection;

import su.obvaza.loyalty.api.exceptions.ClientException;
import su.obvaza.loyalty.api.models.Campaign;
import su.obvaza.loyalty.api.models.catalogs.Catalog;

public interface ICampaignChangeOperationsApi {
    Campaign removeExcessCatalogs(Campaign campaign) throws ClientException;

    Campaign removeExcessCardCroups(Campaign campaign) throws ClientException;

    Campaign removeExcessProductGroups(Campaign campaign) throws ClientException;

    void removeCatalogs(Collection<Catalog> catalogs);
}
