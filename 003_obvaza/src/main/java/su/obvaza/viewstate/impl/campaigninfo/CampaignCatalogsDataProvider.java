/*
 * Vaadin list data provider for catalog items that can enrich each fetched page with product names
 * and prices from the loyalty API. With the flag off, fetch passes items through unchanged. With
 * it on, each item in the requested page becomes a new CatalogItem filled by a remote lookup that
 * uses the default store code and the session user.
 */
package su.obvaza.viewstate.impl.campaigninfo;

import com.vaadin.data.provider.ListDataProvider;
import com.vaadin.data.provider.Query;
import com.vaadin.server.SerializablePredicate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.IShopsControllerApi;
import su.obvaza.loyalty.api.exceptions.ClientException;
import su.obvaza.loyalty.api.models.ProductListItem;
import su.obvaza.loyalty.api.models.catalogs.CatalogItem;
import su.obvaza.viewstate.impl.SessionService;

public class CampaignCatalogsDataProvider extends ListDataProvider<CatalogItem> {
    private static final Logger log = LoggerFactory.getLogger(CampaignCatalogsDataProvider.class);
    private final ICampaignDataApi restCampaignDataApi;
    private final IShopsControllerApi shopsControllerApi;
    /**
     * Defaults to false, so enrichment happens only after setLoadProductFullInfo(true).
     */
    private boolean loadProductFullInfo;

    public CampaignCatalogsDataProvider(Collection<CatalogItem> items, ICampaignDataApi restCampaignDataApi, IShopsControllerApi shopsControllerApi) {
        super(items);
        this.restCampaignDataApi = restCampaignDataApi;
        this.shopsControllerApi = shopsControllerApi;
    }

    @Override
    public Stream<CatalogItem> fetch(Query<CatalogItem, SerializablePredicate<CatalogItem>> query) {
        // The base class has already filtered, sorted and paged here, so lookups run only for the
        // visible rows, one remote call per item on every fetch.
        List<CatalogItem> items = super.fetch(query).collect(Collectors.toList());
        List<CatalogItem> resultItems = new ArrayList<>();
        if (loadProductFullInfo) {
            items.forEach(itemForUpdate -> {
                String name = "";
                double price = 0.0;
                // A fresh item is built from id, catalogId and code only, so the collection held
                // by the provider is never modified by enrichment.
                CatalogItem resultItem = CatalogItem.builder()
                        .id(itemForUpdate.getId())
                        .catalogId(itemForUpdate.getCatalogId())
                        .code(itemForUpdate.getCode())
                        .build();

                try {
                    ProductListItem item = restCampaignDataApi.getProduct(itemForUpdate.getCode(),
                            shopsControllerApi.getDefaultStoreCode(), SessionService.getUser());
                    if (item != null) {
                        name = item.getName();
                        // A price of "12.50" becomes 12.5, and an empty price keeps 0.0.
                        price = StringUtils.isNotEmpty(item.getPrice()) ? Double.parseDouble(item.getPrice()) : price;
                        log.debug("Product name '{}' with code '{}' and price '{}'", name, itemForUpdate.getCode(), price);
                    } else {
                        log.debug("Product with code '{}' not founded", itemForUpdate.getCode());
                    }
                } catch (ClientException e) {
                    log.warn("Error getting name for product", e);
                }
                if (StringUtils.isNotEmpty(name)) {
                    resultItem.setName(name);
                } else {
                    resultItem.setName("<Название неизвестно>");
                }
                resultItem.setPrice(price);
                resultItems.add(resultItem);
            });
        } else {
            resultItems.addAll(items);
        }
        return resultItems.stream();
    }

    /**
     * Takes effect on the next fetch, and rows already shown are not reloaded here.
     */
    public void setLoadProductFullInfo(boolean loadProductFullInfo) {
        this.loadProductFullInfo = loadProductFullInfo;
    }
}
