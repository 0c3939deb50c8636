/*
 * Drives the delivery (mailing) section of the loyalty UI. It shows the delivery table and its
 * side info panels in the slide panel for the delivery-table location, wires the toolbar buttons,
 * and routes add, edit and remove actions to the delivery REST API and to the edit controller for
 * each type. When the new-service flag is set, activation first shows a dialog whose OK button
 * opens an external login page and then shows the table. The table controller calls update with
 * each selection to enable or disable editing and removal. The target container is fetched from
 * the slide panel service once the template is bound, so that setup must run before the table is
 * opened.
 */
package su.obvaza.viewstate.impl.delivery;

import com.vaadin.server.BrowserWindowOpener;
import com.vaadin.server.ExternalResource;
import com.vaadin.ui.Button;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.SingleComponentContainer;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;
import org.jsoup.nodes.Entities;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.vaadin.dialogs.ConfirmDialog;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.IDeliveryRestApi;
import su.obvaza.loyalty.api.exceptions.DeliveryClientException;
import su.obvaza.loyalty.api.exceptions.DeliveryUnknownException;
import su.obvaza.loyalty.api.models.LoyaltyUser;
import su.obvaza.loyalty.api.models.delivery.DeliveryTypeEnum;
import su.obvaza.loyalty.api.models.delivery.vo.VODelivery;
import su.obvaza.loyalty.api.models.delivery.vo.VODeliveryType;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.util.service.PropertyService;
import su.obvaza.loyalty.utils.LoyaltyStateChangeResolver;
import su.obvaza.viewstate.IHeaderViewStateBuilder;
import su.obvaza.viewstate.LoyaltyLocationAware;
import su.obvaza.viewstate.SingleComponentViewStateBuilder;
import su.obvaza.viewstate.events.SubscribeBean;
import su.obvaza.viewstate.impl.SessionService;
import su.obvaza.viewstate.impl.SlidePanelService;
import su.obvaza.viewstate.impl.campaigninfo.SideInfoPanel;

import static su.obvaza.loyalty.api.models.delivery.DeliveryTypeEnum.EVENT_TYPE;
import static su.obvaza.loyalty.api.models.delivery.DeliveryTypeEnum.EXPIRING_BONUS_TYPE;
import static su.obvaza.loyalty.api.models.delivery.DeliveryTypeEnum.INFORMATION_DELIVERY_TYPE;

/**
 * Session-scoped with no proxy, so each HTTP session gets its own instance, with its own bound
 * components and target container.
 */
@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
@ClaraWired(templates = {"delivery/delivery-view.xml"})
@SubscribeBean
public class DeliveryController implements SingleComponentViewStateBuilder, LoyaltyLocationAware {
    private static final Logger log = LoggerFactory.getLogger(su.obvaza.viewstate.impl.delivery.DeliveryController.class);

    private static final String REMOVE_DELIVERY_CAPTION = "Удаление рассылки";
    private static final String NEW_DELIVERY_SERVICE_URL = "http://{0}:{1}/login";

    // Container the delivery root is placed into. It is set in claraReadyPhase from the slide
    // panel service or through setTargetComponent, and open uses it without a null check.
    private SingleComponentContainer target;

    // Falls back to false when the property is absent, in which case activation goes straight to
    // the table.
    @Value("${delivery.new.enable:false}")
    private boolean deliveryNewEnable;

    // Components bound from the delivery-view template. They must be bound before claraReadyPhase
    // or open use them.
    @UiField
    private VerticalLayout deliveryRoot;

    @UiField
    private Panel deliveryTableHolder;

    @UiField
    private Button editDeliveryBtn;

    @UiField
    private Button removeDeliveryBtn;

    @UiField
    private Button expiringBonusTypeBtn;

    @UiField
    private Button eventBonusTypeBtn;

    @UiField
    private Button addInformationDeliveryBtn;

    @UiField
    private Panel sideInfoPanelDelivery;


    private final EditExpiringBonusDeliveryController editExpiringBonusDeliveryController;

    private final EditEventBonusDeliveryController editEventBonusDeliveryController;

    private final EditInfoDeliverySmsController editInfoDeliverySmsController;

    private final DeliveryTableController deliveryTableController;

    private final IHeaderViewStateBuilder headerViewStateBuilder;

    private final DeliveryInfoController deliveryInfoController;

    private final SlidePanelService slidePanelService;

    private final IDeliveryRestApi deliveryRestApi;

    private final DeliveryDraftInfoController deliveryDraftInfoController;

    private final SideInfoPanel sideInfoPanel;

    private final SessionService sessionService;

    private final PropertyService propertyService;

    @Getter
    @Setter
    private Map<Long, Button> deliveryTypeButtons;

    // Parameters marked @Lazy receive Spring proxies that resolve the real bean on the first
    // method call, so those controllers need not exist when this one is built. The other
    // parameters are injected directly.
    @Autowired
    public DeliveryController(@Lazy EditExpiringBonusDeliveryController editExpiringBonusDeliveryController,
                              @Lazy EditEventBonusDeliveryController editEventBonusDeliveryController,
                              @Lazy EditInfoDeliverySmsController editInfoDeliverySmsController,
                              @Lazy DeliveryTableController deliveryTableController,
                              @Lazy IHeaderViewStateBuilder headerViewStateBuilder,
                              @Lazy DeliveryInfoController deliveryInfoController,
                              SlidePanelService slidePanelService,
                              IDeliveryRestApi deliveryRestApi,
                              @Lazy DeliveryDraftInfoController deliveryDraftInfoController,
                              SideInfoPanel sideInfoPanel,
                              SessionService sessionService,
                              PropertyService propertyService) {
        this.editExpiringBonusDeliveryController = editExpiringBonusDeliveryController;
        this.editEventBonusDeliveryController = editEventBonusDeliveryController;
        this.editInfoDeliverySmsController = editInfoDeliverySmsController;
        this.deliveryTableController = deliveryTableController;
        this.headerViewStateBuilder = headerViewStateBuilder;
        this.slidePanelService = slidePanelService;
        this.deliveryRestApi = deliveryRestApi;
        this.deliveryInfoController = deliveryInfoController;
        this.deliveryDraftInfoController = deliveryDraftInfoController;
        this.sideInfoPanel = sideInfoPanel;
        this.sessionService = sessionService;
        this.propertyService = propertyService;
    }

    // Entered when the delivery view becomes active. With the flag off, the table opens at once;
    // with it on, the table opens only when the user confirms the dialog. The slide panel for this
    // location is expanded in both cases, even before that choice is made or when open stops
    // because the server is unreachable.
    @Override
    public void activateViewState() {
        if (deliveryNewEnable) {
            // The intersection cast makes the listener Serializable, so it can be stored with the
            // Vaadin session.
            ConfirmDialog confirmDialog = ConfirmDialog.show(
                    UI.getCurrent(),
                    "Новый сервис рассылок",
                    "Открыть новый сервис рассылок?",
                    "OK",
                    "Отмена",
                    (ConfirmDialog.Listener & Serializable) (dialog -> open()));
            // The opener extends the dialog's OK button, so one click opens the external login
            // page in a new browser window and also runs the listener that opens the table here.
            // The configured username and password are set as parameters of that page request.
            BrowserWindowOpener opener = new BrowserWindowOpener(getDeliveryResource());
            String username = propertyService.getProperty("delivery.service.username");
            String password = propertyService.getProperty("delivery.service.password");
            opener.setParameter("username",username);
            opener.setParameter("password",password);
            opener.extend(confirmDialog.getOkButton());
        } else {
            open();
        }

        slidePanelService.setExpanded(getViewLocation(), true);

    }

    // Runs after template binding. It enables the three create buttons only if the session user
    // may create, attaches the click handlers, and fetches the target panel.
    @Override
    public void claraReadyPhase() {
        boolean canCreate = LoyaltyStateChangeResolver.canCreate(sessionService.getUser());
        expiringBonusTypeBtn.setEnabled(canCreate);
        eventBonusTypeBtn.setEnabled(canCreate);
        addInformationDeliveryBtn.setEnabled(canCreate);

        editDeliveryBtn.addClickListener((Button.ClickListener & Serializable) event -> editDelivery());

        removeDeliveryBtn.addClickListener((Button.ClickListener & Serializable) event -> removeDelivery());

        // Each create handler looks up its delivery type on the server on every click. It stops
        // when the lookup returns null, because the error has already been shown to the user.
        expiringBonusTypeBtn.addClickListener((Button.ClickListener & Serializable) event -> {
            VODeliveryType expiringBonusType = getVoDeliveryTypeByName(EXPIRING_BONUS_TYPE);
            if (expiringBonusType == null) {
                return;
            }
            addDelivery(expiringBonusType, editExpiringBonusDeliveryController);
        });

        eventBonusTypeBtn.addClickListener((Button.ClickListener & Serializable) event -> {
            VODeliveryType eventBonusType = getVoDeliveryTypeByName(EVENT_TYPE);
            if (eventBonusType == null) {
                return;
            }
            addDelivery(eventBonusType, editEventBonusDeliveryController);
        });

        addInformationDeliveryBtn.addClickListener((Button.ClickListener & Serializable) event -> {
            VODeliveryType deliveryMessageType = getVoDeliveryTypeByName(INFORMATION_DELIVERY_TYPE);
            if (deliveryMessageType == null) {
                return;
            }
            addDelivery(deliveryMessageType, editInfoDeliverySmsController);
        });
        // Must run before open, which writes into this container.
        target = slidePanelService.getTargetPanel(getViewLocation());
    }

    // Only shows an error when the delivery server cannot be reached. Otherwise it fills the table
    // holder and the side panels, swaps the delivery root into the target, sets the header label,
    // registers update as the selection callback, and then loads the table.
    private void open() {

        if (!deliveryRestApi.isAccessServer()) {
            Notification.show("Сервер рассылок недоступен", Notification.Type.ERROR_MESSAGE);
            return;
        }
        deliveryTableHolder.setContent(deliveryTableController.getDeliveryGrid());
        sideInfoPanelDelivery.setContent(sideInfoPanel.getInfoLay());
        sideInfoPanel.getInfo().setContent(deliveryInfoController.getDeliveryInfoRoot());
        sideInfoPanel.getDraftSplitPanelRightPath().setContent(deliveryDraftInfoController.getDeliveryInfoRoot());
        sideInfoPanel.showPanel(false);

        target.setContent(getDeliveryRoot());
        headerViewStateBuilder.setSectionLabel(SlidePanelService.Location.DELIVERY_TABLE);
        deliveryTableController.setEnabledControlBtn(this::update);
        updateDeliveries();
        log.debug("Activate Delivery Controller");
    }

    // Turns both lookup exceptions into a null result after logging them and showing a
    // notification: the client error with its own message, the unknown error with a prefix.
    // Callers treat null as a signal to abort.
    private VODeliveryType getVoDeliveryTypeByName(DeliveryTypeEnum typeName) {
        try {
            return deliveryRestApi.getDeliveryTypeByName(typeName);
        } catch (DeliveryClientException e) {
            log.error("Client request failed", e);
            Notification.show(e.getLocalizedMessage(), Notification.Type.ERROR_MESSAGE);
            return null;
        } catch (DeliveryUnknownException e) {
            log.error("Unknown error", e);
            Notification.show("Неизвестная ошибка: " + e.getLocalizedMessage(), Notification.Type.ERROR_MESSAGE);
            return null;
        }
    }

    // Picks what to edit: if the server returns a delivery whose parent is the selected one, that
    // draft is edited instead of the selection. A failed draft lookup is only logged, so editing
    // falls back to the selected delivery.
    private void editDelivery() {
        if (!deliveryRestApi.isAccessServer()) {
            Notification.show("Сервер рассылок недоступен.", Notification.Type.ERROR_MESSAGE);
            return;
        }
        // Single-select value of the table grid; null when nothing is selected.
        VODelivery selectedDelivery = deliveryTableController.getDeliveryGrid()
                .asSingleSelect()
                .getValue();

        if (selectedDelivery == null) {
            Notification.show("Не выбрана рассылка", Notification.Type.WARNING_MESSAGE);
            return;
        }
        VODelivery editDelivery = selectedDelivery;
        VODelivery draftDelivery = null;

        try {
            draftDelivery = deliveryRestApi.getDeliveryWithParentId(selectedDelivery.getId());
        } catch (DeliveryClientException e) {
            log.error("Client request failed", e);
        } catch (DeliveryUnknownException e) {
            log.error("Unknown error", e);
        }

        Long deliveryId = selectedDelivery.getId();

        if (draftDelivery != null) {
            deliveryId = draftDelivery.getId();
            editDelivery = draftDelivery;
        }

        // Example: a selection with id 5 and no draft keeps id 5. A draft whose id is null makes
        // this throw, even though the selection had an id.
        if (deliveryId == null) {
            throw new IllegalStateException("Selected delivery has no ID");
        }

        // The form is chosen by delivery type. At most one branch matches, a type other than these
        // three opens nothing, and a locked entity shows a notification.
        try {
            if (DeliveryTypeEnum.EXPIRING_BONUS_TYPE == editDelivery.getDeliveryType().getType()) {
                openEditForm(editExpiringBonusDeliveryController, editDelivery);
            }
            if (DeliveryTypeEnum.EVENT_TYPE == editDelivery.getDeliveryType().getType()) {
                openEditForm(editEventBonusDeliveryController, editDelivery);
            }
            if (DeliveryTypeEnum.INFORMATION_DELIVERY_TYPE == editDelivery.getDeliveryType().getType()) {
                openEditForm(editInfoDeliverySmsController, editDelivery);
            }
        } catch (EntityLockedException e) {
            Notification.show("Рассылка заблокирована");
        }
    }

    // Registers a close handler that collapses the edit slide panel, then hands the delivery over.
    // Unlike addDelivery, it does not place or expand the edit panel itself.
    private void openEditForm(EditDeliveryController editDeliveryController, VODelivery delivery) throws EntityLockedException {
        editDeliveryController.setCloseEventHandler(() -> slidePanelService.setExpanded(SlidePanelService.Location.EDIT_DELIVERY, false));
        editDeliveryController.editDelivery(delivery);
    }

    private void updateDeliveries() {
        deliveryTableController.updateStateTableAndShowInfo();
    }

    // Chooses what to delete the same way editDelivery chooses what to edit: the draft child of
    // the selection, when one is found, is deleted. Unlike editDelivery, a selection without an id
    // is rejected with a warning before the draft lookup.
    private void removeDelivery() {
        if (!deliveryRestApi.isAccessServer()) {
            Notification.show("Сервер рассылок недоступен.", Notification.Type.ERROR_MESSAGE);
            return;
        }
        VODelivery selectedDelivery = deliveryTableController.getDeliveryGrid()
                .asSingleSelect()
                .getValue();

        if (selectedDelivery == null || selectedDelivery.getId() == null) {
            Notification.show("Не выбрана рассылка", Notification.Type.WARNING_MESSAGE);
            return;
        }

        VODelivery delivery = selectedDelivery;
        VODelivery draftDelivery = null;

        try {
            draftDelivery = deliveryRestApi.getDeliveryWithParentId(selectedDelivery.getId());
        } catch (DeliveryClientException e) {
            log.error("Client request failed", e);
        } catch (DeliveryUnknownException e) {
            log.error("Unknown error", e);
        }


        Long deliveryId = selectedDelivery.getId();

        if (draftDelivery != null) {
            deliveryId = draftDelivery.getId();
            delivery = draftDelivery;
        }

        if (deliveryId == null) {
            throw new IllegalStateException("Selected delivery has no ID");
        }

        // the message is rendered as HTML, so the user-entered name is escaped
        final ConfirmDialog confirmDialog
                = ConfirmDialog.getFactory().create("Удаление рассылки", "Удалить рассылку <br>"
                + Entities.escape(String.valueOf(delivery.getDeliveryName())) + "?", "Да", "Нет", null);
        // HTML content mode is what turns the <br> into a line break. The dialog size is given in
        // percentages.
        confirmDialog.setContentMode(ConfirmDialog.ContentMode.HTML);
        confirmDialog.setHeight("18%");
        confirmDialog.setWidth("20%");

        // Effectively final copy for capture by the listener lambda, since delivery is reassigned
        // above.
        VODelivery finalDelivery = delivery;
        confirmDialog.show(
                UI.getCurrent(),
                (ConfirmDialog.Listener & Serializable) (dialog -> {
                    // Only a confirmed dialog deletes. On cancel the table is left as it is.
                    if (dialog.isConfirmed()) {
                        try {
                            deliveryRestApi.delete(finalDelivery.getId());
                            // Deselection happens only when delete returns without an exception.
                            // Delete failures are logged, and the table is refreshed whether or
                            // not the call succeeded.
                            deliveryTableController
                                    .getDeliveryGrid()
                                    .deselect(finalDelivery)
                            ;
                        } catch (DeliveryClientException e) {
                            log.error("Client request failed", e);
                        } catch (DeliveryUnknownException e) {
                            log.error("Unknown error", e);
                        }
                        deliveryTableController.updateStateTableAndShowInfo();
                    }
                }),
                true
        );
    }

    // Places the chosen edit controller's root in the edit slide panel and expands it before
    // asking the controller to start a new delivery with the given type id. The close handler set
    // here collapses that panel again. If the controller reports the entity as locked, a
    // notification is shown and the panel stays expanded.
    private void addDelivery(VODeliveryType type,
                             EditDeliveryController editDeliveryController) {
        Panel pan = slidePanelService.getTargetPanel(SlidePanelService.Location.EDIT_DELIVERY);
        pan.setContent(editDeliveryController.getDeliveryEditRoot());
        slidePanelService.setExpanded(SlidePanelService.Location.EDIT_DELIVERY, true);
        editDeliveryController.setCloseEventHandler(() -> slidePanelService.setExpanded(SlidePanelService.Location.EDIT_DELIVERY, false));
        try {
            editDeliveryController.addDelivery(type.getId());
        } catch (EntityLockedException e) {
            Notification.show("Рассылка заблокирована");
        }
    }

    // Selection callback registered with the table in open. A null selection disables both
    // buttons. Otherwise each button is enabled only if the delivery's state permits that action
    // for the session user, checked separately for editing and removal.
    public void update(VODelivery selectDelivery) {
        LoyaltyUser loyaltyUser = sessionService.getUser();
        editDeliveryBtn.setEnabled(selectDelivery != null && LoyaltyStateChangeResolver.canDeliveryEdit(selectDelivery.getDeliveryState(),loyaltyUser));
        removeDeliveryBtn.setEnabled(selectDelivery != null && LoyaltyStateChangeResolver.canDeliveryRemove(selectDelivery.getDeliveryState(),loyaltyUser));
    }

    // Lets the caller supply the container directly. claraReadyPhase also assigns this field, so
    // whichever runs last decides the target.
    @Override
    public void setTargetComponent(SingleComponentContainer component) {
        target = component;
    }

    @Override
    public SingleComponentContainer getTargetComponent() {
        return target;
    }

    // Fixed location, used when expanding the slide panel and when fetching the target container.
    @Override
    public SlidePanelService.Location getViewLocation() {
        return SlidePanelService.Location.DELIVERY_TABLE;
    }

    // Reads host and port from properties on every call. A null property value would appear in the
    // URL as the text null.
    private ExternalResource getDeliveryResource(){
        String host = propertyService.getProperty("delivery.service.host");
        String port = propertyService.getProperty("delivery.service.port");
        return new ExternalResource(MessageFormat.format(NEW_DELIVERY_SERVICE_URL,host,port));
    }

    // Root layout that open places into the target.
    public VerticalLayout getDeliveryRoot() {
        return deliveryRoot;
    }

    public Panel getDeliveryTableHolder() {
        return deliveryTableHolder;
    }
}
