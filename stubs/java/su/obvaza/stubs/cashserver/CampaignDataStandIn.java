package su.obvaza.stubs.cashserver;

import static su.obvaza.stubs.cashserver.CashServerState.copy;
import static su.obvaza.stubs.cashserver.CashServerState.matches;
import static su.obvaza.stubs.cashserver.CashServerState.page;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.CampaignProductGroup;
import su.obvaza.loyalty.api.models.Cash;
import su.obvaza.loyalty.api.models.CertificateGroup;
import su.obvaza.loyalty.api.models.CertificateGroupSearchResult;
import su.obvaza.loyalty.api.models.LoyaltyUser;
import su.obvaza.loyalty.api.models.ProductListItem;
import su.obvaza.loyalty.api.models.ProductSearchResult;
import su.obvaza.loyalty.api.models.ServerInfo;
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
 * Stand-in for the cash server's REST API ({@link ICampaignDataApi}): authorization of the program's users with their
 * rights, clients and their history of changes, cards by number or phone, card groups, organizations, certificate
 * groups, products with prices per shop, product groups, shop label groups, cash desks and shops. Answers are
 * computed from the in-memory {@link CashServerState}; the network is not used. Unused query parts of the REST API
 * ({@code search}, {@code sort}) are ignored.
 */
public class CampaignDataStandIn implements ICampaignDataApi {
    private static final Logger log = LoggerFactory.getLogger(CampaignDataStandIn.class);

    private final CashServerState state;

    public CampaignDataStandIn(CashServerState state) {
        this.state = state;
    }

    @Override
    public boolean isAccessServer() {
        return true;
    }

    @Override
    public boolean isCompatibility() {
        return true;
    }

    @Override
    public ServerInfo getServerInfo() {
        return copy(state.data.getServerInfo());
    }

    /**
     * @return пользователь с его правами; null, если нет такого пользователя или пароль не тот
     */
    @Override
    public LoyaltyUser authorize(String login, String password) {
        CashServerData.User account = state.data.getUsers().stream()
                .filter(u -> u.getLogin().equals(login)).findFirst().orElse(null);
        if (account == null || !account.getPassword().equals(password)) {
            log.info("Cash server stand-in: authorization refused for '{}'", login);
            return null;
        }
        LoyaltyUser user = new LoyaltyUser();
        user.setUid(account.getUid());
        user.setUserName(account.getLogin());
        user.setPassword(password);
        account.getRoles().forEach(role -> user.getRoles().add(copy(state.data.getRoles().get(role))));
        user.getPermissionRoles().addAll(account.getPermissionRoles());
        user.getRightsSectionsUser().addAll(account.getSections());
        return user;
    }

    // ----- клиенты

    @Override
    public Client getClient(LoyaltyUser user, String id) {
        return copy(state.client(id));
    }

    @Override
    public ClientSearchResult findClientByPage(LoyaltyUser user, String search, Integer page, Integer size,
                                               String lastName, Boolean lastNameLike, String name, Boolean nameLike,
                                               String patronymic, Boolean patronymicLike, String phoneNumber, Boolean phoneNumberLike,
                                               String organizationCode, String birthday, String codeWord, Boolean codeWordLike,
                                               String order, Boolean phoneOrNameContaining) {
        SimpleDateFormat birthdayFormat = new SimpleDateFormat("yyyyMMdd");
        Stream<Client> found = state.clients.stream()
                .filter(c -> matches(c.getLastname(), lastName, lastNameLike, true))
                .filter(c -> matches(c.getPatronymic(), patronymic, patronymicLike, true))
                .filter(c -> matches(c.getCodeword(), codeWord, codeWordLike, true))
                .filter(c -> StringUtils.isEmpty(organizationCode) || organizationCode.equals(c.getOrganizationCode()))
                .filter(c -> StringUtils.isEmpty(birthday)
                        || c.getBirthday() != null && birthday.equals(birthdayFormat.format(c.getBirthday())));
        if (Boolean.TRUE.equals(phoneOrNameContaining)) {
            // строка поиска ищется в ФИО или в телефоне
            found = found.filter(c -> StringUtils.isEmpty(name) && StringUtils.isEmpty(phoneNumber)
                    || StringUtils.isNotEmpty(name) && StringUtils.containsIgnoreCase(fio(c), name)
                    || StringUtils.isNotEmpty(phoneNumber) && StringUtils.contains(c.getPhonenumber(), phoneNumber));
        } else {
            found = found.filter(c -> matches(c.getName(), name, nameLike, true))
                    .filter(c -> matches(c.getPhonenumber(), phoneNumber, phoneNumberLike, true));
        }
        if ("ASC".equals(order) || "DESC".equals(order)) {
            Comparator<Client> byName = Comparator.comparing(Client::getName, Comparator.nullsFirst(String::compareToIgnoreCase));
            found = found.sorted("ASC".equals(order) ? byName : byName.reversed());
        }
        List<Client> all = found.collect(Collectors.toList());
        ClientSearchResult result = new ClientSearchResult();
        result.setTotalElements(all.size());
        page(all, page, size).forEach(c -> result.getContent().add(copy(c)));
        return result;
    }

    private static String fio(Client client) {
        return Stream.of(client.getLastname(), client.getName(), client.getPatronymic())
                .filter(StringUtils::isNotEmpty).collect(Collectors.joining(" "));
    }

    /**
     * Создаёт клиента (или обновляет, если клиент с его id есть).
     *
     * @return id клиента
     */
    @Override
    public String postClient(LoyaltyUser user, Client client) {
        synchronized (state) {
            checkUserId(client);
            Client old = state.client(client.getIdclient());
            Client stored = copy(client);
            if (old != null) {
                CashServerState.replace(state.clients, old, stored);
            } else {
                if (stored.getIdclient() == null) {
                    stored.setIdclient(CashServerState.nextId(state.clients.stream().map(Client::getIdclient)));
                }
                state.clients.add(stored);
            }
            state.recordHistory(state.clientHistory, stored.getIdclient(), old, stored, user);
            return stored.getIdclient();
        }
    }

    @Override
    public void putClient(LoyaltyUser user, Client client) {
        synchronized (state) {
            Client old = state.client(client.getIdclient());
            if (old == null) {
                throw new ServiceLoyaltyException("Клиент не найден: " + client.getIdclient());
            }
            checkUserId(client);
            Client stored = copy(client);
            CashServerState.replace(state.clients, old, stored);
            state.recordHistory(state.clientHistory, stored.getIdclient(), old, stored, user);
        }
    }

    private void checkUserId(Client client) {
        if (StringUtils.isNotEmpty(client.getUserid()) && state.clients.stream()
                .anyMatch(c -> client.getUserid().equals(c.getUserid()) && !Objects.equals(c.getIdclient(), client.getIdclient()))) {
            throw new ServiceLoyaltyException("Клиент с идентификатором " + client.getUserid() + " уже существует");
        }
    }

    /**
     * Удаляет клиента; его карты остаются без владельца.
     */
    @Override
    public void deleteClient(LoyaltyUser user, String id) {
        synchronized (state) {
            Client old = state.client(id);
            if (old == null) {
                throw new ServiceLoyaltyException("Клиент не найден: " + id);
            }
            for (Card card : state.cards) {
                if (id.equals(card.getIdclient())) {
                    Card unlinked = copy(card);
                    unlinked.setIdclient(null);
                    CashServerState.replace(state.cards, card, unlinked);
                    state.recordHistory(state.cardHistory, card.getIdcard(), card, unlinked, user);
                }
            }
            CashServerState.remove(state.clients, old);
            state.recordHistory(state.clientHistory, id, old, null, user);
        }
    }

    @Override
    public List<HistoryChange> findHistoryChangeClient(LoyaltyUser user, String search, int page, int size, String sort,
                                                       String clientId, String field, LocalDate from, LocalDate to) {
        return state.findHistory(state.clientHistory, clientId, field, from, to, page, size);
    }

    // ----- карты

    @Override
    public Card getCardByNumber(LoyaltyUser user, String number) {
        return state.cardWithGroup(state.cardByNumber(number));
    }

    @Override
    public List<Card> getShortCardsByCardNumbers(LoyaltyUser user, List<String> numbers) {
        return numbers.stream().map(state::cardByNumber).filter(Objects::nonNull)
                .map(this::shortCard).collect(Collectors.toList());
    }

    /**
     * Карты клиентов с этим номером телефона (сравниваются только цифры).
     */
    @Override
    public List<Card> getShortCardsByPhoneNumber(LoyaltyUser user, String phoneNumber) {
        String digits = StringUtils.getDigits(phoneNumber);
        Set<String> clientIds = state.clients.stream()
                .filter(c -> StringUtils.isNotEmpty(digits) && digits.equals(StringUtils.getDigits(c.getPhonenumber())))
                .map(Client::getIdclient).collect(Collectors.toSet());
        return state.cards.stream().filter(card -> clientIds.contains(card.getIdclient()))
                .map(this::shortCard).collect(Collectors.toList());
    }

    /**
     * Карта с данными её владельца.
     */
    private Card shortCard(Card stored) {
        Card card = copy(stored);
        card.setClient(copy(state.client(card.getIdclient())));
        return card;
    }

    @Override
    public List<HistoryChange> findHistoryChangeCard(LoyaltyUser user, String search, int page, int size, String sort,
                                                     String cardId, String field, LocalDate from, LocalDate to) {
        return state.findHistory(state.cardHistory, cardId, field, from, to, page, size);
    }

    // ----- группы карт

    @Override
    public CardGroup getCardGroup(LoyaltyUser user, String id) {
        return copy(state.cardGroup(toInteger(id)));
    }

    @Override
    public SimpleCardGroup getSimpleCardGroup(LoyaltyUser user, String id) {
        CardGroup group = state.cardGroup(toInteger(id));
        return group == null ? null : simple(group);
    }

    @Override
    public List<SimpleCardGroup> getCardGroups(LoyaltyUser user) {
        return state.cardGroups.stream().map(CampaignDataStandIn::simple).collect(Collectors.toList());
    }

    private static SimpleCardGroup simple(CardGroup group) {
        SimpleCardGroup simple = new SimpleCardGroup();
        simple.setIdcardgroup(group.getIdcardgroup());
        simple.setName(group.getName());
        simple.setText(group.getText());
        return simple;
    }

    private static Integer toInteger(String id) {
        return id != null && id.matches("-?\\d{1,9}") ? Integer.valueOf(id) : null;
    }

    @Override
    public CardGroupSearchResult findCardGroupByPage(LoyaltyUser user, String search, int page, int size, String name, boolean nameLike) {
        List<CardGroup> found = state.cardGroups.stream()
                .filter(group -> matches(group.getName(), name, nameLike, false)).collect(Collectors.toList());
        CardGroupSearchResult result = new CardGroupSearchResult();
        result.setTotalPages(CashServerState.totalPages(found.size(), size));
        page(found, page, size).forEach(group -> result.getContent().add(copy(group)));
        return result;
    }

    /**
     * Создаёт группу карт (без id - со следующим свободным) или заменяет группу с тем же id.
     */
    @Override
    public void postCardGroup(LoyaltyUser user, CardGroup cardGroup) {
        synchronized (state) {
            CardGroup stored = copy(cardGroup);
            if (stored.getIdcardgroup() == null) {
                stored.setIdcardgroup(state.cardGroups.stream().mapToInt(CardGroup::getIdcardgroup).max().orElse(0) + 1);
            }
            if (stored.getCardGroupVerifications() != null) {
                stored.getCardGroupVerifications().forEach(v -> v.getPk().setIdCardGroup(stored.getIdcardgroup()));
            }
            CardGroup old = state.cardGroup(stored.getIdcardgroup());
            if (old != null) {
                CashServerState.replace(state.cardGroups, old, stored);
            } else {
                state.cardGroups.add(stored);
            }
        }
    }

    /**
     * Удаляет группу карт; группу, в которой есть карты, удалить нельзя.
     */
    @Override
    public void deleteCardGroup(LoyaltyUser user, Integer id) {
        synchronized (state) {
            CardGroup old = state.cardGroup(id);
            if (old == null) {
                throw new ServiceLoyaltyException("Группа карт не найдена: " + id);
            }
            if (state.cards.stream().anyMatch(card -> id.equals(card.getIdcardgroup()))) {
                throw new ServiceLoyaltyException("В группе карт " + id + " есть карты");
            }
            CashServerState.remove(state.cardGroups, old);
        }
    }

    // ----- организации

    @Override
    public Organization getOrganization(LoyaltyUser user, String code) {
        return copy(state.organization(code));
    }

    @Override
    public List<Organization> findAllOrganization(LoyaltyUser user) {
        return state.organizations.stream().map(CashServerState::copy).collect(Collectors.toList());
    }

    @Override
    public OrganizationSearchResult findOrganizationByPage(LoyaltyUser user, int page, int size, String sort, String name, boolean nameLike) {
        List<Organization> found = state.organizations.stream()
                .filter(org -> matches(org.getName(), name, nameLike, false)).collect(Collectors.toList());
        OrganizationSearchResult result = new OrganizationSearchResult();
        result.setTotalElements(found.size());
        page(found, page, size).forEach(org -> result.getContent().add(copy(org)));
        return result;
    }

    @Override
    public int getOrganizationsCount(LoyaltyUser user) {
        return state.organizations.size();
    }

    /**
     * Создаёт организацию (без кода - со следующим свободным) или заменяет организацию с тем же кодом.
     */
    @Override
    public void postOrganization(LoyaltyUser user, Organization organization) {
        synchronized (state) {
            Organization stored = copy(organization);
            if (StringUtils.isEmpty(stored.getCode())) {
                stored.setCode(CashServerState.nextId(state.organizations.stream().map(Organization::getCode)));
            }
            Organization old = state.organization(stored.getCode());
            if (old != null) {
                CashServerState.replace(state.organizations, old, stored);
            } else {
                state.organizations.add(stored);
            }
        }
    }

    /**
     * Удаляет организацию; её клиенты остаются без организации.
     */
    @Override
    public void deleteOrganization(LoyaltyUser user, String code) {
        synchronized (state) {
            Organization old = state.organization(code);
            if (old == null) {
                throw new ServiceLoyaltyException("Организация не найдена: " + code);
            }
            for (Client client : state.clients) {
                if (code.equals(client.getOrganizationCode())) {
                    Client unlinked = copy(client);
                    unlinked.setOrganizationCode(null);
                    CashServerState.replace(state.clients, client, unlinked);
                    state.recordHistory(state.clientHistory, client.getIdclient(), client, unlinked, user);
                }
            }
            CashServerState.remove(state.organizations, old);
        }
    }

    // ----- группы сертификатов

    @Override
    public CertificateGroup getCertificateGroup(LoyaltyUser user, String code) {
        return copy(state.certificateGroup(code));
    }

    /**
     * Группы, в названии или коде которых есть заданная строка (если заданы обе - в любом из них).
     */
    @Override
    public CertificateGroupSearchResult findCertificateGroupByPage(LoyaltyUser user, String search, int page, int size, String sort,
                                                                   String name, String code) {
        List<CertificateGroup> found = state.certificateGroups.stream()
                .filter(group -> StringUtils.isEmpty(name) && StringUtils.isEmpty(code)
                        || StringUtils.isNotEmpty(name) && StringUtils.containsIgnoreCase(group.getName(), name)
                        || StringUtils.isNotEmpty(code) && StringUtils.containsIgnoreCase(group.getCode(), code))
                .collect(Collectors.toList());
        CertificateGroupSearchResult result = new CertificateGroupSearchResult();
        result.setTotalElements(found.size());
        page(found, page, size).forEach(group -> result.getContent().add(copy(group)));
        return result;
    }

    /**
     * @param range номер сертификата (цифры)
     * @return группы, в диапазон номеров которых он попадает
     */
    @Override
    public List<CertificateGroup> findCertificateGroupsByRange(LoyaltyUser user, String range) {
        if (range == null || !range.matches("\\d+")) {
            return new ArrayList<>();
        }
        BigDecimal number = new BigDecimal(range);
        return state.certificateGroups.stream()
                .filter(group -> group.getRangefrom() != null && group.getRangeto() != null
                        && group.getRangefrom().compareTo(number) <= 0 && number.compareTo(group.getRangeto()) <= 0)
                .map(CashServerState::copy).collect(Collectors.toList());
    }

    @Override
    public List<CertificateGroup> findCertificateGroupsByPrefix(LoyaltyUser user, String prefix) {
        return state.certificateGroups.stream()
                .filter(group -> group.getPrefix() != null && group.getPrefix().equals(prefix))
                .map(CashServerState::copy).collect(Collectors.toList());
    }

    @Override
    public int getCertificateGroupsCount(LoyaltyUser user) {
        return state.certificateGroups.size();
    }

    /**
     * Создаёт группу сертификатов или заменяет группу с тем же кодом.
     */
    @Override
    public void postCertificateGroup(LoyaltyUser user, CertificateGroup certificateGroup) {
        synchronized (state) {
            CertificateGroup stored = copy(certificateGroup);
            CertificateGroup old = state.certificateGroup(stored.getCode());
            if (old != null) {
                CashServerState.replace(state.certificateGroups, old, stored);
            } else {
                state.certificateGroups.add(stored);
            }
        }
    }

    @Override
    public void deleteCertificateGroup(LoyaltyUser user, String code) {
        synchronized (state) {
            CertificateGroup old = state.certificateGroup(code);
            if (old == null) {
                throw new ServiceLoyaltyException("Группа сертификатов не найдена: " + code);
            }
            CashServerState.remove(state.certificateGroups, old);
        }
    }

    // ----- товары

    /**
     * @return товар с ценой в магазине storeCode (id магазина); null, если товар там не продаётся
     */
    @Override
    public ProductListItem getProduct(String code, String storeCode, LoyaltyUser user) {
        return state.data.getProducts().stream()
                .filter(product -> product.getCode().equals(code) && product.isSoldIn(storeCode))
                .map(product -> item(product, storeCode)).findFirst().orElse(null);
    }

    /**
     * Товары по коду и названию (если заданы оба - по любому из них), с ценой в магазине по умолчанию.
     */
    @Override
    public ProductSearchResult findProductByPage(LoyaltyUser user, String search, Integer page, Integer size,
                                                 String code, Boolean nameLike, String name, Boolean codeLike) {
        boolean byCode = StringUtils.isNotEmpty(code);
        boolean byName = StringUtils.isNotEmpty(name);
        List<CashServerData.Product> found = state.data.getProducts().stream()
                .filter(product -> !byCode && !byName
                        || byCode && matches(product.getCode(), code, codeLike, true)
                        || byName && matches(product.getName(), name, nameLike, true))
                .collect(Collectors.toList());
        ProductSearchResult result = new ProductSearchResult();
        result.setTotalElements(found.size());
        page(found, page, size).forEach(product -> result.getContent().add(item(product, state.data.getDefaultShop())));
        return result;
    }

    /**
     * @return товары с этими кодами, продающиеся в магазине storeCode (id магазина), с названием и ценой
     */
    @Override
    public Collection<ProductListItem> getProductNamesByCodes(Collection<String> codes, String storeCode, LoyaltyUser user) {
        return state.data.getProducts().stream()
                .filter(product -> codes.contains(product.getCode()) && product.isSoldIn(storeCode))
                .map(product -> item(product, storeCode)).collect(Collectors.toList());
    }

    private static ProductListItem item(CashServerData.Product product, String shopId) {
        return ProductListItem.builder()
                .code(product.getCode())
                .name(product.getName())
                .price(product.getPrices().get(shopId))
                .build();
    }

    /**
     * Группы товаров магазина storeCode (группы его товаров с их родителями): без parentId - все, иначе - дочерние
     * группы parentId (с withChildren - и их потомки).
     */
    @Override
    public List<CampaignProductGroup> getProductGroups(String parentId, String storeCode, boolean withChildren, LoyaltyUser user) {
        Set<String> inShop = new HashSet<>();
        state.data.getProducts().stream().filter(product -> product.isSoldIn(storeCode))
                .forEach(product -> addWithParents(product.getGroup(), inShop));
        List<CampaignProductGroup> groups = state.data.getProductGroups().stream()
                .filter(group -> inShop.contains(group.getCode())).collect(Collectors.toList());
        if (parentId != null) {
            Set<String> parents = new HashSet<>();
            parents.add(parentId);
            List<CampaignProductGroup> children = new ArrayList<>();
            int found;
            do {
                found = children.size();
                for (CampaignProductGroup group : groups) {
                    if (parents.contains(group.getParentCode()) && !children.contains(group)) {
                        children.add(group);
                        if (withChildren) {
                            parents.add(group.getCode());
                        }
                    }
                }
            } while (withChildren && children.size() > found);
            groups = children;
        }
        return groups.stream().map(CashServerState::copy).collect(Collectors.toList());
    }

    private void addWithParents(String code, Set<String> codes) {
        while (code != null && codes.add(code)) {
            String current = code;
            CampaignProductGroup group = state.data.getProductGroups().stream()
                    .filter(g -> g.getCode().equals(current)).findFirst().orElse(null);
            code = group == null ? null : group.getParentCode();
        }
    }

    // ----- метки магазинов

    /**
     * @return группы меток без меток
     */
    @Override
    public List<ShopGroupLabel> getDiscountGroups(LoyaltyUser user) {
        return state.data.getLabelGroups().stream()
                .map(group -> new ShopGroupLabel(group.getId(), group.getName(), group.getClusterId()))
                .collect(Collectors.toList());
    }

    @Override
    public List<ShopGroupLabel> getDiscountGroupsWithTags(LoyaltyUser user) {
        return state.data.getLabelGroups().stream().map(CashServerState::copy).collect(Collectors.toList());
    }

    /**
     * @return все метки; у каждой - её группа (без меток)
     */
    @Override
    public List<ShopLabel> getDiscountTags(LoyaltyUser user) {
        List<ShopLabel> labels = new ArrayList<>();
        for (ShopGroupLabel group : state.data.getLabelGroups()) {
            for (ShopLabel label : group.getLabels()) {
                ShopLabel tag = new ShopLabel(label.getCode(), label.getName());
                tag.setShopGroupLabel(new ShopGroupLabel(group.getId(), group.getName(), group.getClusterId()));
                labels.add(tag);
            }
        }
        return labels;
    }

    // ----- кассы и магазины

    @Override
    public Cash getCash(LoyaltyUser user, String terminalId) {
        return copy(state.cash(terminalId));
    }

    @Override
    public SimpleEntry<String, String> getShopInfo(LoyaltyUser user, String shopId) {
        CashServerData.Shop shop = state.shop(shopId);
        if (shop == null) {
            throw new ServiceLoyaltyException("Магазин не найден: " + shopId);
        }
        return new SimpleEntry<>(shop.getShopCode(), shop.getTitle());
    }
}
