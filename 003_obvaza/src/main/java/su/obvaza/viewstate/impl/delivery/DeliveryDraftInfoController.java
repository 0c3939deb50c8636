/*
 * Session-scoped Spring bean for draft deliveries. It forwards the Freemarker service and the
 * delivery status controller to AbstractDeliveryInfoController and inherits all of its behaviour
 * from that class.
 */
package su.obvaza.viewstate.impl.delivery;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.freemarker.IFreemarkerService;

@Component
@Scope(value = "session", proxyMode = ScopedProxyMode.NO)
public class DeliveryDraftInfoController extends AbstractDeliveryInfoController {

    public DeliveryDraftInfoController(IFreemarkerService freemarkerApi, DeliveryControlStatusController deliveryControlStatusController) {
        super(freemarkerApi, deliveryControlStatusController);
    }
}
