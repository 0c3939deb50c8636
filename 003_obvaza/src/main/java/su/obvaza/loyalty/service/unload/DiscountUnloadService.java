/*
 * Runs the unload of campaign schemes and catalogs and then the counters, and records each outcome
 * in a status that readers can see. exchangeDiscountAndCatalogs picks its campaigns, posts the
 * catalogs and builds the schemes. It builds them either once or once per shop, writes them into
 * properties and persists the profile. It then copies the counters held in campaign meta info into
 * separate queue documents and deletes all meta info. exchangeCounters later removes the given
 * counters from that queue and from any meta info that still holds them. Both methods are
 * synchronized so they never run at the same time, and each one replaces lastStatus when it ends.
 */
package su.obvaza.loyalty.service.unload;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.nodes.Tag;

import su.obvaza.loyalty.api.ICampaignMetaInfoApi;
import su.obvaza.loyalty.api.ICatalogsControllerApi;
import su.obvaza.loyalty.api.IDiscountUnloadApi;
import su.obvaza.loyalty.api.IPropertiesApi;
import su.obvaza.loyalty.api.IShopsControllerApi;
import su.obvaza.loyalty.api.models.Campaign;
import su.obvaza.loyalty.api.models.CampaignMetaInfo;
import su.obvaza.loyalty.api.models.CounterToUnload;
import su.obvaza.loyalty.api.models.LoyaltyUser;
import su.obvaza.loyalty.api.models.ShopInfo;
import su.obvaza.loyalty.api.models.catalogs.Catalog;
import su.obvaza.loyalty.api.models.utils.UnloadStatus;
import su.obvaza.loyalty.utils.SystemBase64Utils;
import su.obvaza.loyaltylib.domain.java.discountsystem.DiscountCampaignGroup;

/**
 * Выгрузка акций на кассы: схемы из активных акций сохраняются в настройках last.*.scheme (YAML; при выгрузке
 * по магазинам - по каждому магазину, в Base64, с суффиксом ".id магазина"), каталоги - на кассовый сервер, очередь
 * акций, ожидающих выгрузки, очищается, а счётчики этих акций ждут выгрузки на сервер счётчиков; состояние последней
 * выгрузки показывает значок ошибки в шапке.
 */
@Service
public class DiscountUnloadService implements IDiscountUnloadApi {

    private static final Logger log = LoggerFactory.getLogger(DiscountUnloadService.class);

    /**
     * Profile name passed to saveProperties, so the values set through setProperty during an
     * unload are persisted.
     */
    private static final String PROFILE = "default";
    /**
     * Read through Boolean.parseBoolean, so a missing value or anything other than "true"
     * (case-insensitive) gives the single shared scheme set.
     */
    private static final String BY_SHOPS_PROPERTY = "unloadDiscountByShops";
    /**
     * Gets the same suffix as the schemes, so in per-shop mode each shop has its own unload time.
     */
    private static final String DATE_PROPERTY = "last.discount.date";
    /**
     * Day, month and four-digit year, then 24-hour time; used for both the stored date property
     * and the status texts.
     */
    private static final String DATE_FORMAT = "dd.MM.yyyy HH:mm:ss";

    private final DiscountSchemeBuilder schemeBuilder;
    private final IPropertiesApi propertiesApi;
    private final ICampaignMetaInfoApi campaignMetaInfoApi;
    private final IShopsControllerApi shopsControllerApi;
    private final ICatalogsControllerApi catalogsControllerApi;
    private final MongoTemplate mongoTemplate;

    /**
     * Volatile because getLastUnloadStatus reads it without the lock; each update replaces the
     * whole object. The initial value reports no error.
     */
    private volatile UnloadStatus lastStatus = status("Выгрузка акций ещё не выполнялась", false);

    @Autowired
    public DiscountUnloadService(DiscountSchemeBuilder schemeBuilder, IPropertiesApi propertiesApi,
                                 ICampaignMetaInfoApi campaignMetaInfoApi, IShopsControllerApi shopsControllerApi,
                                 ICatalogsControllerApi catalogsControllerApi, MongoTemplate mongoTemplate) {
        this.schemeBuilder = schemeBuilder;
        this.propertiesApi = propertiesApi;
        this.campaignMetaInfoApi = campaignMetaInfoApi;
        this.shopsControllerApi = shopsControllerApi;
        this.catalogsControllerApi = catalogsControllerApi;
        this.mongoTemplate = mongoTemplate;
    }

    @Override
    public UnloadStatus getLastUnloadStatus() {
        return lastStatus;
    }

    /**
     * Выгружает счётчики: убирает их из очереди счётчиков для выгрузки и из метаинформации акций.
     */
    @Override
    public synchronized void exchangeCounters(List<CounterToUnload> counters) {
        // Taken before any work, so the success and the failure text both carry the start time.
        String date = now();
        try {
            // A set removes duplicates, so the reported count is of distinct ids: counters with
            // ids a, a, b give 2.
            Set<String> ids = counters.stream().map(CounterToUnload::getId).collect(Collectors.toSet());
            mongoTemplate.remove(Query.query(Criteria.where("id").in(ids)), CounterToUnload.class);
            // removeIf returns true only when something was removed, so only the changed documents
            // are saved; the isNotEmpty check skips null counter lists.
            for (CampaignMetaInfo metaInfo : mongoTemplate.findAll(CampaignMetaInfo.class)) {
                if (CollectionUtils.isNotEmpty(metaInfo.getCounters())
                        && metaInfo.getCounters().removeIf(counter -> ids.contains(counter.getId()))) {
                    mongoTemplate.save(metaInfo);
                }
            }
            lastStatus = status(String.format("Выгрузка счётчиков %s: выгружено счётчиков %d", date, ids.size()), false);
        } catch (RuntimeException e) {
            log.error("Counters unload failed", e);
            lastStatus = status(String.format("Ошибка выгрузки счётчиков %s: %s", date, e.getMessage()), true);
            // The status is recorded first, and then the same exception is rethrown to the caller.
            throw e;
        }
    }

    /**
     * Выгружает схемы акций (из переданных акций, а если их нет - из всех активных) и каталоги.
     */
    @Override
    public synchronized void exchangeDiscountAndCatalogs(List<Campaign> campaigns, List<Catalog> catalogs, LoyaltyUser user) {
        String date = now();
        try {
            // Only null falls back to the active campaigns; an empty list is used as it is and
            // yields schemes built from no campaigns.
            List<Campaign> source = campaigns != null ? campaigns : schemeBuilder.getActiveCampaigns();
            if (catalogs != null) {
                // Catalogs go out before any scheme is stored, so a failed post leaves the stored
                // schemes and the meta info untouched.
                catalogsControllerApi.postCatalogs(catalogs, user);
            }
            if (Boolean.parseBoolean(propertiesApi.getProperties(BY_SHOPS_PROPERTY).get(BY_SHOPS_PROPERTY))) {
                // Shop sets are computed once per campaign before the shop loop, so the label
                // lookup is not repeated for every shop.
                Map<Campaign, Set<String>> campaignShops = new HashMap<>();
                for (Campaign campaign : source) {
                    campaignShops.put(campaign, shopIds(campaign, user));
                }
                for (ShopInfo shop : shopsControllerApi.getShops(user)) {
                    // A null set means no labels, so the campaign goes to every shop. A campaign
                    // labelled for shops 1 and 2 is left out of the schemes for shop 3.
                    List<Campaign> shopCampaigns = source.stream()
                            .filter(campaign -> campaignShops.get(campaign) == null || campaignShops.get(campaign).contains(shop.getId()))
                            .collect(Collectors.toList());
                    // Per-shop schemes get the ".id" suffix and are Base64-encoded.
                    storeSchemes(schemeBuilder.buildSchemes(shopCampaigns), "." + shop.getId(), true, date);
                }
            } else {
                storeSchemes(schemeBuilder.buildSchemes(source), "", false, date);
            }
            // Runs after every setProperty call, so the whole batch is persisted together.
            propertiesApi.saveProperties(PROFILE);
            // Each counter is saved as its own document, which fills the queue that
            // exchangeCounters drains. Deleting the meta info first would lose these counters.
            campaignMetaInfoApi.getCampaignsMetaInfo().stream()
                    .filter(metaInfo -> metaInfo.getCounters() != null)
                    .forEach(metaInfo -> metaInfo.getCounters().forEach(mongoTemplate::save));
            campaignMetaInfoApi.deleteAllCampaignsMetaInfo();
            lastStatus = status(String.format("Выгрузка акций %s: выгружено акций %d, каталогов %d", date, source.size(),
                    catalogs == null ? 0 : catalogs.size()), false);
            log.info("Discount unloaded: {} campaigns, catalogs {}", source.size(),
                    catalogs == null ? List.of() : catalogs.stream().map(Catalog::getCatalogId).collect(Collectors.toList()));
        } catch (Exception e) {
            log.error("Discount unload failed", e);
            lastStatus = status(String.format("Ошибка выгрузки акций %s: %s", date,
                    StringUtils.defaultIfBlank(e.getMessage(), e.getClass().getSimpleName())), true);
            // Any exception, including the checked one thrown by shopIds, is wrapped into an
            // unchecked one after the status is set.
            throw new IllegalStateException("Ошибка выгрузки акций", e);
        }
    }

    /**
     * @return id магазинов, на которые действует акция по меткам магазинов; null - акция без меток, на все магазины
     */
    private Set<String> shopIds(Campaign campaign, LoyaltyUser user) throws Exception {
        // Returns null, meaning all shops, when there are no label groups or every group has empty
        // labels.
        if (campaign.getShopGroupLabels() == null
                || campaign.getShopGroupLabels().stream().allMatch(group -> CollectionUtils.isEmpty(group.getLabels()))) {
            return null;
        }
        Collection<ShopInfo> shops = shopsControllerApi.getShopsByGroupLabelsWithDefaultShop(campaign.getShopGroupLabels(), user);
        // Shops without an id are dropped, so they never match in the filter.
        return shops.stream().map(ShopInfo::getId).filter(Objects::nonNull).collect(Collectors.toSet());
    }

    private void storeSchemes(Map<DiscountScheme, DiscountCampaignGroup> schemes, String suffix, boolean base64, String date) {
        schemes.forEach((scheme, root) -> {
            // Tag.MAP dumps the root as a plain YAML map instead of tagging it with its Java
            // class.
            String yaml = new Yaml().dumpAs(root, Tag.MAP, DumperOptions.FlowStyle.BLOCK);
            propertiesApi.setProperty(scheme.getPropertyName() + suffix,
                    base64 ? SystemBase64Utils.encodeSystem(yaml.getBytes(StandardCharsets.UTF_8)) : yaml);
        });
        // Written even when the scheme map is empty, so the date still moves forward.
        propertiesApi.setProperty(DATE_PROPERTY + suffix, date);
    }

    private static String now() {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(DATE_FORMAT).format(new Date());
    }

    private static UnloadStatus status(String description, boolean haveErrors) {
        UnloadStatus status = new UnloadStatus();
        status.setDescription(description);
        status.setHaveErrors(haveErrors);
        return status;
    }
}
