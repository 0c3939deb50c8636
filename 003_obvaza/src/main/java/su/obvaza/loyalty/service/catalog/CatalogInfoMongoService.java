/*
 * Read-only access to the items of a campaign catalog, delegating to the catalog store's shared
 * item query.
 */
package su.obvaza.loyalty.service.catalog;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.ICatalogInfoMongoApi;
import su.obvaza.loyalty.api.models.catalogs.CatalogItem;

/**
 * Товары каталогов акций (коллекция товаров каталогов {@link CatalogMongoService}).
 */
@Service
@RequiredArgsConstructor
public class CatalogInfoMongoService implements ICatalogInfoMongoApi {

    private final MongoTemplate mongoTemplate;

    @Override
    public List<CatalogItem> getCatalogItemsByCatalogId(String catalogId) {
        // Uses the same static query as the catalog store, so both classes read items the same
        // way.
        return CatalogMongoService.findItems(mongoTemplate, catalogId);
    }
}
