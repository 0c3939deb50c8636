/*
 * Session-scoped Spring bean with no scoped proxy. It takes all of its behaviour from
 * AbstractDeliveryInfoController, passing the Freemarker service and the delivery status
 * controller up. As a separate class, it gets its own instance per session, apart from
 * DeliveryDraftInfoController.
 */
package su.obvaza.viewstate.impl.delivery;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.freemarker.IFreemarkerService;

@Component
@Scope(value = "session", proxyMode = ScopedProxyMode.NO)
public class DeliveryInfoController extends AbstractDeliveryInfoController {

    private final static Logger log = LoggerFactory.getLogger(DeliveryInfoController.class);

    public DeliveryInfoController(IFreemarkerService freemarkerApi, DeliveryControlStatusController deliveryControlStatusController) {
        super(freemarkerApi, deliveryControlStatusController);
    }
}
