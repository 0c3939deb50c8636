package su.obvaza.stubs.bonusserver;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.cards.GroupCardResponse;
import su.obvaza.loyalty.api.models.cards.bonuses.AccountExtended;
import su.obvaza.loyalty.api.models.cards.bonuses.Asset;
import su.obvaza.loyalty.api.models.cards.bonuses.AssetExtended;
import su.obvaza.loyalty.api.models.cards.bonuses.BonusCard;
import su.obvaza.loyalty.api.models.cards.bonuses.BonusCardExtended;

/**
 * Stand-in for the bonus server's storage (also used by the certificate server stand-in, which is a bonus
 * server in the same mode): cards, the accounts they are bound to, PIN codes and the balance operations
 * (assets) of each account with their transactions. A card's balance is its account's balance: the sum of
 * the committed operations that are valid now (charges are kept with a negative amount). Errors are
 * thrown as {@link ServiceLoyaltyException} with the server's JSON body {"exception": ..., "message": ...}.
 * Seeded from the "accounts", "cards" and "assets" of a stand-in data file; an operation of a cash desk keeps its
 * terminal, its session id ({@code terminal$cash.shift.check.operation.shop$time$card}: the second '$'-separated
 * part holds the numbers of the receipt) and the additional information the cash desk sent with it (its cash code).
 */
public class BonusLedger {

    static final String COMMITED = "COMMITED";
    static final String NON_CONFIRMED = "NON_CONFIRMED";
    static final String CANCELLED = "CANCELLED";

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final Map<String, BonusCard> cards = new LinkedHashMap<>();
    /** операции по номеру счёта */
    private final Map<String, List<AssetExtended>> accounts = new LinkedHashMap<>();
    private final Map<String, String> pincodes = new HashMap<>();

    public BonusLedger(JsonNode data) {
        data.path("accounts").forEach(account -> accounts.put(account.asText(), new ArrayList<>()));
        for (JsonNode node : data.path("cards")) {
            BonusCard card = new BonusCard();
            card.setNumber(node.path("number").asText());
            card.setAccountNumber(node.path("accountNumber").asText(card.getNumber()));
            card.setStatus(BonusCard.StatusEnum.EARN_PAY);
            accounts.computeIfAbsent(card.getAccountNumber(), number -> new ArrayList<>());
            cards.put(card.getNumber(), card);
            if (node.hasNonNull("pincode")) {
                pincodes.put(card.getNumber(), node.path("pincode").asText());
            }
        }
        for (JsonNode node : data.path("assets")) {
            Asset asset = new Asset();
            asset.setType(node.path("type").asText());
            asset.setAmount(node.path("amount").asInt());
            asset.setCardNumber(node.path("cardNumber").asText());
            asset.setSessionId(node.path("sessionId").asText(null));
            asset.setAcceptId(node.path("acceptId").asText(null));
            AssetExtended added = apply(asset, false, false, node.path("reason").asText(null),
                    node.path("terminalId").asText(null));
            added.setTime(toDate(LocalDateTime.parse(node.path("time").asText())));
            if (node.has("additionalInfo")) {
                added.setAdditionalInfo(MAPPER.convertValue(node.path("additionalInfo"), new TypeReference<Map<String, String>>() { }));
            }
            added.getAssetTransactions().get(0).setTime(added.getTime());
            if (node.path("cancelled").asBoolean()) {
                cancel(added.getSessionId(), node.path("cancelReason").asText(null));
            }
        }
        // статусы - после операций: операции проведены, пока карты были открыты
        data.path("cards").forEach(node ->
                cards.get(node.path("number").asText()).setStatus(BonusCard.StatusEnum.valueOf(node.path("status").asText("EARN_PAY"))));
    }

    public synchronized boolean containsCard(String number) {
        return cards.containsKey(number);
    }

    public synchronized boolean containsAccount(String accountNumber) {
        return accounts.containsKey(accountNumber);
    }

    public synchronized BonusCardExtended getCard(String number) {
        return withBalance(card(number));
    }

    /**
     * Карты (с балансом), номера которых подходят под фильтр, по возрастанию номера.
     */
    public synchronized List<BonusCardExtended> findCards(Predicate<String> numberFilter) {
        return cards.values().stream()
                .filter(card -> numberFilter.test(card.getNumber()))
                .sorted(Comparator.comparing(BonusCard::getNumber))
                .map(this::withBalance)
                .collect(Collectors.toList());
    }

    /**
     * Создаёт карту; её счёт (заданный или с номером карты) создаётся, если его ещё нет.
     */
    public synchronized void postCard(BonusCard card) {
        if (cards.containsKey(card.getNumber())) {
            throw error("CardAlreadyExistsException", "Card already exists.");
        }
        BonusCard created = copy(card, BonusCard.class);
        if (created.getAccountNumber() == null) {
            created.setAccountNumber(created.getNumber());
        }
        if (created.getStatus() == null) {
            created.setStatus(BonusCard.StatusEnum.EARN_PAY);
        }
        accounts.computeIfAbsent(created.getAccountNumber(), number -> new ArrayList<>());
        cards.put(created.getNumber(), created);
    }

    /**
     * Меняет статус карты; другой счёт карта получает только при forceBindAccount.
     */
    public synchronized void putCard(String number, BonusCard card, Boolean forceBindAccount) {
        BonusCard stored = card(number);
        if (card.getAccountNumber() != null && !card.getAccountNumber().equals(stored.getAccountNumber())) {
            if (!Boolean.TRUE.equals(forceBindAccount)) {
                throw error("CardBoundToAnotherAccountException", "Card is bound to another account.");
            }
            if (!moveCard(number, card.getAccountNumber())) {
                throw error("AccountNotFoundException", "Account not found.");
            }
        }
        if (card.getStatus() != null) {
            stored.setStatus(card.getStatus());
        }
        if (card.getAdditionalStatus() != null) {
            stored.setAdditionalStatus(card.getAdditionalStatus());
        }
    }

    public synchronized List<GroupCardResponse> createOrUpdateCards(List<BonusCard> cardsToSave) {
        List<GroupCardResponse> responses = new ArrayList<>();
        for (BonusCard card : cardsToSave) {
            GroupCardResponse response = new GroupCardResponse();
            response.setNumber(card.getNumber());
            try {
                if (cards.containsKey(card.getNumber())) {
                    putCard(card.getNumber(), card, true);
                } else {
                    postCard(card);
                }
                response.setStatus("SUCCESS");
            } catch (ServiceLoyaltyException ex) {
                response.setStatus("BONUS_ERROR");
            }
            responses.add(response);
        }
        return responses;
    }

    /**
     * Карты счетов, к которым привязаны карты с заданными номерами (и сами эти карты).
     */
    public synchronized List<BonusCard> getRelatedCards(List<String> numbers) {
        List<String> accountNumbers = numbers.stream()
                .map(cards::get)
                .filter(Objects::nonNull)
                .map(BonusCard::getAccountNumber)
                .collect(Collectors.toList());
        return cards.values().stream()
                .filter(card -> accountNumbers.contains(card.getAccountNumber()))
                .map(card -> copy(card, BonusCard.class))
                .collect(Collectors.toList());
    }

    public synchronized void postAccount(String accountNumber) {
        if (accounts.containsKey(accountNumber)) {
            throw error("AccountAlreadyExistsException", "Account already exists.");
        }
        accounts.put(accountNumber, new ArrayList<>());
    }

    public synchronized AccountExtended getAccount(String accountNumber, boolean withCards) {
        if (!accounts.containsKey(accountNumber)) {
            throw error("AccountNotFoundException", "Account not found.");
        }
        AccountExtended account = new AccountExtended();
        account.setNumber(accountNumber);
        if (withCards) {
            account.setCards(cardsOfAccount(accountNumber).stream().map(this::withBalance).collect(Collectors.toList()));
        }
        return account;
    }

    public synchronized List<String> getAccountNumbers() {
        return new ArrayList<>(accounts.keySet());
    }

    /**
     * @return номер первой карты счёта или null, если к счёту не привязано ни одной карты
     */
    public synchronized String getFirstCardNumber(String accountNumber) {
        return cardsOfAccount(accountNumber).stream().map(BonusCard::getNumber).findFirst().orElse(null);
    }

    /**
     * Привязывает карту к другому счёту; операции, проведённые по карте, переходят на новый счёт.
     *
     * @return false, если такого счёта нет
     */
    public synchronized boolean moveCard(String cardNumber, String accountNumber) {
        BonusCard card = card(cardNumber);
        if (!accounts.containsKey(accountNumber)) {
            return false;
        }
        List<AssetExtended> oldAssets = accounts.get(card.getAccountNumber());
        List<AssetExtended> moved = oldAssets.stream()
                .filter(asset -> cardNumber.equals(asset.getCardNumber()))
                .collect(Collectors.toList());
        oldAssets.removeAll(moved);
        accounts.get(accountNumber).addAll(moved);
        card.setAccountNumber(accountNumber);
        return true;
    }

    public synchronized String getPincode(String cardNumber) {
        return pincodes.get(cardNumber);
    }

    public synchronized void putPincode(String cardNumber, String pincode) {
        pincodes.put(cardNumber, pincode);
    }

    public synchronized void deletePincode(String cardNumber) {
        pincodes.remove(cardNumber);
    }

    /**
     * Проводит операцию по счёту карты: ADD/ADD_BALANCE начисляет, SUB/SUB_BALANCE списывает.
     * При cancelOthers прочие неотменённые операции счёта отменяются (так задаётся баланс).
     */
    public synchronized AssetExtended apply(Asset asset, Boolean nonConfirm, Boolean cancelOthers,
                                            String transactionReason, String terminalId) {
        BonusCard card = card(asset.getCardNumber());
        String type = assetType(asset.getType());
        boolean add = Asset.AssetType.ADD_BALANCE.getValue().equals(type);
        if (card.getStatus() == BonusCard.StatusEnum.NO_OPERATION) {
            throw error("CardBlockedException", "Card is blocked.");
        }
        if (add && card.getStatus() == BonusCard.StatusEnum.PAY_ONLY) {
            throw error("EarnOnPayOnlyCardException", "Card is pay only.");
        }
        if (!add && card.getStatus() == BonusCard.StatusEnum.EARN_ONLY) {
            throw error("PayOnEarnOnlyCardException", "Card is earn only.");
        }
        List<AssetExtended> assets = accounts.get(card.getAccountNumber());
        if (Boolean.TRUE.equals(cancelOthers)) {
            assets.stream()
                    .filter(other -> !CANCELLED.equals(other.getState()))
                    .forEach(other -> changeState(other, CANCELLED, transactionReason));
        }
        AssetExtended applied = new AssetExtended();
        applied.setType(type);
        int amount = asset.getAmount() == null ? 0 : Math.abs(asset.getAmount());
        applied.setAmount(add ? amount : -amount);
        applied.setCardNumber(card.getNumber());
        applied.setSessionId(asset.getSessionId() != null ? asset.getSessionId() : UUID.randomUUID().toString());
        applied.setAcceptId(asset.getAcceptId());
        applied.setAcceptWeight(asset.getAcceptWeight());
        applied.setTimeBeginAccept(asset.getTimeBeginAccept());
        applied.setTimeEndAccept(asset.getTimeEndAccept());
        applied.setTerminalId(terminalId);
        applied.setTime(new Date());
        changeState(applied, Boolean.TRUE.equals(nonConfirm) ? NON_CONFIRMED : COMMITED, transactionReason);
        assets.add(applied);
        return applied;
    }

    public synchronized void cancel(String sessionId, String transactionReason) {
        List<AssetExtended> assets = assetsOfSession(sessionId);
        if (assets.isEmpty()) {
            throw error("AssetNotFoundException", "Asset not found.");
        }
        if (assets.stream().allMatch(asset -> CANCELLED.equals(asset.getState()))) {
            throw error("AssetAlreadyCancelledException", "Asset already cancelled.");
        }
        for (AssetExtended asset : assets) {
            if (card(asset.getCardNumber()).getStatus() == BonusCard.StatusEnum.NO_OPERATION) {
                throw error("CardBlockedException", "Card is blocked.");
            }
        }
        assets.stream()
                .filter(asset -> !CANCELLED.equals(asset.getState()))
                .forEach(asset -> changeState(asset, CANCELLED, transactionReason));
    }

    public synchronized List<AssetExtended> getAssetTransactions(String sessionId) {
        return assetsOfSession(sessionId).stream()
                .map(asset -> copy(asset, AssetExtended.class))
                .collect(Collectors.toList());
    }

    /**
     * Операции счёта карты, новые первыми, за даты from..to включительно (null - без границы), страница page.
     */
    public synchronized List<AssetExtended> getAssets(String cardNumber, LocalDate from, LocalDate to, int page, int pageSize) {
        Date begin = from == null ? null : toDate(from.atStartOfDay());
        Date end = to == null ? null : toDate(to.plusDays(1).atStartOfDay());
        return accounts.get(card(cardNumber).getAccountNumber()).stream()
                .filter(asset -> begin == null || !asset.getTime().before(begin))
                .filter(asset -> end == null || asset.getTime().before(end))
                .sorted(Comparator.comparing(AssetExtended::getTime).reversed())
                .skip((long) page * pageSize)
                .limit(pageSize)
                .map(asset -> copy(asset, AssetExtended.class))
                .collect(Collectors.toList());
    }

    static ServiceLoyaltyException error(String exception, String message) {
        Map<String, String> body = new LinkedHashMap<>();
        body.put("exception", exception);
        body.put("message", message);
        try {
            return new ServiceLoyaltyException(MAPPER.writeValueAsString(body));
        } catch (Exception ex) {
            return new ServiceLoyaltyException(exception + ": " + message);
        }
    }

    /**
     * Копия объекта через JSON (convertValue вернул бы тот же объект, если тип уже подходит).
     */
    static <T> T copy(Object source, Class<T> type) {
        try {
            return MAPPER.readValue(MAPPER.writeValueAsBytes(source), type);
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static Date toDate(LocalDateTime dateTime) {
        return Date.from(dateTime.atZone(ZoneId.systemDefault()).toInstant());
    }

    private static String assetType(String type) {
        if ("ADD".equals(type) || Asset.AssetType.ADD_BALANCE.getValue().equals(type)) {
            return Asset.AssetType.ADD_BALANCE.getValue();
        }
        if ("SUB".equals(type) || Asset.AssetType.SUB_BALANCE.getValue().equals(type)) {
            return Asset.AssetType.SUB_BALANCE.getValue();
        }
        throw error("UnsupportedAssetTypeException", "Unsupported asset type: " + type);
    }

    private static void changeState(AssetExtended asset, String state, String transactionReason) {
        AssetExtended.AssetTransaction transaction = new AssetExtended.AssetTransaction();
        transaction.setState(state);
        transaction.setTime(new Date());
        transaction.setTerminalId(asset.getTerminalId());
        transaction.setTransactionReason(transactionReason);
        asset.getAssetTransactions().add(transaction);
        asset.setState(state);
        asset.setLastReason(transactionReason);
    }

    private BonusCard card(String number) {
        BonusCard card = cards.get(number);
        if (card == null) {
            throw error("CardNotFoundException", "Card not found.");
        }
        return card;
    }

    private List<BonusCard> cardsOfAccount(String accountNumber) {
        return cards.values().stream()
                .filter(card -> accountNumber.equals(card.getAccountNumber()))
                .collect(Collectors.toList());
    }

    private List<AssetExtended> assetsOfSession(String sessionId) {
        return accounts.values().stream()
                .flatMap(List::stream)
                .filter(asset -> asset.getSessionId().equals(sessionId))
                .collect(Collectors.toList());
    }

    private BonusCardExtended withBalance(BonusCard card) {
        Date now = new Date();
        BonusCardExtended extended = copy(card, BonusCardExtended.class);
        extended.setBalance(accounts.getOrDefault(card.getAccountNumber(), Collections.emptyList()).stream()
                .filter(asset -> COMMITED.equals(asset.getState()))
                .filter(asset -> asset.getTimeBeginAccept() == null || !asset.getTimeBeginAccept().after(now))
                .filter(asset -> asset.getTimeEndAccept() == null || !asset.getTimeEndAccept().before(now))
                .mapToLong(AssetExtended::getAmount)
                .sum());
        return extended;
    }
}
