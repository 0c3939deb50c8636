package su.obvaza.stubs.cashserver;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import su.obvaza.loyalty.api.ICatalogsControllerApi;
import su.obvaza.loyalty.api.models.LoyaltyUser;
import su.obvaza.loyalty.api.models.catalogs.Catalog;

/**
 * Stand-in for the cash server's catalog REST controller ({@link ICatalogsControllerApi}): the ids of the catalogs
 * unloaded to it, in the in-memory {@link CashServerState} (seeded from the data file); an unloaded catalog is added
 * to them. The network is not used.
 */
public class CatalogsStandIn implements ICatalogsControllerApi {

    private final CashServerState state;

    public CatalogsStandIn(CashServerState state) {
        this.state = state;
    }

    @Override
    public List<Integer> getExistsCatalogsIds(List<Integer> ids, LoyaltyUser user) {
        return ids == null ? new ArrayList<>() : ids.stream().filter(state.catalogIds::contains).collect(Collectors.toList());
    }

    @Override
    public void postCatalogs(List<Catalog> catalogs, LoyaltyUser user) {
        catalogs.forEach(catalog -> state.catalogIds.add(catalog.getCatalogId()));
    }
}
