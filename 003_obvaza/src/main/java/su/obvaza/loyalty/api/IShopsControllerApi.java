/*
 * Shop directory lookups made on behalf of a LoyaltyUser: all shops, one shop by code, and shops
 * matched by group labels together with the default shop. getDefaultStoreCode needs no user. All
 * declared exceptions are unchecked.
 */
package su.obvaza.loyalty.api;

import java.util.Collection;

import su.obvaza.loyalty.api.exceptions.ClientException;
import su.obvaza.loyalty.api.exceptions.RestMethodCallException;
import su.obvaza.loyalty.api.models.LoyaltyUser;
import su.obvaza.loyalty.api.models.ShopGroupLabel;
import su.obvaza.loyalty.api.models.ShopInfo;

public interface IShopsControllerApi {
    String getDefaultStoreCode();

    Collection<ShopInfo> getShops(LoyaltyUser user) throws ClientException;

    ShopInfo getShopByCode(String code, LoyaltyUser user) throws RestMethodCallException;

    Collection<ShopInfo> getShopsByGroupLabelsWithDefaultShop(Collection<ShopGroupLabel> shopGroupLabels, LoyaltyUser user)
            throws RestMethodCallException;
}
