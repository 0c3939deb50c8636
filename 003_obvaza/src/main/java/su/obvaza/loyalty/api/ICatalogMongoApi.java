/*
 * Catalog storage: fetch by id, save, and remove by id.
 */
package su.obvaza.loyalty.api;

import su.obvaza.loyalty.api.models.catalogs.Catalog;

public interface ICatalogMongoApi {
    Catalog getCatalog(String id);

    void saveCatalog(Catalog catalog);

    void removeCatalog(String id);
}
