/*
 * Shows the details of one delivery and the buttons that change its status. render builds a
 * context map from the current VODelivery and gives it to a Freemarker template whose output
 * becomes deliveryLbl's text. It also hands the same delivery to DeliveryControlStatusController,
 * whose button layout is placed in changeStatusBtnPanel after construction. showDelivery stores
 * the delivery and a refresh callback, then renders again.
 */
package su.obvaza.viewstate.impl.delivery;

import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.VerticalLayout;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.exceptions.DeliveryClientException;
import su.obvaza.loyalty.api.exceptions.DeliveryUnknownException;
import su.obvaza.loyalty.api.models.delivery.DeliveryState;
import su.obvaza.loyalty.api.models.delivery.vo.VODelivery;
import su.obvaza.loyalty.boot.webapp.ClaraWireCallback;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.freemarker.FreemarkerException;
import su.obvaza.loyalty.freemarker.IFreemarkerService;
import su.obvaza.loyalty.utils.AwesomeIconAttributeParser;

@ClaraWired(templates = "delivery/delivery-info.xml", attributeParsers = AwesomeIconAttributeParser.class)
public abstract class AbstractDeliveryInfoController implements ClaraWireCallback {
    private static final Logger log = LoggerFactory.getLogger(AbstractDeliveryInfoController.class);

    @UiField
    private VerticalLayout deliveryInfoRoot;
    @UiField
    private Label deliveryLbl;
    @UiField
    private Label nameDeliveryLbl;
    @UiField
    private Panel changeStatusBtnPanel;

    private VODelivery voDelivery;
    private UpdateDeliveriesCallback updateDeliveriesCallback;

    private final IFreemarkerService freemarkerService;
    private final DeliveryControlStatusController deliveryControlStatusController;

    @Autowired
    public AbstractDeliveryInfoController(
            IFreemarkerService freemarkerService,
            @Lazy DeliveryControlStatusController deliveryControlStatusController
    ) {
        this.freemarkerService = freemarkerService;
        this.deliveryControlStatusController = deliveryControlStatusController;
    }

    /**
     * Renders whatever voDelivery holds when wiring finishes, which is null unless showDelivery
     * ran first. Request failures are logged and shown as error notifications here rather than
     * passed up.
     */
    @Override
    public void claraReadyPhase() {
        try {
            render();
        } catch (DeliveryClientException e) {
            log.error("Client request failed", e);
            Notification.show("Неверный запрос: " + e.getLocalizedMessage(), Notification.Type.ERROR_MESSAGE);
        } catch (DeliveryUnknownException e) {
            log.error("Unknown error", e);
            Notification.show("Неизвестная ошибка: " + e.getLocalizedMessage(), Notification.Type.ERROR_MESSAGE);
        }
    }

    /**
     * Needs changeStatusBtnPanel and the status controller's controlDeliveryState to be set
     * already when Spring calls this method.
     */
    @PostConstruct
    public void postConstruct() {
        changeStatusBtnPanel.setContent(deliveryControlStatusController.getControlDeliveryState());
    }

    private void render() throws DeliveryClientException, DeliveryUnknownException {
        Map<String, Object> ctx = new HashMap<>();
        // The delivery key is added even when it is null, so the template always gets it; the
        // other keys are added only for parts that are not null.
        ctx.put("delivery", voDelivery);

        // Runs before the null checks because the status controller handles null itself by hiding
        // its layout. If it throws, this method ends before any label changes.
        deliveryControlStatusController.showInfoDelivery(voDelivery);
        if (voDelivery != null) {
            if (voDelivery.getAdapter() != null) {
                ctx.put("adapter", voDelivery.getAdapter().getName());
            }
            if (voDelivery.getDeliveryType() != null) {
                ctx.put("deliveryType", voDelivery.getDeliveryType().getName());
            }
            if (voDelivery.getContents() != null) {
                ctx.put("contents", voDelivery.getContents());
            }
            if (voDelivery.getConditions() != null) {
                ctx.put("conditions", voDelivery.getConditions());
            }
            nameDeliveryLbl.setValue(voDelivery.getDeliveryName());
        }
        // The lambda ignores its argument and reads updateDeliveriesCallback only when it is
        // called, so it uses the callback stored by the latest showDelivery.
        deliveryControlStatusController.setGridDeliveryCallback(delivery -> updateDeliveriesCallback.update());
        nameDeliveryLbl.setVisible(voDelivery != null);
        // Buttons are hidden when there is no delivery or the delivery is already CLOSE; for
        // example, a closed delivery shows its name but no buttons.
        changeStatusBtnPanel.setVisible(voDelivery != null && voDelivery.getDeliveryState() != DeliveryState.CLOSE);

        try {
            String props = freemarkerService.processTemplate(ctx, "delivery-properties-template.ftl");
            deliveryLbl.setValue(props);
        } catch (FreemarkerException ex) {
            log.error("Render delivery view", ex);
        }

    }

    /**
     * Unlike claraReadyPhase, this method lets request exceptions from render reach the caller.
     */
    public void showDelivery(
            VODelivery delivery,
            UpdateDeliveriesCallback updateDeliveriesCallback
    ) throws
        DeliveryClientException,
        DeliveryUnknownException {
        voDelivery = delivery;
        this.updateDeliveriesCallback = updateDeliveriesCallback;
        render();
    }

    public VerticalLayout getDeliveryInfoRoot() {
        return deliveryInfoRoot;
    }

    public interface UpdateDeliveriesCallback {
        void update();
    }

}
