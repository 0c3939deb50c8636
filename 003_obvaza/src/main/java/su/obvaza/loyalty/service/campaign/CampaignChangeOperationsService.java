/*
 * Keeps a campaign's catalogs, card groups and product groups in step with the variable values
 * that its conditions and results actually use. Each removeExcess method first collects every
 * non-null value from the campaign's conditions, from the value maps of impact, kit-object and
 * coupon results, and from each result's conditions and condition counters. An entry survives only
 * if its key is in that set. Catalogs also touch storage: surplus ones are deleted through the
 * catalog store unless the saved copy of the campaign still lists them, and that saved copy is
 * read directly with MongoTemplate.
 */
package su.obvaza.loyalty.service.campaign;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.RequiredArgsConstructor;

import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.ICampaignChangeOperationsApi;
import su.obvaza.loyalty.api.ICatalogMongoApi;
import su.obvaza.loyalty.api.models.Campaign;
import su.obvaza.loyalty.api.models.CampaignCondition;
import su.obvaza.loyalty.api.models.CampaignResult;
import su.obvaza.loyalty.api.models.CampaignResultCoupon;
import su.obvaza.loyalty.api.models.CampaignResultImpact;
import su.obvaza.loyalty.api.models.CampaignResultKitObject;
import su.obvaza.loyalty.api.models.catalogs.Catalog;
import su.obvaza.loyalty.api.models.utils.LoyaltyConstants;

/**
 * Очистка акции от данных, на которые больше не ссылается ни одно значение её условий и результатов:
 * каталоги ссылаются на значение переменной своим catalogId, группы товаров и карт - ключом (значением переменной).
 */
@Service
@RequiredArgsConstructor
public class CampaignChangeOperationsService implements ICampaignChangeOperationsApi {

    /**
     * Used only to read the saved version of the campaign.
     */
    private final MongoTemplate mongoTemplate;
    /**
     * Loads the saved version of each kept catalog and deletes surplus catalogs.
     */
    private final ICatalogMongoApi catalogMongoApi;

    /**
     * Оставляет в акции по одному каталогу на каждый используемый catalogId (в сохранённой версии каталога).
     * Неиспользуемые каталоги удаляются из хранилища, если их нет в сохранённой версии акции.
     */
    @Override
    public Campaign removeExcessCatalogs(Campaign campaign) {
        // With no catalog set there is nothing to match, so the campaign is returned as is and
        // storage is not touched.
        if (campaign.getCampaignCatalogs() == null) {
            return campaign;
        }
        Set<String> values = values(campaign);
        // Holds one kept catalog per catalogId. A later catalog with the same catalogId replaces
        // the earlier one, and the earlier one becomes surplus.
        Map<String, Catalog> used = new LinkedHashMap<>();
        List<Catalog> excess = new ArrayList<>();
        for (Catalog catalog : campaign.getCampaignCatalogs()) {
            if (catalog == null) {
                continue;
            }
            // A catalog counts as used when the string form of its catalogId is one of the
            // variable values. Example: catalogs A and B have catalogId 5 and C has catalogId 7,
            // with values {"5"}. B is kept, while A and C become surplus.
            if (catalog.getCatalogId() != null && values.contains(catalog.getCatalogId().toString())) {
                String key = "catalogId:" + catalog.getCatalogId();
                // The stored copy of the catalog is kept when it exists; otherwise the campaign's
                // own copy is kept.
                Catalog stored = catalogMongoApi.getCatalog(catalog.getId());
                Catalog previous = used.put(key, stored == null ? catalog : stored);
                if (previous != null) {
                    excess.add(previous);
                }
            } else {
                excess.add(catalog);
            }
        }
        // Ids that must not be deleted are the kept catalogs plus every catalog the saved campaign
        // still lists. This way a catalog used by the saved version survives while this edit is
        // unsaved.
        Set<String> keptIds = new HashSet<>();
        used.values().forEach(catalog -> keptIds.add(catalog.getId()));
        Campaign storedCampaign = storedCampaign(campaign);
        if (storedCampaign != null && storedCampaign.getCampaignCatalogs() != null) {
            storedCampaign.getCampaignCatalogs().forEach(catalog -> keptIds.add(catalog.getId()));
        }
        for (Catalog catalog : excess) {
            // Catalogs without an id cannot be removed by id and are skipped.
            if (catalog.getId() != null && !keptIds.contains(catalog.getId())) {
                catalogMongoApi.removeCatalog(catalog.getId());
            }
        }
        // The result is a HashSet, so the order of the catalogs is not kept.
        campaign.setCampaignCatalogs(new HashSet<>(used.values()));
        return campaign;
    }

    /**
     * Removes card groups whose key is not one of the variable values, editing the campaign's map
     * in place; a null map is left alone. Example: keys g1 and g2 with values {"g1"} leave only
     * g1.
     */
    @Override
    public Campaign removeExcessCardCroups(Campaign campaign) {
        if (campaign.getSimpleCardGroups() != null) {
            Set<String> values = values(campaign);
            campaign.getSimpleCardGroups().keySet().removeIf(key -> !values.contains(key));
        }
        return campaign;
    }

    /**
     * Если групп товаров не осталось, магазин, по справочнику которого они выбирались, сбрасывается.
     */
    @Override
    public Campaign removeExcessProductGroups(Campaign campaign) {
        if (campaign.getProductGroups() != null) {
            Set<String> values = values(campaign);
            campaign.getProductGroups().keySet().removeIf(key -> !values.contains(key));
        }
        // Runs even when the map was null, so a campaign left without product groups always ends
        // with no shop id.
        if (campaign.getProductGroups() == null || campaign.getProductGroups().isEmpty()) {
            campaign.setShopIdForProductGroup(null);
        }
        return campaign;
    }

    @Override
    public void removeCatalogs(Collection<Catalog> catalogs) {
        // Null collections, null elements and catalogs without an id are ignored.
        if (catalogs == null) {
            return;
        }
        for (Catalog catalog : catalogs) {
            if (catalog != null && catalog.getId() != null) {
                catalogMongoApi.removeCatalog(catalog.getId());
            }
        }
    }

    /**
     * Returns the saved copy of this campaign, read by its id from the collection for its kind.
     * Returns null when the campaign has no id, its kind has no collection, or nothing is saved.
     */
    private Campaign storedCampaign(Campaign campaign) {
        LoyaltyConstants.CollectionName collection = CampaignCollections.of(campaign);
        if (campaign.getId() == null || collection == null) {
            return null;
        }
        // Reads with the campaign's runtime class, so the document maps back to the same subtype.
        return mongoTemplate.findById(campaign.getId(), campaign.getClass(), CampaignCollections.collectionName(collection));
    }

    /**
     * @return значения переменных всех условий и результатов акции (и условий её результатов)
     */
    private static Set<String> values(Campaign campaign) {
        // A set, so a value used in several places counts once; addValues skips null values.
        Set<String> values = new HashSet<>();
        addConditionValues(values, campaign.getConditions());
        if (campaign.getResults() != null) {
            for (CampaignResult result : campaign.getResults()) {
                // Only these three result kinds carry their own value maps; other results
                // contribute only their conditions and counters.
                if (result instanceof CampaignResultImpact) {
                    addValues(values, ((CampaignResultImpact) result).getValues());
                } else if (result instanceof CampaignResultKitObject) {
                    addValues(values, ((CampaignResultKitObject) result).getValues());
                } else if (result instanceof CampaignResultCoupon) {
                    addValues(values, ((CampaignResultCoupon) result).getValues());
                }
                addConditionValues(values, result.getConditions());
                addConditionValues(values, result.getConditionCounters());
            }
        }
        return values;
    }

    private static void addConditionValues(Set<String> values, List<CampaignCondition> conditions) {
        if (conditions != null) {
            conditions.forEach(condition -> addValues(values, condition.getValues()));
        }
    }

    private static void addValues(Set<String> values, Map<String, String> map) {
        if (map != null) {
            map.values().stream().filter(value -> value != null).forEach(values::add);
        }
    }
}
