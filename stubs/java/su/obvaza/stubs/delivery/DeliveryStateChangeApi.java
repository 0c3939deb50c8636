package su.obvaza.stubs.delivery;

import lombok.RequiredArgsConstructor;

import su.obvaza.loyalty.api.IDeliveryStateChangeApi;
import su.obvaza.loyalty.api.models.delivery.DeliveryState;
import su.obvaza.loyalty.api.models.delivery.vo.VODelivery;

/**
 * Stand-in for the delivery manager's state-change REST API ({@link IDeliveryStateChangeApi}) over the in-process
 * {@link DeliveryManager}; activation records the sending, nothing is sent.
 */
@RequiredArgsConstructor
public class DeliveryStateChangeApi implements IDeliveryStateChangeApi {

    private final DeliveryManager manager;

    @Override
    public String changeStatus(VODelivery delivery, DeliveryState state) {
        return manager.changeStatus(delivery.getId(), state);
    }
}
