/*
 * Reads the items that belong to one catalog, looked up by the catalog's id.
 */
package su.obvaza.loyalty.api;

import java.util.List;

import su.obvaza.loyalty.api.models.catalogs.CatalogItem;

public interface ICatalogInfoMongoApi {
    List<CatalogItem> getCatalogItemsByCatalogId(String catalogId);
}
