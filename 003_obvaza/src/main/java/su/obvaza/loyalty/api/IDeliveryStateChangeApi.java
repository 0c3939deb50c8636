package su.obvaza.loyalty.api;

import su.obvaza.loyalty.api.models.delivery.DeliveryState;
import su.obvaza.loyalty.api.models.delivery.vo.VODelivery;

public interface IDeliveryStateChangeApi {
    /**
     * @return текст ошибки или null, если статус изменен
     */
    String changeStatus(VODelivery delivery, DeliveryState state);
}
