package su.obvaza.stubs.cashserver;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.StringUtils;

import su.obvaza.loyalty.api.models.Cash;
import su.obvaza.loyalty.api.models.CertificateGroup;
import su.obvaza.loyalty.api.models.LoyaltyUser;
import su.obvaza.loyalty.api.models.cards.Card;
import su.obvaza.loyalty.api.models.cards.CardGroup;
import su.obvaza.loyalty.api.models.cards.Client;
import su.obvaza.loyalty.api.models.cards.HistoryChange;
import su.obvaza.loyalty.api.models.cards.Organization;
import su.obvaza.loyalty.api.models.cards.Verification;

/**
 * Stand-in for the cash server's database: the state shared by the cash server stand-ins, kept in memory for the
 * life of the process and seeded at start from {@code cash-server.json} (next to this class). Callers get copies,
 * never the stored objects. Changes of cards and clients are recorded in their history of changes.
 */
public class CashServerState {

    static final String DATA_FILE = "cash-server.json";

    private final ObjectMapper mapper = new ObjectMapper()
            .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
            .setTimeZone(TimeZone.getDefault());

    final CashServerData data;
    final List<CardGroup> cardGroups;
    final List<Card> cards;
    final List<Client> clients;
    final List<Organization> organizations;
    final List<CertificateGroup> certificateGroups;
    final List<Verification> verifications;
    /** id каталогов, выгруженных на кассовый сервер */
    final Set<Integer> catalogIds;
    /** история изменений по id карты / клиента, новые записи первыми */
    final Map<String, List<HistoryChange>> cardHistory = new ConcurrentHashMap<>();
    final Map<String, List<HistoryChange>> clientHistory = new ConcurrentHashMap<>();

    public CashServerState() {
        try (InputStream in = CashServerState.class.getResourceAsStream(DATA_FILE)) {
            data = mapper.readValue(in, CashServerData.class);
        } catch (IOException e) {
            throw new UncheckedIOException("Не удалось прочитать " + DATA_FILE, e);
        }
        cardGroups = new CopyOnWriteArrayList<>(data.getCardGroups());
        cards = new CopyOnWriteArrayList<>(data.getCards());
        clients = new CopyOnWriteArrayList<>(data.getClients());
        organizations = new CopyOnWriteArrayList<>(data.getOrganizations());
        certificateGroups = new CopyOnWriteArrayList<>(data.getCertificateGroups());
        verifications = new CopyOnWriteArrayList<>(data.getVerifications());
        catalogIds = new CopyOnWriteArraySet<>(data.getCatalogIds());
    }

    Card card(String id) {
        return cards.stream().filter(card -> card.getIdcard() != null && card.getIdcard().equals(id)).findFirst().orElse(null);
    }

    Card cardByNumber(String number) {
        return cards.stream().filter(card -> card.getNumber() != null && card.getNumber().equals(number)).findFirst().orElse(null);
    }

    Client client(String id) {
        return clients.stream().filter(client -> client.getIdclient() != null && client.getIdclient().equals(id)).findFirst().orElse(null);
    }

    CardGroup cardGroup(Integer id) {
        return cardGroups.stream().filter(group -> id != null && id.equals(group.getIdcardgroup())).findFirst().orElse(null);
    }

    Organization organization(String code) {
        return organizations.stream().filter(org -> org.getCode() != null && org.getCode().equals(code)).findFirst().orElse(null);
    }

    CertificateGroup certificateGroup(String code) {
        return certificateGroups.stream().filter(group -> group.getCode() != null && group.getCode().equals(code)).findFirst().orElse(null);
    }

    Verification verification(Integer id) {
        return verifications.stream().filter(v -> id != null && id.equals(v.getIdverification())).findFirst().orElse(null);
    }

    CashServerData.Shop shop(String id) {
        return data.getShops().stream().filter(shop -> shop.getId().equals(id)).findFirst().orElse(null);
    }

    Cash cash(String id) {
        return data.getCashes().stream().filter(cash -> cash.getId().equals(id)).findFirst().orElse(null);
    }

    /**
     * Карта в том виде, в каком её отдаёт сервер: с данными её группы.
     */
    Card cardWithGroup(Card stored) {
        if (stored == null) {
            return null;
        }
        Card card = copy(stored);
        card.setCardgroup(copy(cardGroup(card.getIdcardgroup())));
        return card;
    }

    /**
     * Карта для хранения: связи только по id группы и клиента.
     */
    static Card stripped(Card card) {
        Card stored = copy(card);
        stored.setCardgroup(null);
        stored.setClient(null);
        return stored;
    }

    void recordHistory(Map<String, List<HistoryChange>> history, String id, Object before, Object after, LoyaltyUser user) {
        Map<String, Object> old = snapshot(before);
        Map<String, Object> now = snapshot(after);
        if (before == null) {
            now.keySet().forEach(key -> old.put(key, null));
        }
        if (after == null) {
            old.keySet().forEach(key -> now.put(key, null));
        }
        if (old.equals(now)) {
            return;
        }
        HistoryChange change = new HistoryChange();
        change.setDate(new Date());
        change.setUserName(user == null ? null : user.getUserName());
        change.setChangedOLD(old);
        change.setChangedNEW(now);
        history.computeIfAbsent(id, key -> new CopyOnWriteArrayList<>()).add(0, change);
    }

    List<HistoryChange> findHistory(Map<String, List<HistoryChange>> history, String id, String field,
                                    LocalDate from, LocalDate to, int page, int size) {
        List<HistoryChange> found = history.getOrDefault(id, Collections.emptyList()).stream()
                .filter(change -> field == null
                        || !Objects.equals(change.getChangedOLD().get(field), change.getChangedNEW().get(field)))
                .filter(change -> from == null || !localDate(change.getDate()).isBefore(from))
                .filter(change -> to == null || !localDate(change.getDate()).isAfter(to))
                .collect(Collectors.toList());
        return page(found, page, size).stream().map(CashServerState::copy).collect(Collectors.toList());
    }

    private Map<String, Object> snapshot(Object value) {
        if (value == null) {
            return new HashMap<>();
        }
        Map<String, Object> map = mapper.convertValue(value, new TypeReference<HashMap<String, Object>>() { });
        map.remove("cardgroup");
        map.remove("client");
        return map;
    }

    private static LocalDate localDate(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    static <T extends Serializable> T copy(T value) {
        return value == null ? null : SerializationUtils.clone(value);
    }

    static <T> List<T> page(List<T> list, int page, int size) {
        int from = Math.min(list.size(), Math.max(page, 0) * size);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
    }

    static int totalPages(int total, int size) {
        return size <= 0 ? 0 : (total + size - 1) / size;
    }

    /**
     * Фильтр по тексту без учёта регистра: пустой фильтр пропускает всё; с like - по части строки или, где в форме
     * флажок "Начинается с ...", по её началу; без like - точное совпадение.
     */
    static boolean matches(String value, String filter, Boolean like, boolean fromStart) {
        if (StringUtils.isEmpty(filter)) {
            return true;
        }
        if (value == null) {
            return false;
        }
        if (!Boolean.TRUE.equals(like)) {
            return value.equalsIgnoreCase(filter);
        }
        return fromStart ? StringUtils.startsWithIgnoreCase(value, filter) : StringUtils.containsIgnoreCase(value, filter);
    }

    /**
     * Следующий id: наибольший числовой id + 1.
     */
    static String nextId(Stream<String> ids) {
        return String.valueOf(ids.filter(id -> id != null && id.matches("\\d{1,18}"))
                .mapToLong(Long::parseLong).max().orElse(0) + 1);
    }

    static <T> void replace(List<T> list, T old, T updated) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == old) {
                list.set(i, updated);
                return;
            }
        }
    }

    static <T> void remove(List<T> list, T old) {
        list.removeIf(element -> element == old);
    }
}
