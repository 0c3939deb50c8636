package su.obvaza.stubs.cashserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import su.obvaza.loyalty.api.ICashesController;
import su.obvaza.loyalty.api.IShopsControllerApi;
import su.obvaza.loyalty.api.IValutsControllerApi;
import su.obvaza.loyalty.api.exceptions.RestMethodCallException;
import su.obvaza.loyalty.api.models.Cash;
import su.obvaza.loyalty.api.models.LoyaltyUser;
import su.obvaza.loyalty.api.models.ShopGroupLabel;
import su.obvaza.loyalty.api.models.ShopInfo;
import su.obvaza.loyalty.api.models.ShopLabel;
import su.obvaza.loyalty.api.models.Valut;

/**
 * Stand-in for the cash server's shop, cash desk and currency REST controllers ({@link IShopsControllerApi},
 * {@link ICashesController}, {@link IValutsControllerApi}): shops with their labels, the default shop, the cash desks
 * and the currencies of each shop, from the in-memory {@link CashServerState}. The network is not used.
 */
public class ShopsStandIn implements IShopsControllerApi, ICashesController, IValutsControllerApi {

    private final CashServerState state;

    public ShopsStandIn(CashServerState state) {
        this.state = state;
    }

    /**
     * @return id магазина по умолчанию
     */
    @Override
    public String getDefaultStoreCode() {
        return state.data.getDefaultShop();
    }

    @Override
    public Collection<ShopInfo> getShops(LoyaltyUser user) {
        return state.data.getShops().stream().map(CashServerData.Shop::toShopInfo).collect(Collectors.toList());
    }

    /**
     * @param code id или код магазина
     * @return магазин; null, если такого нет
     */
    @Override
    public ShopInfo getShopByCode(String code, LoyaltyUser user) {
        return state.data.getShops().stream()
                .filter(shop -> shop.getId().equals(code) || shop.getShopCode().equals(code))
                .map(CashServerData.Shop::toShopInfo).findFirst().orElse(null);
    }

    /**
     * Магазины, у которых в каждой группе с выбранными метками есть хотя бы одна из них (без выбранных меток - все),
     * и магазин по умолчанию; магазин по умолчанию - первым.
     */
    @Override
    public Collection<ShopInfo> getShopsByGroupLabelsWithDefaultShop(Collection<ShopGroupLabel> shopGroupLabels, LoyaltyUser user) {
        List<List<String>> required = new ArrayList<>();
        if (shopGroupLabels != null) {
            for (ShopGroupLabel group : shopGroupLabels) {
                if (group.getLabels() != null && !group.getLabels().isEmpty()) {
                    required.add(group.getLabels().stream().map(ShopLabel::getCode).collect(Collectors.toList()));
                }
            }
        }
        List<ShopInfo> shops = new ArrayList<>();
        for (CashServerData.Shop shop : state.data.getShops()) {
            boolean isDefault = shop.getId().equals(state.data.getDefaultShop());
            if (isDefault || required.stream().allMatch(codes -> codes.stream().anyMatch(shop.getLabels()::contains))) {
                shops.add(isDefault ? 0 : shops.size(), shop.toShopInfo());
            }
        }
        return shops;
    }

    @Override
    public List<Cash> getCashes(LoyaltyUser user) {
        return state.data.getCashes().stream().map(CashServerState::copy).collect(Collectors.toList());
    }

    /**
     * @return валюты магазина shopId
     */
    @Override
    public List<Valut> getValuts(String shopId, LoyaltyUser user) {
        CashServerData.Shop shop = state.shop(shopId);
        if (shop == null) {
            throw new RestMethodCallException("Магазин не найден: " + shopId);
        }
        return state.data.getValuts().stream()
                .filter(valut -> shop.getValuts().stream().anyMatch(code -> Objects.equals(code, valut.getCode())))
                .map(CashServerState::copy).collect(Collectors.toList());
    }
}
