/*
 * Locks a delivery by id and returns an Integer session, which commit or revert take to finish the
 * lock. IDeliveryRestApi.updateWithSession also takes that session.
 */
package su.obvaza.loyalty.api;

import su.obvaza.loyalty.api.exceptions.DeliveryClientException;
import su.obvaza.loyalty.api.exceptions.DeliveryUnknownException;

public interface IDeliveryLockApi {
    /**
     * @return идентификатор сессии блокировки
     */
    Integer lockDelivery(Long deliveryId) throws DeliveryClientException, DeliveryUnknownException;

    void commit(Integer lockSession);

    /**
     * Unlike commit, revert can fail with delivery exceptions.
     */
    void revert(Integer lockSession) throws DeliveryClientException, DeliveryUnknownException;
}
