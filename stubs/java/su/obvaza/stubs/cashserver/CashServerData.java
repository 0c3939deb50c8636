package su.obvaza.stubs.cashserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

import su.obvaza.loyalty.api.models.CampaignProductGroup;
import su.obvaza.loyalty.api.models.Cash;
import su.obvaza.loyalty.api.models.CertificateGroup;
import su.obvaza.loyalty.api.models.LoyaltyUserRole;
import su.obvaza.loyalty.api.models.RightsSection;
import su.obvaza.loyalty.api.models.ServerInfo;
import su.obvaza.loyalty.api.models.ShopGroupLabel;
import su.obvaza.loyalty.api.models.ShopInfo;
import su.obvaza.loyalty.api.models.Valut;
import su.obvaza.loyalty.api.models.cards.Card;
import su.obvaza.loyalty.api.models.cards.CardGroup;
import su.obvaza.loyalty.api.models.cards.Client;
import su.obvaza.loyalty.api.models.cards.Organization;
import su.obvaza.loyalty.api.models.cards.Verification;

/**
 * Stand-in for the cash server's database: the shape of its data file {@code cash-server.json}
 * (users with passwords and rights, shops with their labels and currencies, products with prices per shop,
 * cards, clients, groups and the rest). Read once at start by {@link CashServerState}.
 */
@Data
public class CashServerData {

    private ServerInfo serverInfo;
    /** роли работы с акциями и рассылками по имени */
    private Map<String, LoyaltyUserRole> roles = new HashMap<>();
    private List<User> users = new ArrayList<>();
    /** id магазина по умолчанию */
    private String defaultShop;
    private List<Shop> shops = new ArrayList<>();
    private List<ShopGroupLabel> labelGroups = new ArrayList<>();
    private List<Cash> cashes = new ArrayList<>();
    private List<Valut> valuts = new ArrayList<>();
    private List<CampaignProductGroup> productGroups = new ArrayList<>();
    private List<Product> products = new ArrayList<>();
    private List<Verification> verifications = new ArrayList<>();
    private List<CardGroup> cardGroups = new ArrayList<>();
    private List<Card> cards = new ArrayList<>();
    private List<Client> clients = new ArrayList<>();
    private List<Organization> organizations = new ArrayList<>();
    private List<CertificateGroup> certificateGroups = new ArrayList<>();
    /** id каталогов, выгруженных на кассовый сервер */
    private List<Integer> catalogIds = new ArrayList<>();

    /**
     * Учётная запись пользователя кассового сервера.
     */
    @Data
    public static class User {
        private String uid;
        private String login;
        private String password;
        private List<RightsSection> sections = new ArrayList<>();
        /** имена ролей из {@link CashServerData#getRoles()} */
        private List<String> roles = new ArrayList<>();
        private List<String> permissionRoles = new ArrayList<>();
    }

    /**
     * Магазин: коды его меток и валют.
     */
    @Data
    public static class Shop {
        private String id;
        private String shopCode;
        private String title;
        private List<String> labels = new ArrayList<>();
        private List<Integer> valuts = new ArrayList<>();

        public ShopInfo toShopInfo() {
            ShopInfo shop = new ShopInfo();
            shop.setId(id);
            shop.setShopCode(shopCode);
            shop.setTitle(title);
            return shop;
        }
    }

    /**
     * Товар: код группы и цены по id магазинов (товар продаётся в магазинах, где у него есть цена).
     */
    @Data
    public static class Product {
        private String code;
        private String name;
        private String group;
        private Map<String, String> prices = new HashMap<>();

        public boolean isSoldIn(String shopId) {
            return shopId == null || prices.containsKey(shopId);
        }
    }
}
