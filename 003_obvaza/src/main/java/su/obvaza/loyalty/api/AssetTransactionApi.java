/*
 * One operation that applies an asset, shared by the bonus server client and the certificate
 * server client.
 */
package su.obvaza.loyalty.api;

import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.cards.bonuses.Asset;

public interface AssetTransactionApi {
    void applyAsset(Asset asset, Boolean nonConfirm, Boolean cancelOthers, String transactionReason)
            throws ServiceLoyaltyException;
}
