/*
 * Creates and updates loyalty cards, first on the cash server through the card API and then, for
 * bonus-mode cards, on the bonus server, and returns one status per card number. The bulk paths
 * send the numbers to the cash server and keep only those it reports as SUCCESS. They then check
 * bonus-server compatibility and overwrite those entries with the bonus outcome. The single-card
 * path creates the bonus card, its account and its pincode in a fixed order that depends on the
 * bonus server's REST revision, which is cached under one key. Other methods check server mode,
 * authorization and compatibility, showing Vaadin notifications when a check fails.
 */
package su.obvaza.viewstate.impl.cards.card;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.vaadin.ui.Notification;

import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

import su.obvaza.loyalty.api.IBonusDataApi;
import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.ICardDataApi;
import su.obvaza.loyalty.api.ServerInfoChecker;
import su.obvaza.loyalty.api.exceptions.CommonLoyaltyException;
import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.cards.Card;
import su.obvaza.loyalty.api.models.cards.CardGroupTypes;
import su.obvaza.loyalty.api.models.cards.GroupCardResponse;
import su.obvaza.loyalty.api.models.cards.bonuses.Account;
import su.obvaza.loyalty.api.models.cards.bonuses.BonusCard;
import su.obvaza.loyalty.api.models.cards.bonuses.Pincode;
import su.obvaza.loyalty.api.models.utils.LoyaltyConstants;
import su.obvaza.viewstate.impl.SessionService;
import su.obvaza.viewstate.impl.WarningDialog;
import su.obvaza.viewstate.impl.cards.card.util.CardToVOCardMapper;
import su.obvaza.viewstate.impl.cards.vo.MultiCardStatus;
import su.obvaza.viewstate.impl.cards.vo.VOCard;

@Service
public class CardService {
    private static final Logger log = LoggerFactory.getLogger(CardService.class);

    /**
     * Sole key used in the cache, which holds only the bonus server's REST revision.
     */
    private static final String REST_VERSION = "restVersion";

    private final IBonusDataApi bonusDataApi;
    private final ICardDataApi cardDataApi;
    private final ICampaignDataApi campaignDataApi;

    /**
     * MessageFormat pattern whose {0} receives the specific reason: either a fixed incompatibility
     * text or an exception message.
     */
    private static final String ERROR_BS_MESSAGE = "Карты не будут созданы/отредактированы на бонусном сервере: {0}";

    private final ServerInfoChecker serverInfoChecker;

    private final Cache<String, Integer> cache;

    /**
     * serverInfoChecker is injected as a lazy Spring proxy for the bean named bonusDataApi, so
     * that bean is resolved on first use rather than when this service is built.
     */
    @Autowired
    public CardService(IBonusDataApi bonusDataApi, ICardDataApi cardDataApi, ICampaignDataApi campaignDataApi,
                       @Qualifier("bonusDataApi") @Lazy ServerInfoChecker serverInfoChecker,
                       @Value("${su.obvaza.loyalty.cache.duration.time:60}") Integer durationCache) {
        this.bonusDataApi = bonusDataApi;
        this.cardDataApi = cardDataApi;
        this.campaignDataApi = campaignDataApi;
        this.serverInfoChecker = serverInfoChecker;

        // Entries expire the given number of minutes after being written (60 when the property is
        // unset), so a cached revision is reused until that time passes.
        this.cache = CacheBuilder.newBuilder()
                .expireAfterWrite(durationCache, TimeUnit.MINUTES)
                .build();
    }

    /**
     * Example: numbers A and B, and the cash server answers A=SUCCESS and B with another status.
     * For a bonus-mode group only A goes to the bonus server, and if that server is incompatible,
     * A becomes BONUS_SERVER_ROTTEN while B keeps its cash-server status.
     */
    public Map<String, MultiCardStatus> createCards(VOCard voCard, List<String> numbers) {
        Map<String, MultiCardStatus> result = createCashServerCards(voCard, numbers);

        // Only bonus-mode groups touch the bonus server; cards in any other mode come back with
        // their cash-server statuses unchanged.
        if (CardGroupTypes.BONUS.getNumber() == voCard.getCardgroup().getCardmode()) {
            List<String> successNumbers = result.entrySet().stream()
                    .filter(entry -> entry.getValue() == MultiCardStatus.SUCCESS).map(Map.Entry::getKey)
                    .collect(Collectors.toList());

            // Skipping an empty list matters, because createBonusCards asserts that its input is
            // non-empty.
            if (!successNumbers.isEmpty()) {
                // false suppresses notifications; the outcome is recorded per card instead.
                ResultCompatibility resultCompatibility = checkCompatibilityBS(false);
                switch (resultCompatibility) {
                    case COMPATIBILITY:
                        // putAll overwrites the SUCCESS entries with the bonus-server statuses for
                        // the same numbers.
                        result.putAll(createBonusCards(successNumbers, voCard.getBonusState()));
                        break;
                    case NO_COMPATIBILITY:
                        result.putAll(successNumbers.stream().collect(Collectors.toMap(number -> number, number -> MultiCardStatus.BONUS_SERVER_ROTTEN)));
                        break;
                    // ERROR means the compatibility check itself threw; the three cases cover
                    // every ResultCompatibility value.
                    case ERROR:
                        result.putAll(successNumbers.stream().collect(Collectors.toMap(number -> number, number -> MultiCardStatus.BONUS_ERROR)));
                }
            }
        }
        return result;
    }

    /**
     * Same flow as createCards, except that the bonus step depends on the caller's needUpdateBonus
     * flag rather than the group's mode, and it goes through updateBonusCards.
     */
    public Map<String, MultiCardStatus> updateCards(VOCard voCard, List<String> numbers, boolean needUpdateBonus) {

        Map<String, MultiCardStatus> result = updateCashServerCards(voCard, numbers);

        if (needUpdateBonus) {
            List<String> successNumbers = result.entrySet().stream()
                    .filter(entry -> entry.getValue() == MultiCardStatus.SUCCESS)
                    .map(Map.Entry::getKey)
                    .collect(Collectors.toList());

            if (!successNumbers.isEmpty()) {
                ResultCompatibility resultCompatibility = checkCompatibilityBS(false);

                switch (resultCompatibility) {
                    case COMPATIBILITY:
                        result.putAll(updateBonusCards(successNumbers, voCard.getBonusState()));
                        break;
                    case NO_COMPATIBILITY:
                        result.putAll(successNumbers.stream().collect(Collectors.toMap(number -> number, number -> MultiCardStatus.BONUS_SERVER_ROTTEN)));
                        break;
                    case ERROR:
                        result.putAll(successNumbers.stream().collect(Collectors.toMap(number -> number, number -> MultiCardStatus.BONUS_ERROR)));
                }
            }
        }
        return result;
    }

    /**
     * Creates the bonus card if it is absent, creates the account, links the two with a PUT of the
     * card, then reconciles the pincode. Failures other than account creation propagate as
     * ServiceLoyaltyException.
     */
    public void createBonusCardAndAccount(String accNumber, BonusCard.StatusEnum status, String bsNumber, String pincode) throws ServiceLoyaltyException {
        log.debug("Create bonus card and account");
        // Read first because pincode handling (revision above 12) and the account rule (revision
        // 0) both depend on it; a cache miss queries the server.
        Integer restVersion = getBonusRestVersion();

        // Создание бонусной карты
        BonusCard bc = new BonusCard();
        bc.setAccountNumber(accNumber);
        bc.setStatus(status);
        bc.setNumber(bsNumber);
        log.info("Card number: {}. AccountNumber bonus card: {}", bsNumber, accNumber);

        if (!bonusDataApi.isContainsBonusCard(bsNumber)) {
            log.debug("Create bonusCard: {}", bc.getNumber());
            bonusDataApi.postBonusCard(bc);
            // Pincodes are handled only from revision 13 on; here one is posted only for a card
            // just created, and only if it is non-empty.
            if (restVersion > 12 && !StringUtils.isEmpty(pincode)) {
                bonusDataApi.postPincode(new Pincode(bc.getNumber(), pincode));
                log.debug("Created pincode for card: {}", bc.getNumber());
            }
        }

        // Создание счета
        boolean accountCreateIfNotRequired = (restVersion == 0);

        // At revision 0 the existence check is skipped and the account is always posted; otherwise
        // it is posted only when isContainsAccount reports it missing.
        if ((accountCreateIfNotRequired) || (!bonusDataApi.isContainsAccount(accNumber))) {

            try {
                log.debug("Create account: {}", accNumber);
                Account ac = new Account();
                ac.setNumber(accNumber);
                bonusDataApi.postAccount(ac);
            } catch (ServiceLoyaltyException ex) {
                log.error("Unable to save account: {}", ex.getMessage());
            }
        }

        // редактирование бонусной карты
        bonusDataApi.putBonusCard(bc.getNumber(), bc, true);

        // Runs for existing and new cards alike, bringing the stored pincode in line with the
        // given one.
        if (restVersion > 12) {
            workWithPincode(bc.getNumber(), pincode);
        }
    }

    /**
     * Метод сохранения карты
     *
     * @param card     созданная карта
     * @param voCard   ВО карты
     * @param errorMsg сообщение об ошибке.
     */
    public void createBonusCardAndAccount(Card card, VOCard voCard, String errorMsg) {
        // Acts only for cards whose group is present and in bonus mode; a null group or mode skips
        // all bonus-server work.
        if (!ObjectUtils.isEmpty(card.getCardgroup())
                && !ObjectUtils.isEmpty(card.getCardgroup().getCardmode())
                && card.getCardgroup().getCardmode() == CardGroupTypes.BONUS.getNumber()) {
            try {
                // The account number falls back to the card number when the VO's account number is
                // null or empty.
                createBonusCardAndAccount(!StringUtils.isEmpty(voCard.getAccountNumber()) ? voCard.getAccountNumber() : voCard.getNumber(),
                        voCard.getBonusState(), voCard.getNumber(), voCard.getPincode());
            } catch (ServiceLoyaltyException e) {
                // The error is not rethrown; the caller's message is shown in a warning dialog and
                // the exception is logged.
                WarningDialog dialog = new WarningDialog(null, "Внимание!", errorMsg);
                dialog.showWidow();
                log.warn("Something is wrong. Bonus card wasn't linked to the account. Maybe bonus card or account wasn't created.", e);
            }
        }
    }

    public boolean isBonusMode() {
        return isBonusMode(true);
    }

    /**
     * Returns true only when the server reports the expected mode. The flag suppresses only the
     * wrong-mode notification; a failed check always notifies and logs, then returns false.
     */
    public boolean isBonusMode(boolean showNotification) {
        try {
            if (bonusDataApi.isServerCorrectMode()) {
                return true;
            } else {
                if (showNotification) {
                    Notification.show("Сервер работает НЕ в режиме бонусного сервера! Обратитесь к администратору.", Notification.Type.ERROR_MESSAGE);
                }
            }
        } catch (ServiceLoyaltyException ex) {
            Notification.show("Ошибка при проверке режима работы сервера. Возможно, отсутствует связь.", Notification.Type.ERROR_MESSAGE);
            log.error("Bonus server mode check for " + LoyaltyConstants.ServerMode.FULL_MODE + " error.", ex);
        }
        return false;
    }

    /**
     * Any failure, whether a refusal or an exception, yields false with a warning notification;
     * only the exception is logged.
     */
    public boolean isAuthorized() {
        try {
            if (bonusDataApi.isAuthorized()) {
                return true;
            }
            Notification.show("Не удалось авторизоваться на бонусном сервере", Notification.Type.WARNING_MESSAGE);
            return false;
        } catch (ServiceLoyaltyException ex) {
            Notification.show("Ошибка при попытки авторизации.", Notification.Type.WARNING_MESSAGE);
            log.error("Error during authorization", ex);
            return false;
        }
    }

    /**
     * Метод запроса информации с бонусного сервера.
     * Используется кеш с временем жизни записи.
     *
     * @return версию REST протокола
     */
    public Integer getBonusRestVersion() {
        // getIfPresent returns null on a miss or after expiry, so an empty Optional means the
        // server must be asked.
        Optional<Integer> versionOpt = Optional.ofNullable(cache.getIfPresent(REST_VERSION));
        if (!versionOpt.isPresent()) {
            // The check-then-put is not atomic, so concurrent callers may each query the server.
            // Guava caches reject null values, so a null revision makes put throw
            // NullPointerException.
            Integer version = bonusDataApi.getServerInfo().getRestRevision();
            cache.put(REST_VERSION, version);
            return version;
        } else {
            return versionOpt.get();
        }
    }

    private Map<String, MultiCardStatus> updateCashServerCards(VOCard voCard, List<String> numbers) {
        // One Card is mapped from the VO and shared by every number; the names of its non-null
        // fields go with it in the same call.
        Card card = CardToVOCardMapper.INSTANCE.mapEntity(voCard);
        List<String> nonNullFields = getNonNullFields(card);
        // The current session user is passed along with each cash-server call.
        List<GroupCardResponse> groupCardResponses = cardDataApi.updateCards(SessionService.getUserStatic(), card, numbers, nonNullFields);
        return convert(groupCardResponses);
    }

    private Map<String, MultiCardStatus> createCashServerCards(VOCard voCard, List<String> numbers) {
        Map<String, MultiCardStatus> result;
        // Each number gets its own freshly mapped Card, so setting the number on one card leaves
        // the others untouched.
        List<Card> cards = numbers.stream().map(number -> convert(voCard, number)).collect(Collectors.toList());
        result = convert(cardDataApi.createCards(SessionService.getUserStatic(), cards));
        return result;
    }

    private static Card convert(VOCard voCard, String number) {
        Card card = CardToVOCardMapper.INSTANCE.mapEntity(voCard);
        card.setNumber(number);
        // The client id is cleared on every card built here.
        card.setIdclient(null);
        return card;
    }

    /**
     * Any exception from the request marks every requested number ERROR instead of propagating.
     * The empty-input assertion sits outside the try, so it throws IllegalArgumentException to the
     * caller.
     */
    private Map<String, MultiCardStatus> createBonusCards(Collection<String> numbers, BonusCard.StatusEnum status) {
        Map<String, MultiCardStatus> result = new HashMap<>();

        Assert.notEmpty(numbers, "Card numbers must not be empty");
        try {
            // Cards are built with no account number, only a number and a status.
            List<GroupCardResponse> bonusCardsResponse = bonusDataApi.createOrUpdateBonusCards(numbers.stream()
                    .map(number -> createBonusCard(number, null, status)).collect(Collectors.toList()));
            result.putAll(convert(bonusCardsResponse));
        } catch (Exception exception) {
            log.error("Bonus card creation failed {}", exception.getMessage());
            result.putAll(numbers.stream().collect(Collectors.toMap(number -> number, number -> MultiCardStatus.ERROR)));
        }
        return result;
    }

    /**
     * Sends the same request as createBonusCards, through createOrUpdateBonusCards, differing only
     * in the log text on failure.
     */
    private Map<String, MultiCardStatus> updateBonusCards(Collection<String> numbers, BonusCard.StatusEnum status) {
        Map<String, MultiCardStatus> result = new HashMap<>();

        Assert.notEmpty(numbers, "Card numbers must not be empty");
        try {
            List<GroupCardResponse> groupCardResponses = bonusDataApi.createOrUpdateBonusCards(numbers.stream()
                    .map(number -> createBonusCard(number, null, status)).collect(Collectors.toList()));
            result.putAll(convert(groupCardResponses));
        } catch (Exception exception) {
            log.error("Bonus card update failed {}", exception.getMessage());
            result.putAll(numbers.stream().collect(Collectors.toMap(number -> number, number -> MultiCardStatus.ERROR)));
        }
        return result;
    }

    /**
     * Keys the map by card number, and MultiCardStatus.getEnum turns each reply status into the
     * enum. Collectors.toMap throws IllegalStateException if two responses share a number, and
     * NullPointerException on a null mapped value.
     */
    private static Map<String, MultiCardStatus> convert(List<GroupCardResponse> groupCardResponses) {
        return groupCardResponses.stream()
                .collect(Collectors.toMap(GroupCardResponse::getNumber, groupCardResponse -> MultiCardStatus.getEnum(groupCardResponse.getStatus())));
    }

    private static BonusCard createBonusCard(String number, String accNumber, BonusCard.StatusEnum status) {
        BonusCard bc = new BonusCard();
        bc.setAccountNumber(accNumber);
        bc.setStatus(status);
        bc.setNumber(number);
        return bc;
    }

    /**
     * Reconciles the stored pincode with the requested one. If none is stored and one is given, it
     * is posted; if one is stored and none is given, it is deleted; if the two differ, the new one
     * is put; if they are equal, nothing happens. Example: stored 1234 and given empty, so the
     * pincode is deleted.
     */
    private void workWithPincode(String cardNumber, String pincode) throws ServiceLoyaltyException {
        String pincodeByCardNumber = bonusDataApi.getPincodeByCardNumber(cardNumber);
        if (pincodeByCardNumber == null) {
            if (!StringUtils.isEmpty(pincode)) {
                bonusDataApi.postPincode(new Pincode(cardNumber, pincode));
                log.debug("Created pincode for card: {}", cardNumber);
            }
        } else {
            if (StringUtils.isEmpty(pincode)) {
                bonusDataApi.deletePincodeByCardNumber(cardNumber);
            } else if (!Objects.equals(pincode, pincodeByCardNumber)) {
                bonusDataApi.putPincode(new Pincode(cardNumber, pincode));
            }
        }
    }

    /**
     * Collects the names of fields holding a non-null value, reading private fields through
     * setAccessible. getDeclaredFields covers only the runtime class itself, not its superclasses,
     * and includes static fields. A failed read is logged and that field is skipped.
     */
    public static List<String> getNonNullFields(Object obj) {
        List<String> nonNullFields = new ArrayList<>();
        Field[] fields = obj.getClass().getDeclaredFields();
        for (Field field : fields) {
            field.setAccessible(true);
            try {
                Object value = field.get(obj);
                if (value != null) {
                    nonNullFields.add(field.getName());
                }
            } catch (IllegalAccessException e) {
                log.error("Error get all non null field {}", e.getMessage(), e);
            }
        }
        return nonNullFields;
    }

    /**
     * Метод проверки соответствия версии кассового сервера
     * с текущей версией ЛМ.
     *
     * @return - результат проверки.
     */
    public boolean checkCompatibilityCS() {
        // Notifies and returns false on incompatibility. On a ServiceLoyaltyException it shows
        // that exception's message and returns false, so that exception never reaches the caller.
        try {
            if (campaignDataApi.isCompatibility()) {
                return true;
            } else {
                Notification.show("Версия кассового сервера несовместима с текущей версией ЛМ.", Notification.Type.ERROR_MESSAGE);
                return false;
            }
        } catch (ServiceLoyaltyException e) {
            Notification.show(e.getMessage(), Notification.Type.ERROR_MESSAGE);
            return false;
        }
    }

    /**
     * Метод проверки совместимости версии с бонусным сервером.
     *
     * @param showError - показывать ошибку.
     * @return - результат проверки.
     */
    public ResultCompatibility checkCompatibilityBS(boolean showError) {
        // Only CommonLoyaltyException is caught, and ERROR is returned only from that path, so
        // callers can tell a failed check from a confirmed mismatch.
        try {
            if (!bonusDataApi.isCompatibility()) {

                if (showError) {
                    Notification.show(MessageFormat.format(ERROR_BS_MESSAGE, "Версия бонусного сервера несовместима с текущей версией ЛМ."), Notification.Type.ERROR_MESSAGE);
                }

                return ResultCompatibility.NO_COMPATIBILITY;
            } else {
                return ResultCompatibility.COMPATIBILITY;
            }
        } catch (CommonLoyaltyException e) {

            if (showError) {
                Notification.show(MessageFormat.format(ERROR_BS_MESSAGE, e.getMessage()), Notification.Type.ERROR_MESSAGE);
            }
        }

        return ResultCompatibility.ERROR;
    }

    /**
     * Exposes the lazily resolved checker.
     */
    public ServerInfoChecker getServerInfoChecker() {
        return serverInfoChecker;
    }

    /**
     * Outcome of checkCompatibilityBS; createCards and updateCards turn each value into a per-card
     * status.
     */
    public enum ResultCompatibility {
        COMPATIBILITY,
        NO_COMPATIBILITY,
        ERROR
    }
}
