package su.obvaza.stubs.certificateserver;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.math.NumberUtils;

import su.obvaza.loyalty.api.ICertificateDataApi;
import su.obvaza.loyalty.api.models.Certificate;
import su.obvaza.loyalty.api.models.CertificateSearchResult;
import su.obvaza.loyalty.api.models.ServerInfo;
import su.obvaza.loyalty.api.models.cards.bonuses.Asset;
import su.obvaza.loyalty.api.models.cards.bonuses.AssetExtended;
import su.obvaza.loyalty.api.models.cards.bonuses.BonusCard;
import su.obvaza.loyalty.api.models.cards.bonuses.BonusCardExtended;
import su.obvaza.loyalty.api.models.utils.LoyaltyConstants;
import su.obvaza.stubs.bonusserver.BonusLedger;

/**
 * Stand-in for the certificate server's REST API ({@link ICertificateDataApi}): the certificate server is a
 * bonus server whose cards are certificates, so the certificates, their accounts and balance operations
 * are kept in memory by its own {@link BonusLedger}. Certificates of a range group have numeric numbers,
 * those of a prefix group are numbered "prefix" + separator + number. The API gets no credentials, so
 * the stand-in needs no authentication; the server mode and version come from the data file.
 */
public class CertificateDataApiStandIn implements ICertificateDataApi {

    private final BonusLedger ledger;
    private final ServerInfo serverInfo;

    public CertificateDataApiStandIn(BonusLedger ledger, ServerInfo serverInfo) {
        this.ledger = ledger;
        this.serverInfo = serverInfo;
    }

    @Override
    public boolean isAccessServer() {
        return true;
    }

    @Override
    public ServerInfo getServerInfo() {
        return serverInfo;
    }

    @Override
    public boolean isAuthentication() {
        return true;
    }

    @Override
    public boolean isServerCorrectMode() {
        return LoyaltyConstants.ServerMode.FULL_MODE.name().equals(serverInfo.getServerMode());
    }

    @Override
    public Certificate getCertificate(String number) {
        return toCertificate(ledger.getCard(number));
    }

    @Override
    public List<Certificate> getCertificates(BigDecimal from, BigDecimal to) {
        return ledger.findCards(number -> NumberUtils.isDigits(number)
                        && new BigDecimal(number).compareTo(from) >= 0 && new BigDecimal(number).compareTo(to) <= 0)
                .stream()
                .sorted((first, second) -> new BigDecimal(first.getNumber()).compareTo(new BigDecimal(second.getNumber())))
                .map(CertificateDataApiStandIn::toCertificate)
                .collect(Collectors.toList());
    }

    @Override
    public CertificateSearchResult getCertificates(String prefix, int size, int page) {
        List<BonusCardExtended> found = ledger.findCards(number -> number.startsWith(prefix));
        CertificateSearchResult result = new CertificateSearchResult();
        result.setTotalElements(found.size());
        result.setContent(found.stream()
                .skip((long) page * size)
                .limit(size)
                .map(CertificateDataApiStandIn::toCertificate)
                .collect(Collectors.toList()));
        return result;
    }

    @Override
    public void postCertificate(BonusCard certificate) {
        ledger.postCard(certificate);
    }

    @Override
    public void putCertificate(String number, BonusCard certificate, Boolean forceBindAccount) {
        ledger.putCard(number, certificate, forceBindAccount);
    }

    @Override
    public void applyAsset(Asset asset, Boolean nonConfirm, Boolean cancelOthers, String transactionReason) {
        ledger.apply(asset, nonConfirm, cancelOthers, transactionReason, null);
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

    private static Certificate toCertificate(BonusCardExtended card) {
        Certificate certificate = new Certificate();
        certificate.setNumber(card.getNumber());
        certificate.setAccountNumber(card.getAccountNumber());
        certificate.setStatus(card.getStatus());
        certificate.setAdditionalStatus(card.getAdditionalStatus());
        certificate.setBalance(card.getBalance());
        return certificate;
    }
}
