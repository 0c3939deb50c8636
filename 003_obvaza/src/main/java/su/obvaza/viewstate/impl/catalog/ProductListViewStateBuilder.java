/*
 * Session-scoped Spring component that specialises the inherited catalog view-state builder for
 * product lists, whose items carry only a code and a name. It hides the price field, converts
 * between stored CatalogItem records and ProductListItem rows, and reports PRODUCT_LIST as both
 * its form entity and its slide-panel location.
 */
package su.obvaza.viewstate.impl.catalog;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.ILoyaltyGenerateIdApi;
import su.obvaza.loyalty.api.IShopsControllerApi;
import su.obvaza.loyalty.api.models.ProductListItem;
import su.obvaza.loyalty.api.models.catalogs.CatalogItem;
import su.obvaza.viewstate.impl.ModeForm;
import su.obvaza.viewstate.impl.SlidePanelService;
import su.obvaza.viewstate.impl.longresuest.LongRequestService;

/**
 * With the session scope, each web session gets its own instance; ScopedProxyMode.NO means no
 * scoped proxy is generated around it.
 */
@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
public class ProductListViewStateBuilder extends AbstractCatalogViewStateBuilder {

    @Autowired
    public ProductListViewStateBuilder(ICampaignDataApi restCampaignDataApi,
                                       IShopsControllerApi shopsControllerApi,
                                       SlidePanelService slidePanelService,
                                       ILoyaltyGenerateIdApi generateIdApi,
                                       LongRequestService longRequestService) {

        super(restCampaignDataApi, shopsControllerApi, slidePanelService, generateIdApi, longRequestService);
    }

    @Override
    protected void afterCreate() {
        // The price control is both disabled and hidden because product list items hold no price;
        // neither conversion below copies one.
        priceText.setEnabled(false);
        priceText.setVisible(false);
    }

    @Override
    protected List<CatalogItem> getSaveItems(String catalogId) {
        // Each value of allItems becomes one CatalogItem stamped with the given catalogId; map
        // keys are ignored, and an empty map yields an empty list.
        return allItems.values().stream()
                .map(pli -> CatalogItem.builder()
                        .code(pli.getCode())
                        .name(pli.getName())
                        .catalogId(catalogId)
                        .build())
                .collect(Collectors.toList());
    }

    @Override
    protected ProductListItem convert(CatalogItem catalogItem) {
        // This is the inverse of getSaveItems, but it keeps only name and code, so catalogId is
        // not carried into the row.
        return ProductListItem.builder()
                .name(catalogItem.getName())
                .code(catalogItem.getCode())
                .build();
    }

    @Override
    protected ModeForm.Entity getFormEntity() {
        return ModeForm.Entity.PRODUCT_LIST;
    }

    @Override
    protected SlidePanelService.Location getCurrentLocation() {
        return SlidePanelService.Location.PRODUCT_LIST;
    }
}
