package su.obvaza.stubs.delivery;

import lombok.RequiredArgsConstructor;

import su.obvaza.loyalty.api.IDeliveryLockApi;

/**
 * Stand-in for the delivery manager's edit-lock REST API ({@link IDeliveryLockApi}) over the in-process
 * {@link DeliveryManager}: a lock session keeps the delivery as it was, commit keeps the changes, revert restores it.
 */
@RequiredArgsConstructor
public class DeliveryLockApi implements IDeliveryLockApi {

    private final DeliveryManager manager;

    @Override
    public Integer lockDelivery(Long deliveryId) {
        return manager.lock(deliveryId);
    }

    @Override
    public void commit(Integer lockSession) {
        manager.commit(lockSession);
    }

    @Override
    public void revert(Integer lockSession) {
        manager.revert(lockSession);
    }
}
