/*
 * Manages the status-change buttons for one delivery. claraReadyPhase must run first: it creates
 * one button for each DeliveryStatus, adds it to controlDeliveryState and records it in
 * buttonState under its target state. showInfoDelivery then stores the delivery and shows only the
 * buttons for states the resolver allows. A click checks that the server can be reached, reloads
 * the delivery to catch changes made meanwhile, requests the state change and then calls the grid
 * callback, which must be set by that time.
 */
package su.obvaza.viewstate.impl.delivery;

import com.vaadin.ui.Button;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.Notification;

import java.io.Serializable;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.IDeliveryRestApi;
import su.obvaza.loyalty.api.IDeliveryStateChangeApi;
import su.obvaza.loyalty.api.exceptions.DeliveryClientException;
import su.obvaza.loyalty.api.exceptions.DeliveryUnknownException;
import su.obvaza.loyalty.api.models.LoyaltyUser;
import su.obvaza.loyalty.api.models.delivery.DeliveryState;
import su.obvaza.loyalty.api.models.delivery.vo.VODelivery;
import su.obvaza.loyalty.boot.webapp.ClaraWireCallback;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.utils.AwesomeIconAttributeParser;
import su.obvaza.loyalty.utils.LoyaltyStateChangeResolver;
import su.obvaza.viewstate.impl.SessionService;

@Component
@Scope("prototype")
@ClaraWired(templates = "delivery/delivery-control-status.xml", attributeParsers = AwesomeIconAttributeParser.class)
public class DeliveryControlStatusController implements ClaraWireCallback {
    private static final Logger log = LoggerFactory.getLogger(DeliveryControlStatusController.class);

    @UiField
    private CssLayout controlDeliveryState;

    /**
     * The delivery last passed to showInfoDelivery; run reads it when a button is clicked.
     */
    private VODelivery delivery;

    private final SessionService sessionService;
    private final IDeliveryRestApi deliveryRestApi;
    private final IDeliveryStateChangeApi deliveryStateChangeApi;

    /**
     * Holds one button per target state and is iterated in DeliveryState declaration order.
     */
    private final EnumMap<DeliveryState, Button> buttonState;
    private GridDeliveryCallback gridDeliveryCallback;

    @Autowired
    public DeliveryControlStatusController(
            SessionService sessionService,
            IDeliveryRestApi deliveryRestApi,
            IDeliveryStateChangeApi deliveryStateChangeApi
    ) {
        this.sessionService = sessionService;
        this.deliveryRestApi = deliveryRestApi;
        this.deliveryStateChangeApi = deliveryStateChangeApi;
        buttonState = new EnumMap<>(DeliveryState.class);
    }

    @Override
    public void claraReadyPhase() {
        // Buttons are added in DeliveryStatus declaration order and stay visible until
        // showInfoDelivery hides the ones that are not allowed.
        Arrays.stream(DeliveryStatus.values()).forEach(status -> {
            Button button = new Button();
            button.setId(status.getIdBtn());
            button.setCaption(status.getCaption());
            button.setDescription(status.getDescription());
            // Each listener keeps its own target state, but the delivery is read from the field at
            // the moment of the click.
            button.addClickListener((Button.ClickListener & Serializable) event -> run(status.getDeliveryState()));
            buttonState.put(status.getDeliveryState(), button);
            controlDeliveryState.addComponent(button);
        });
    }

    private void run(DeliveryState deliveryState) {
        if (!deliveryRestApi.isAccessServer()) {
            Notification.show(
                    "Нет связи с сервером рассылок. Обратитесь к администратору.",
                    Notification.Type.TRAY_NOTIFICATION
            );
            return;
        }
        // A failed fetch and a changed delivery both return null, so both lead to the same
        // notification.
        VODelivery syncedDelivery = syncDeliveryState(delivery);
        if (syncedDelivery == null) {
            Notification.show("Рассылка была обновлена другим пользователем или процессом");
            return;
        }
        changeStatusDelivery(syncedDelivery, deliveryState);
    }

    /**
     * Returns the server copy only when it equals the stored delivery. If someone else changed the
     * delivery after it was shown and equals reports a difference, it logs a warning and returns
     * null.
     */
    private VODelivery syncDeliveryState(VODelivery delivery)  {
        if (delivery == null) {
            return null;
        }
        log.info("Synchronization delivery with id {}", delivery.getId());
        VODelivery dbDelivery = null;
        try {
            dbDelivery = deliveryRestApi.getEntityById(delivery.getId());
        } catch (DeliveryClientException e) {
            log.error("Client request failed", e);
        } catch (DeliveryUnknownException e) {
            log.error("Unknown error", e);
        }
        if (dbDelivery == null) {
            return null;
        }
        VODelivery newLoadedDelivery = null;
        if (delivery.equals(dbDelivery)) {
            newLoadedDelivery = dbDelivery;
        }
        if (newLoadedDelivery == null) {
            log.warn("Delivery with id {} changed on server", dbDelivery.getId());
            return null;
        }
        return newLoadedDelivery;
    }

    private void changeStatusDelivery(VODelivery delivery, DeliveryState deliveryState) {
        if (delivery == null) {
            return;
        }
        // A non-null string is shown as the error text, and null means there is no error to
        // report.
        String error = deliveryStateChangeApi.changeStatus(delivery, deliveryState);
        if (error != null) {
            Notification.show("", error, Notification.Type.ERROR_MESSAGE);
        }
        // The grid callback is called even after an error message, so the caller is told in both
        // cases.
        gridDeliveryCallback.update(delivery);
    }

    public void showInfoDelivery(VODelivery delivery) throws
        DeliveryClientException,
        DeliveryUnknownException
        {
        this.delivery = delivery;
        // For a null delivery only the container is hidden; each button keeps its earlier
        // visibility.
        controlDeliveryState.setVisible(delivery != null);
        if (delivery != null) {
            LoyaltyUser loyaltyUser = SessionService.getUser();
            // Loads the deliveries whose parent id is this delivery's id for the resolver.
            // Exceptions from this call reach the caller.
            List<VODelivery> draftDeliveries = deliveryRestApi.getAllDeliveryWithParentId(delivery.getId());
            List<DeliveryState> states = LoyaltyStateChangeResolver.canChangeDeliveryState(
                    delivery,
                    draftDeliveries,
                    loyaltyUser
            );
            // Every button is shown or hidden here, so a state not in the list hides its button.
            // For example, a list of DRAFT and CLOSE leaves only the draft and close buttons
            // visible.
            for (Map.Entry<DeliveryState, Button> button : buttonState.entrySet()) {
                button.getValue().setVisible(states.contains(button.getKey()));
            }
        }
    }

    public CssLayout getControlDeliveryState() {
        return controlDeliveryState;
    }

    public void setGridDeliveryCallback(GridDeliveryCallback gridDeliveryCallback) {
        this.gridDeliveryCallback = gridDeliveryCallback;
    }

    public interface GridDeliveryCallback {
        void update(VODelivery delivery);
    }
    public interface ControlDeliveryCallback {
        void update(VODelivery delivery);
    }

    /**
     * Each constant links a button id, caption and description to the DeliveryState the button
     * requests. The six constants use six different states, so each state gets its own button.
     */
    public enum DeliveryStatus {
        TO_DRAFT(
                "toDraftDeliveryBtn",
                "Перенести в черновик",
                "Перенести выбранную рассылку в черновик",
                DeliveryState.DRAFT
        ),
        TO_CONFIRM(
                "toConfirmDeliveryBtn",
                "На подтверждение",
                "Отправить выбранную рассылку на подтверждение",
                DeliveryState.CONFIRM
        ),
        TO_ACTIVE(
                "toActiveDeliveryBtn",
                "Активировать",
                "Активировать выбранную рассылку",
                DeliveryState.ACTIVE
        ),
        TO_DRAFT_ACTIVE(
                "toDraftActiveDeliveryBtn",
                "Черновик активной рассылки",
                "Создать черновик выбранной рассылки",
                DeliveryState.DRAFT_ACTIVE
        ),
        TO_CONFIRM_DRAFT_ACTIVE(
                "draftToConfirmDraftActiveBtn",
                "На подтверждение",
                "Отправить выбранную рассылку на подтверждение",
                DeliveryState.CONFIRM_DRAFT_ACTIVE
        ),
        TO_CLOSE(
                "toCloseDeliveryBtn",
                "Прервать",
                "Прервать действие выбранной рассылки",
                DeliveryState.CLOSE
        );

        private String idBtn;
        private String caption;
        private String description;
        private DeliveryState deliveryState;

        DeliveryStatus(String idBtn, String caption, String description, DeliveryState deliveryState) {
            this.idBtn = idBtn;
            this.caption = caption;
            this.description = description;
            this.deliveryState = deliveryState;
        }

        public String getIdBtn() {
            return idBtn;
        }

        public String getCaption() {
            return caption;
        }

        public String getDescription() {
            return description;
        }

        public DeliveryState getDeliveryState() {
            return deliveryState;
        }
    }

}
