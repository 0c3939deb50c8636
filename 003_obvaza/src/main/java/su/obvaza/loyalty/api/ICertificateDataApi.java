/*
 * Contract of the certificate server client. It reuses applyAsset and the accessibility and info
 * checks, but not the compatibility check. Certificates are created and updated as BonusCard
 * objects and read by number, by a BigDecimal range, or by prefix in pages. Their asset
 * transactions are cancelled and read by session id.
 */
package su.obvaza.loyalty.api;

import java.math.BigDecimal;
import java.util.List;

import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.Certificate;
import su.obvaza.loyalty.api.models.CertificateSearchResult;
import su.obvaza.loyalty.api.models.cards.bonuses.AssetExtended;
import su.obvaza.loyalty.api.models.cards.bonuses.BonusCard;

/**
 * Клиент сервера сертификатов.
 */
public interface ICertificateDataApi extends AssetTransactionApi, ServerAccessibilityChecker, ServerInfoChecker {
    /**
     * Named isAuthentication here, while the bonus and coupon clients use isAuthorized, and it
     * declares no checked exception.
     */
    boolean isAuthentication();

    boolean isServerCorrectMode() throws ServiceLoyaltyException;

    Certificate getCertificate(String number) throws ServiceLoyaltyException;

    List<Certificate> getCertificates(BigDecimal from, BigDecimal to);

    CertificateSearchResult getCertificates(String prefix, int size, int page);

    void postCertificate(BonusCard certificate) throws ServiceLoyaltyException;

    void putCertificate(String number, BonusCard certificate, Boolean forceBindAccount) throws ServiceLoyaltyException;

    void cancelAsset(String sessionId, String transactionReason);

    List<AssetExtended> getAssetTransactions(String sessionId);

    List<AssetExtended> getExtendedAssets(String number, int page, int pageSize);
}
