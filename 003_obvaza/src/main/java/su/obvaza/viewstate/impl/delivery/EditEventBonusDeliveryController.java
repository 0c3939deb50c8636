/*
 * Creates a new event-bonus delivery draft and opens it for editing through the inherited edit
 * flow of EditDeliveryController. Spring keeps one instance per HTTP session. addDelivery fills a
 * fresh VODelivery with an empty variable list, DRAFT state, a generated name and the delivery
 * type looked up by id, then passes it to editDelivery. resetComponents is overridden with an
 * empty body.
 */
package su.obvaza.viewstate.impl.delivery;

import java.security.SecureRandom;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.IAdapterRestApi;
import su.obvaza.loyalty.api.IDeliveryLockApi;
import su.obvaza.loyalty.api.IDeliveryRestApi;
import su.obvaza.loyalty.api.exceptions.DeliveryClientException;
import su.obvaza.loyalty.api.exceptions.DeliveryUnknownException;
import su.obvaza.loyalty.api.models.delivery.DeliveryState;
import su.obvaza.loyalty.api.models.delivery.vo.VODelivery;
import su.obvaza.loyalty.api.models.delivery.vo.VODeliveryType;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.viewstate.impl.SlidePanelService;
import su.obvaza.viewstate.impl.administration.delivery.DeliveryVariablesUtil;
import su.obvaza.viewstate.impl.delivery.condition.DeliveryConditionTableController;
import su.obvaza.viewstate.impl.delivery.content.DeliveryContentTableController;

@Component
@Scope("session")
@ClaraWired(templates = "delivery/event-delivery-edit.xml")
public class EditEventBonusDeliveryController extends EditDeliveryController {

    private static final Logger log = LoggerFactory.getLogger(EditEventBonusDeliveryController.class);

    /**
     * All collaborators go straight to the base class; the table controller is injected through a
     * lazy proxy, so it is only resolved on first use.
     */
    @Autowired
    public EditEventBonusDeliveryController(IDeliveryRestApi deliveryRestApi,
                                            IDeliveryLockApi deliveryLockApi,
                                            @Lazy DeliveryTableController deliveryTableController,
                                            SlidePanelService slidePanelService,
                                            IAdapterRestApi adapterRestApi,
                                            DeliveryContentTableController deliveryContentTableController,
                                            DeliveryConditionTableController deliveryConditionTableController,
                                            DeliveryVariablesUtil deliveryVariablesUtil) {
        super(deliveryRestApi, deliveryLockApi, deliveryTableController, slidePanelService, adapterRestApi,
                deliveryContentTableController, deliveryConditionTableController, deliveryVariablesUtil);
    }

    @Override
    public void addDelivery(Long deliveryTypeId) throws EntityLockedException {
        VODelivery voDelivery = new VODelivery();
        // An empty list instead of null lets code that reads the variables iterate or add without
        // a null check.
        voDelivery.setDeliveryActualVariables(new ArrayList<>());
        voDelivery.setDeliveryState(DeliveryState.DRAFT);
        // The suffix is a random int from 0 to 99999, for example 4271, so drafts made in a row
        // usually get different names, though repeats remain possible.
        voDelivery.setDeliveryName("черновик событий - " + new SecureRandom().nextInt(100000));

        VODeliveryType type = null;
        // Either API exception is only logged, type stays null, and the draft is still opened for
        // editing without a delivery type.
        try {
            type = deliveryRestApi.getDeliveryTypeById(deliveryTypeId);
        } catch (DeliveryClientException e) {
            log.error("Client request failed", e);
        } catch (DeliveryUnknownException e) {
            log.error("Unknown error", e);
        }
        voDelivery.setDeliveryType(type);

        // Hands the unsaved draft to the inherited editDelivery flow.
        editDelivery(voDelivery);
    }

    /**
     * Empty override, so calling it clears no component state in this editor.
     */
    @Override
    public void resetComponents() {}
}
