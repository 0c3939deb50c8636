/*
 * Contract of the bonus server client. It covers cards, accounts, pincodes and asset transactions,
 * and inherits applyAsset and the accessibility, compatibility and info checks. Cards and accounts
 * each have an existence check next to their create calls. Pincodes are read and deleted by card
 * number. Assets are read by session, by card number in pages, or by card number within a date
 * range.
 */
package su.obvaza.loyalty.api;

import java.time.LocalDate;
import java.util.List;

import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.cards.GroupCardResponse;
import su.obvaza.loyalty.api.models.cards.bonuses.Account;
import su.obvaza.loyalty.api.models.cards.bonuses.AccountExtended;
import su.obvaza.loyalty.api.models.cards.bonuses.AssetExtended;
import su.obvaza.loyalty.api.models.cards.bonuses.BonusCard;
import su.obvaza.loyalty.api.models.cards.bonuses.BonusCardExtended;
import su.obvaza.loyalty.api.models.cards.bonuses.Pincode;

/**
 * Клиент бонусного сервера.
 */
public interface IBonusDataApi
        extends AssetTransactionApi, ServerAccessibilityChecker, ServerCompatibilityChecker, ServerInfoChecker {
    boolean isAuthorized() throws ServiceLoyaltyException;

    boolean isServerCorrectMode() throws ServiceLoyaltyException;

    BonusCardExtended getBonusCard(String number) throws ServiceLoyaltyException;

    boolean isContainsBonusCard(String number);

    void postBonusCard(BonusCard card);

    /**
     * forceBindAccount is a boxed Boolean, so callers may pass null as well as true or false.
     */
    void putBonusCard(String number, BonusCard card, Boolean forceBindAccount) throws ServiceLoyaltyException;

    /**
     * Batch create-or-update that returns a GroupCardResponse list instead of throwing a checked
     * exception.
     */
    List<GroupCardResponse> createOrUpdateBonusCards(List<BonusCard> cards);

    List<BonusCard> getShortRelatedCards(List<String> numbers);

    boolean isContainsAccount(String accountNumber);

    void postAccount(Account account) throws ServiceLoyaltyException;

    /**
     * The two flags choose whether cards and assets come back with the account.
     */
    AccountExtended getAccount(String accountNumber, boolean withCards, boolean withAssets);

    boolean moveCardToAccount(String cardNumber, String accountNumber) throws ServiceLoyaltyException;

    String getPincodeByCardNumber(String cardNumber);

    void postPincode(Pincode pincode);

    void putPincode(Pincode pincode);

    void deletePincodeByCardNumber(String cardNumber);

    /**
     * Keyed by session id like getAssetTransactions, and takes a reason string as applyAsset does.
     */
    void cancelAsset(String sessionId, String transactionReason);

    List<AssetExtended> getAssetTransactions(String sessionId);

    List<AssetExtended> getExtendedAssets(String number, int page, int pageSize);

    /**
     * Paged like getExtendedAssets but narrowed to a from–to LocalDate range, with the page size
     * named limit.
     */
    List<AssetExtended> getExtendedAssetsByDates(String number, LocalDate from, LocalDate to, int page, int limit);
}
