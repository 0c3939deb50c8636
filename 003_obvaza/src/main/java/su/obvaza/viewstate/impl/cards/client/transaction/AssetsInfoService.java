/*
 * Resolves display values for a bonus asset record: shop and cash register details derived from
 * its terminal id, shift, check and operation numbers cut out of its session id, and the name of
 * the campaign it was accepted under. Shop lookups for terminals other than the configured default
 * go through a per-session cache. The cache calls the campaign data API twice, first for the cash
 * register and then for its parent shop, and keeps each result for one minute after it is written.
 * Service errors become title-only placeholder entries, so callers get null for the other shop
 * fields instead of an exception.
 */
package su.obvaza.viewstate.impl.cards.client.transaction;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.AbstractMap;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;
import org.springframework.web.context.WebApplicationContext;

import su.obvaza.loyalty.api.IBonusCampaignMongoBaseApi;
import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.IPropertiesApi;
import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.Campaign;
import su.obvaza.loyalty.api.models.Cash;
import su.obvaza.loyalty.api.models.cards.bonuses.AssetExtended;
import su.obvaza.viewstate.impl.SessionService;

/**
 * Service to get information about shop hierarchy for an asset extended
 */
@Service
@Scope(scopeName = WebApplicationContext.SCOPE_SESSION, proxyMode = ScopedProxyMode.NO)
public class AssetsInfoService {

    /**
     * Terminal id read once from the properties API at construction; assets from this terminal
     * skip the remote lookup.
     */
    private final String lmDefaultTerminal;
    @Autowired
    private ICampaignDataApi restCampaignDataApi;
    @Autowired
    private IBonusCampaignMongoBaseApi bonusCampaignMongoApi;
    /**
     * Built during construction, before field injection; this works because the loader reads
     * restCampaignDataApi only when a load runs, after injection is done. Entries, placeholders
     * included, expire one minute after being stored.
     */
    private final LoadingCache<String, ShopInformationCached> shopInformationCache =
            CacheBuilder.newBuilder()
                    .expireAfterWrite(1, TimeUnit.MINUTES)
                    .build(getCacheLoader());

    @Autowired
    public AssetsInfoService(IPropertiesApi propertiesApi) {
        this.lmDefaultTerminal = propertiesApi.getProperties("terminal.id").get("terminal.id");
    }

    public String getShopTitle(AssetExtended assetExtended) {
        return getShopInformation(assetExtended).getShopTitle();
    }

    public String getShopCode(AssetExtended assetExtended) {
        return getShopInformation(assetExtended).getShopCode();
    }

    public String getShopId(AssetExtended assetExtended) {
        return getShopInformation(assetExtended).getShopId();
    }

    public String getCashId(AssetExtended assetExtended) {
        return getShopInformation(assetExtended).getCashId();
    }

    public String getCashTitle(AssetExtended assetExtended) {
        return getShopInformation(assetExtended).getCashTitle();
    }

    /**
     * Shift, check and operation numbers are positions 1, 2 and 3 of the dotted segment inside the
     * session id; see getValueFromSession.
     */
    public String getShiftNum(AssetExtended assetExtended) {
        return getValueFromSession(assetExtended, 1);
    }

    public String getCheckNum(AssetExtended assetExtended) {
        return getValueFromSession(assetExtended, 2);
    }

    public String getOperationId(AssetExtended assetExtended) {
        return getValueFromSession(assetExtended, 3);
    }

    /**
     * Returns an empty string, not null, when the asset has no accept id or no campaign is found
     * for it.
     */
    public String getCampaignName(AssetExtended assetExtended) {
        if (assetExtended.getAcceptId() != null) {
            Campaign campaign = bonusCampaignMongoApi.getCampaign(assetExtended.getAcceptId());
            if (campaign != null) {
                return campaign.getName();
            }
        }
        return "";
    }

    private ShopInformationCached getShopInformation(AssetExtended assetExtended) {
        final String terminalId = assetExtended.getTerminalId();
        // Assets from the default terminal get a fresh title-only entry on every call and never
        // reach the cache or the API, so their shop code, shop id and cash fields are null.
        if (lmDefaultTerminal.equals(terminalId)) {
            return new ShopInformationCached("Obvaza Loyalty Manager");
        } else {
            return (ShopInformationCached) shopInformationCache.getUnchecked(terminalId);
        }
    }

    /**
     * Returns null unless the session id has exactly four $-separated parts and the second has
     * exactly five dot-separated parts. Example: "a$s0.s1.s2.s3.s4$c$d" gives second part
     * "s0.s1.s2.s3.s4", and index 2 returns "s2". Because String.split drops trailing empty
     * strings, "a$b$c$" yields three parts and returns null. Both separators are escaped since
     * split takes a regular expression.
     */
    private static String getValueFromSession(AssetExtended assetExtended, int index) {
        if (assetExtended.getSessionId() != null) {
            String[] strings = assetExtended.getSessionId().split("\\$");
            if (strings.length == 4) {
                strings = strings[1].split("\\.");
                if (strings.length == 5) {
                    return strings[index];
                }
            }
        }
        return null;
    }

    private CacheLoader<String, ShopInformationCached> getCacheLoader() {
        return new CacheLoader<String, ShopInformationCached>() {
            @Override
            public ShopInformationCached load(String terminalId) {
                try {
                    // cash
                    final Cash cash = restCampaignDataApi.getCash(SessionService.getUser(), terminalId);
                    // A missing cash register, or one without a parent shop, gives a title-only
                    // placeholder, and that placeholder is cached like a real result.
                    if (cash == null || StringUtils.isEmpty(cash.getParentShop())) {
                        return new ShopInformationCached("Неизвестно");
                    }
                    final String shopId = cash.getParentShop();
                    // shop
                    final AbstractMap.SimpleEntry<String, String> shopEntry = restCampaignDataApi.getShopInfo(SessionService.getUser(), shopId);
                    return new ShopInformationCached(shopId, shopEntry.getKey(), shopEntry.getValue(), cash.getId(), cash.getTitle());
                } catch (ServiceLoyaltyException e) {
                    return new ShopInformationCached("Ошибка получения данных");
                }
            }
        };
    }

    /**
     * Immutable holder; the one-argument constructor leaves every field except the title null.
     */
    private static class ShopInformationCached {
        private final String shopId;
        private final String shopCode;
        private final String shopTitle;
        private final String cashId;
        private final String cashTitle;

        public ShopInformationCached(String shopTitle) {
            this.shopId = null;
            this.shopCode = null;
            this.shopTitle = shopTitle;
            this.cashId = null;
            this.cashTitle = null;
        }

        public String getShopId() {
            return shopId;
        }

        public String getShopCode() {
            return shopCode;
        }

        public String getShopTitle() {
            return shopTitle;
        }

        public String getCashId() {
            return cashId;
        }

        public String getCashTitle() {
            return cashTitle;
        }

        public ShopInformationCached(String shopId, String shopCode, String shopTitle, String cashId, String cashTitle) {
            this.shopId = shopId;
            this.shopCode = shopCode;
            this.shopTitle = shopTitle;
            this.cashId = cashId;
            this.cashTitle = cashTitle;
        }
    }

}
