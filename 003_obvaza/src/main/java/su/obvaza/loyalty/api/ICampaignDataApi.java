/*
 * Contract of the cash server client. Except authorize, every method takes the LoyaltyUser that
 * authorize returns, as either its first or its last argument. It covers clients, cards, card
 * groups, organizations, certificate groups, products, discount groups and tags, cashes and shops.
 * Paged searches return SearchResult objects, and change history is queried within date bounds. It
 * also inherits the accessibility, compatibility and info checks.
 */
package su.obvaza.loyalty.api;

import java.time.LocalDate;
import java.util.AbstractMap.SimpleEntry;
import java.util.Collection;
import java.util.List;

import su.obvaza.loyalty.api.exceptions.ClientException;
import su.obvaza.loyalty.api.exceptions.ServerException;
import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.CampaignProductGroup;
import su.obvaza.loyalty.api.models.Cash;
import su.obvaza.loyalty.api.models.CertificateGroup;
import su.obvaza.loyalty.api.models.CertificateGroupSearchResult;
import su.obvaza.loyalty.api.models.LoyaltyUser;
import su.obvaza.loyalty.api.models.ProductListItem;
import su.obvaza.loyalty.api.models.ProductSearchResult;
import su.obvaza.loyalty.api.models.ShopGroupLabel;
import su.obvaza.loyalty.api.models.ShopLabel;
import su.obvaza.loyalty.api.models.SimpleCardGroup;
import su.obvaza.loyalty.api.models.cards.Card;
import su.obvaza.loyalty.api.models.cards.CardGroup;
import su.obvaza.loyalty.api.models.cards.CardGroupSearchResult;
import su.obvaza.loyalty.api.models.cards.Client;
import su.obvaza.loyalty.api.models.cards.ClientSearchResult;
import su.obvaza.loyalty.api.models.cards.HistoryChange;
import su.obvaza.loyalty.api.models.cards.Organization;
import su.obvaza.loyalty.api.models.cards.OrganizationSearchResult;

/**
 * Клиент кассового сервера.
 */
public interface ICampaignDataApi extends ServerAccessibilityChecker, ServerCompatibilityChecker, ServerInfoChecker {
    /**
     * The returned LoyaltyUser is the value the other methods take. This call fails with
     * ServerException or ClientException rather than ServiceLoyaltyException.
     */
    LoyaltyUser authorize(String login, String password) throws ServerException, ClientException;

    Client getClient(LoyaltyUser user, String id) throws ServiceLoyaltyException;

    /**
     * Page and size are boxed and so may be null. Each text filter has a Like flag beside it,
     * except organizationCode and birthday.
     */
    ClientSearchResult findClientByPage(LoyaltyUser user, String search, Integer page, Integer size,
                                        String lastName, Boolean lastNameLike, String name, Boolean nameLike,
                                        String patronymic, Boolean patronymicLike, String phoneNumber, Boolean phoneNumberLike,
                                        String organizationCode, String birthday, String codeWord, Boolean codeWordLike,
                                        String order, Boolean phoneOrNameContaining) throws ServiceLoyaltyException;

    String postClient(LoyaltyUser user, Client client) throws ServiceLoyaltyException;

    /**
     * Unlike postClient, which returns a String, this returns nothing.
     */
    void putClient(LoyaltyUser user, Client client) throws ServiceLoyaltyException;

    void deleteClient(LoyaltyUser user, String id) throws ServiceLoyaltyException;

    /**
     * Client change history, paged and sorted, narrowed by client id, field name and a from–to
     * date range.
     */
    List<HistoryChange> findHistoryChangeClient(LoyaltyUser user, String search, int page, int size, String sort,
                                                String clientId, String field, LocalDate from, LocalDate to)
            throws ServiceLoyaltyException;

    /**
     * The two card lookups below declare no checked exception, unlike getClient.
     */
    Card getCardByNumber(LoyaltyUser user, String number);

    List<Card> getShortCardsByCardNumbers(LoyaltyUser user, List<String> numbers);

    List<Card> getShortCardsByPhoneNumber(LoyaltyUser user, String phoneNumber);

    /**
     * Same shape as the client history query, keyed by card id instead.
     */
    List<HistoryChange> findHistoryChangeCard(LoyaltyUser user, String search, int page, int size, String sort,
                                              String cardId, String field, LocalDate from, LocalDate to)
            throws ServiceLoyaltyException;

    CardGroup getCardGroup(LoyaltyUser user, String id) throws ServiceLoyaltyException;

    /**
     * Declares ClientException as well as ServiceLoyaltyException, while getCardGroups declares
     * only ClientException.
     */
    SimpleCardGroup getSimpleCardGroup(LoyaltyUser user, String id) throws ServiceLoyaltyException, ClientException;

    List<SimpleCardGroup> getCardGroups(LoyaltyUser user) throws ClientException;

    /**
     * Page, size and nameLike are primitives here, so they cannot be null, unlike the boxed values
     * in findClientByPage.
     */
    CardGroupSearchResult findCardGroupByPage(LoyaltyUser user, String search, int page, int size, String name, boolean nameLike)
            throws ServiceLoyaltyException;

    void postCardGroup(LoyaltyUser user, CardGroup cardGroup) throws ServiceLoyaltyException;

    /**
     * Card groups are deleted by Integer id but fetched by String id.
     */
    void deleteCardGroup(LoyaltyUser user, Integer id) throws ServiceLoyaltyException;

    /**
     * Organizations are keyed by a string code for fetch and delete.
     */
    Organization getOrganization(LoyaltyUser user, String code) throws ServiceLoyaltyException;

    List<Organization> findAllOrganization(LoyaltyUser user) throws ServiceLoyaltyException;

    /**
     * Paged and sorted, with one name filter and its Like flag.
     */
    OrganizationSearchResult findOrganizationByPage(LoyaltyUser user, int page, int size, String sort, String name, boolean nameLike)
            throws ServiceLoyaltyException;

    /**
     * Returns the organization count as an int.
     */
    int getOrganizationsCount(LoyaltyUser user) throws ServiceLoyaltyException;

    void postOrganization(LoyaltyUser user, Organization organization) throws ServiceLoyaltyException;

    void deleteOrganization(LoyaltyUser user, String code) throws ServiceLoyaltyException;

    CertificateGroup getCertificateGroup(LoyaltyUser user, String code) throws ServiceLoyaltyException;

    /**
     * Filters by search text, name and code, with paging and sort.
     */
    CertificateGroupSearchResult findCertificateGroupByPage(LoyaltyUser user, String search, int page, int size, String sort,
                                                            String name, String code) throws ServiceLoyaltyException;

    /**
     * Lookup by a range string. It and the prefix lookup below declare no checked exceptions.
     */
    List<CertificateGroup> findCertificateGroupsByRange(LoyaltyUser user, String range);

    List<CertificateGroup> findCertificateGroupsByPrefix(LoyaltyUser user, String prefix);

    /**
     * Returns the certificate group count as an int.
     */
    int getCertificateGroupsCount(LoyaltyUser user) throws ServiceLoyaltyException;

    void postCertificateGroup(LoyaltyUser user, CertificateGroup certificateGroup) throws ServiceLoyaltyException;

    void deleteCertificateGroup(LoyaltyUser user, String code) throws ServiceLoyaltyException;

    /**
     * getProduct, getProductNamesByCodes and getProductGroups take a store code, put the user last
     * and fail with ClientException.
     */
    ProductListItem getProduct(String code, String storeCode, LoyaltyUser user) throws ClientException;

    /**
     * This product search puts the user first and throws ServiceLoyaltyException, unlike the other
     * product calls.
     */
    ProductSearchResult findProductByPage(LoyaltyUser user, String search, Integer page, Integer size,
                                          String code, Boolean nameLike, String name, Boolean codeLike)
            throws ServiceLoyaltyException;

    /**
     * Looks up product names for a collection of codes in one store.
     */
    Collection<ProductListItem> getProductNamesByCodes(Collection<String> codes, String storeCode, LoyaltyUser user)
            throws ClientException;

    /**
     * withChildren decides whether groups nested under parentId come back too.
     */
    List<CampaignProductGroup> getProductGroups(String parentId, String storeCode, boolean withChildren, LoyaltyUser user)
            throws ClientException;

    /**
     * Discount groups alone, as opposed to getDiscountGroupsWithTags below.
     */
    List<ShopGroupLabel> getDiscountGroups(LoyaltyUser user) throws ClientException;

    List<ShopGroupLabel> getDiscountGroupsWithTags(LoyaltyUser user) throws ClientException;

    /**
     * Discount tags are returned as ShopLabel items, while the groups are ShopGroupLabel.
     */
    List<ShopLabel> getDiscountTags(LoyaltyUser user) throws ClientException;

    /**
     * Fetches one cash by its terminal id.
     */
    Cash getCash(LoyaltyUser user, String terminalId) throws ServiceLoyaltyException;

    /**
     * @return код и название магазина
     */
    SimpleEntry<String, String> getShopInfo(LoyaltyUser user, String shopId) throws ServiceLoyaltyException;
}
