/*
 * Stores campaign catalogs split across two collections: one header document per catalog, and one
 * document per item linked by the header's id. getCatalog rejoins them. saveCatalog replaces the
 * header and all items, and removeCatalog deletes both. findItems is shared with
 * CatalogInfoMongoService.
 */
package su.obvaza.loyalty.service.catalog;

import static org.springframework.data.mongodb.core.query.Criteria.where;

import java.util.ArrayList;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.bson.types.ObjectId;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.ICatalogMongoApi;
import su.obvaza.loyalty.api.models.catalogs.Catalog;
import su.obvaza.loyalty.api.models.catalogs.CatalogItem;

/**
 * Каталоги акций: заголовок каталога хранится в коллекции {@link #CATALOGS},
 * его товары - отдельными документами в коллекции {@link #CATALOG_ITEMS}.
 */
@Service
@RequiredArgsConstructor
public class CatalogMongoService implements ICatalogMongoApi {

    /**
     * Collection names, package-visible so the static item query can be reused.
     */
    static final String CATALOGS = "catalogs";
    static final String CATALOG_ITEMS = "catalogItems";

    private final MongoTemplate mongoTemplate;

    @Override
    public Catalog getCatalog(String id) {
        if (id == null) {
            return null;
        }
        // The header is stored without items, so they are loaded separately and attached.
        Catalog catalog = mongoTemplate.findById(id, Catalog.class, CATALOGS);
        if (catalog != null) {
            catalog.setCatalogItems(findItems(mongoTemplate, id));
        }
        return catalog;
    }

    @Override
    public void saveCatalog(Catalog catalog) {
        // A new catalog gets its id before anything is written, because every item document must
        // reference it.
        if (catalog.getId() == null) {
            catalog.setId(ObjectId.get().toString());
        }
        // Only id, catalogId and name go into the header, so the item list is never embedded in
        // the header document.
        Catalog header = Catalog.builder()
                .id(catalog.getId())
                .catalogId(catalog.getCatalogId())
                .name(catalog.getName())
                .build();
        mongoTemplate.save(header, CATALOGS);
        // Items are replaced wholesale by deleting then inserting. A null or empty item list
        // therefore leaves the catalog with no items.
        mongoTemplate.remove(itemsQuery(catalog.getId()), CATALOG_ITEMS);
        if (catalog.getCatalogItems() != null && !catalog.getCatalogItems().isEmpty()) {
            List<CatalogItem> items = new ArrayList<>();
            for (CatalogItem item : catalog.getCatalogItems()) {
                // Each item is copied with catalogId set to the header's id, not the header's
                // catalogId field. This is the same key that itemsQuery and findItems search by.
                items.add(CatalogItem.builder()
                        .catalogId(catalog.getId())
                        .code(item.getCode())
                        .name(item.getName())
                        .price(item.getPrice())
                        .percentdiscount(item.getPercentdiscount())
                        .mincount(item.getMincount())
                        .maxcount(item.getMaxcount())
                        .multiplicity(item.getMultiplicity())
                        .build());
            }
            // All items go in as one batch insert.
            mongoTemplate.insert(items, CATALOG_ITEMS);
        }
    }

    @Override
    public void removeCatalog(String id) {
        // A null id does nothing, so no query with a null id is run.
        if (id == null) {
            return;
        }
        mongoTemplate.remove(new Query(where("id").is(id)), Catalog.class, CATALOGS);
        mongoTemplate.remove(itemsQuery(id), CATALOG_ITEMS);
    }

    /**
     * Returns items in the order the query yields them, and an empty list for an unknown catalog
     * id.
     */
    static List<CatalogItem> findItems(MongoTemplate mongoTemplate, String catalogId) {
        return mongoTemplate.find(itemsQuery(catalogId), CatalogItem.class, CATALOG_ITEMS);
    }

    private static Query itemsQuery(String catalogId) {
        return new Query(where("catalogId").is(catalogId));
    }
}
