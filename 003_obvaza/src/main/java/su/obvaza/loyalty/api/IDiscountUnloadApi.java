/*
 * Unloading contract with three calls. Counters are exchanged by their own call. Campaigns are
 * sent together with their catalogs on behalf of a LoyaltyUser. The status of the last unload can
 * be read back.
 */
package su.obvaza.loyalty.api;

import java.util.List;

import su.obvaza.loyalty.api.models.Campaign;
import su.obvaza.loyalty.api.models.CounterToUnload;
import su.obvaza.loyalty.api.models.LoyaltyUser;
import su.obvaza.loyalty.api.models.catalogs.Catalog;
import su.obvaza.loyalty.api.models.utils.UnloadStatus;

public interface IDiscountUnloadApi {
    UnloadStatus getLastUnloadStatus();

    void exchangeCounters(List<CounterToUnload> counters);

    void exchangeDiscountAndCatalogs(List<Campaign> campaigns, List<Catalog> catalogs, LoyaltyUser user);
}
