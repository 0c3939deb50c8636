package su.obvaza.stubs.bonusserver;

import java.time.LocalDate;
import java.util.List;
import java.util.function.Supplier;

import su.obvaza.loyalty.api.IBonusDataApi;
import su.obvaza.loyalty.api.models.ServerInfo;
import su.obvaza.loyalty.api.models.cards.GroupCardResponse;
import su.obvaza.loyalty.api.models.cards.bonuses.Account;
import su.obvaza.loyalty.api.models.cards.bonuses.AccountExtended;
import su.obvaza.loyalty.api.models.cards.bonuses.Asset;
import su.obvaza.loyalty.api.models.cards.bonuses.AssetExtended;
import su.obvaza.loyalty.api.models.cards.bonuses.BonusCard;
import su.obvaza.loyalty.api.models.cards.bonuses.BonusCardExtended;
import su.obvaza.loyalty.api.models.cards.bonuses.Pincode;
import su.obvaza.loyalty.api.models.utils.LoyaltyConstants;

/**
 * Stand-in for the bonus server's REST API ({@link IBonusDataApi}): bonus cards, accounts, PIN codes and
 * balance operations kept in memory by a {@link BonusLedger}. The API gets no credentials, so the stand-in
 * needs no authorization; the server mode and version come from the data file. The program's operations come from
 * its own terminal (its setting {@code terminal.id}), which the server records with each of them.
 */
public class BonusDataApiStandIn implements IBonusDataApi {

    private final BonusLedger ledger;
    private final ServerInfo serverInfo;
    private final Supplier<String> terminalId;

    public BonusDataApiStandIn(BonusLedger ledger, ServerInfo serverInfo, Supplier<String> terminalId) {
        this.ledger = ledger;
        this.serverInfo = serverInfo;
        this.terminalId = terminalId;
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
        return serverInfo;
    }

    @Override
    public boolean isAuthorized() {
        return true;
    }

    @Override
    public boolean isServerCorrectMode() {
        return LoyaltyConstants.ServerMode.FULL_MODE.name().equals(serverInfo.getServerMode());
    }

    @Override
    public BonusCardExtended getBonusCard(String number) {
        return ledger.getCard(number);
    }

    @Override
    public boolean isContainsBonusCard(String number) {
        return ledger.containsCard(number);
    }

    @Override
    public void postBonusCard(BonusCard card) {
        ledger.postCard(card);
    }

    @Override
    public void putBonusCard(String number, BonusCard card, Boolean forceBindAccount) {
        ledger.putCard(number, card, forceBindAccount);
    }

    @Override
    public List<GroupCardResponse> createOrUpdateBonusCards(List<BonusCard> cards) {
        return ledger.createOrUpdateCards(cards);
    }

    @Override
    public List<BonusCard> getShortRelatedCards(List<String> numbers) {
        return ledger.getRelatedCards(numbers);
    }

    @Override
    public boolean isContainsAccount(String accountNumber) {
        return ledger.containsAccount(accountNumber);
    }

    @Override
    public void postAccount(Account account) {
        ledger.postAccount(account.getNumber());
    }

    @Override
    public AccountExtended getAccount(String accountNumber, boolean withCards, boolean withAssets) {
        return ledger.getAccount(accountNumber, withCards);
    }

    @Override
    public boolean moveCardToAccount(String cardNumber, String accountNumber) {
        return ledger.moveCard(cardNumber, accountNumber);
    }

    @Override
    public String getPincodeByCardNumber(String cardNumber) {
        return ledger.getPincode(cardNumber);
    }

    @Override
    public void postPincode(Pincode pincode) {
        ledger.putPincode(pincode.getNumber(), pincode.getPincode());
    }

    @Override
    public void putPincode(Pincode pincode) {
        ledger.putPincode(pincode.getNumber(), pincode.getPincode());
    }

    @Override
    public void deletePincodeByCardNumber(String cardNumber) {
        ledger.deletePincode(cardNumber);
    }

    @Override
    public void applyAsset(Asset asset, Boolean nonConfirm, Boolean cancelOthers, String transactionReason) {
        ledger.apply(asset, nonConfirm, cancelOthers, transactionReason, terminalId.get());
    }

    @Override
    public void cancelAsset(String sessionId, String transactionReason) {
        ledger.cancel(sessionId, transactionReason);
    }

    @Override
    public List<AssetExtended> getAssetTransactions(String sessionId) {
        return ledger.getAssetTransactions(sessionId);
    }

    @Override
    public List<AssetExtended> getExtendedAssets(String number, int page, int pageSize) {
        return ledger.getAssets(number, null, null, page, pageSize);
    }

    @Override
    public List<AssetExtended> getExtendedAssetsByDates(String number, LocalDate from, LocalDate to, int page, int limit) {
        return ledger.getAssets(number, from, to, page, limit);
    }
}
