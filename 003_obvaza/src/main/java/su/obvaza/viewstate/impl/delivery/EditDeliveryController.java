/*
 * Drives a Vaadin form that edits an existing delivery or creates a new one. Clara injects the
 * widgets, and claraReadyPhase must run first, because it builds the binder and the gateway list
 * that every later call uses. editDelivery takes a server lock for an existing delivery and loads
 * it. It then refreshes the adapter list, opens the slide panel, rebuilds the variable fields,
 * content and conditions, and binds the bean. Save checks the form and every variable binder and
 * requires some content, then creates the delivery, or updates and commits under the lock. Cancel
 * reverts the lock. The delivery, lockSession, variables and variableBinders fields carry this
 * state between the calls.
 */
package su.obvaza.viewstate.impl.delivery;

import com.vaadin.data.Binder;
import com.vaadin.data.ValueProvider;
import com.vaadin.data.converter.StringToLongConverter;
import com.vaadin.data.provider.DataProvider;
import com.vaadin.data.provider.ListDataProvider;
import com.vaadin.data.validator.StringLengthValidator;
import com.vaadin.server.SerializablePredicate;
import com.vaadin.server.Setter;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.ItemCaptionGenerator;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.TextField;

import java.io.Serializable;
import java.text.NumberFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.web.client.RestClientException;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.IAdapterRestApi;
import su.obvaza.loyalty.api.IDeliveryLockApi;
import su.obvaza.loyalty.api.IDeliveryRestApi;
import su.obvaza.loyalty.api.exceptions.DeliveryClientException;
import su.obvaza.loyalty.api.exceptions.DeliveryUnknownException;
import su.obvaza.loyalty.api.models.delivery.spec.VOEntity;
import su.obvaza.loyalty.api.models.delivery.vo.VODelivery;
import su.obvaza.loyalty.api.models.delivery.vo.VODeliveryActualVariable;
import su.obvaza.loyalty.api.models.delivery.vo.VODeliveryType;
import su.obvaza.loyalty.api.models.delivery.vo.VODeliveryVariable;
import su.obvaza.loyalty.api.models.delivery.vo.condition.VOCondition;
import su.obvaza.loyalty.api.models.delivery.vo.content.VOContent;
import su.obvaza.loyalty.api.models.delivery.vo.gateway.VOAdapter;
import su.obvaza.loyalty.boot.webapp.ClaraWireCallback;
import su.obvaza.viewstate.impl.SlidePanelService;
import su.obvaza.viewstate.impl.administration.delivery.DeliveryVariablesUtil;
import su.obvaza.viewstate.impl.delivery.condition.DeliveryConditionTableController;
import su.obvaza.viewstate.impl.delivery.content.DeliveryContentTableController;
import su.obvaza.viewstate.impl.validator.v8.ValidationUtil;

/**
 * Subclasses supply addDelivery and resetComponents; the shared edit, save and cancel flow stays
 * here.
 */
abstract public class EditDeliveryController implements ClaraWireCallback {

    private static final Logger log = LoggerFactory.getLogger(EditDeliveryController.class);

    /**
     * Log messages shared by every catch block that swallows a REST error and continues with a
     * null result.
     */
    private static final String CLIENT_REQUEST_FAILED = "Client request failed";
    private static final String UNKNOWN_ERROR = "Unknown error";

    protected CloseEventEditDeliveryHandler closeEventHandler;

    protected Binder<VODelivery> deliveryFormBinder;
    /**
     * Each actual variable maps to its own binder and field component; resetDeliveryVariables
     * rebuilds it and save reads the entered values back from it.
     */
    protected Map<VODeliveryActualVariable, Map.Entry<Binder<VODeliveryActualVariable>, Component>> variables;

    protected VODelivery delivery;
    /**
     * Session id returned by lockDelivery. Null means no lock is held: new deliveries never get
     * one, revertLock clears it, and a successful save sets it back to null.
     */
    protected Integer lockSession;

    @UiField
    protected TextField deliveryId;

    private ListDataProvider<VOAdapter> gatewayAdapterListDataProvider;

    /**
     * Backing list of the gateway combo. The data provider wraps this same list, so updateCache
     * changes it in place rather than replacing it.
     */
    private List<VOAdapter> voGatewayAdapters;
    /**
     * One binder per variable field. It stays null until resetDeliveryVariables runs, and in that
     * case validateVariables returns false.
     */
    private List<Binder> variableBinders;

    @UiField
    private Panel deliveryEditRoot;
    @UiField
    private TextField deliveryName;
    @UiField
    private ComboBox<VOAdapter> deliveryGateway;
    @UiField
    private Button saveDeliveryBtn;
    @UiField
    private Button closeDeliveryEditBtn;
    @UiField
    private FormLayout deliveryVariables;
    @UiField
    private HorizontalLayout createDeliveryButtons;

    @UiField
    private Panel deliveryContent;
    @UiField
    private Panel deliveryCondition;

    protected final IDeliveryRestApi deliveryRestApi;
    private final SlidePanelService slidePanelService;
    private final IDeliveryLockApi deliveryLockApi;
    private final DeliveryTableController deliveryTableController;
    private final IAdapterRestApi adapterRestApi;

    private final DeliveryContentTableController deliveryContentTableController;
    private final DeliveryConditionTableController deliveryConditionTableController;

    private final DeliveryVariablesUtil deliveryVariablesUtil;

    public EditDeliveryController(IDeliveryRestApi deliveryRestApi,
                                  IDeliveryLockApi deliveryLockApi,
                                  @Lazy DeliveryTableController deliveryTableController,
                                  SlidePanelService slidePanelService,
                                  IAdapterRestApi adapterRestApi,
                                  DeliveryContentTableController deliveryContentTableController,
                                  DeliveryConditionTableController deliveryConditionTableController,
                                  DeliveryVariablesUtil deliveryVariablesUtil) {
        this.deliveryRestApi = deliveryRestApi;
        this.deliveryLockApi = deliveryLockApi;
        this.deliveryTableController = deliveryTableController;
        this.slidePanelService = slidePanelService;
        this.adapterRestApi = adapterRestApi;

        this.deliveryContentTableController = deliveryContentTableController;
        this.deliveryConditionTableController = deliveryConditionTableController;
        this.deliveryVariablesUtil = deliveryVariablesUtil;
    }

    @Override
    public void claraReadyPhase() {

        // The lambda reads the delivery field when the button is clicked, so it saves whichever
        // delivery is bound at that moment.
        saveDeliveryBtn.addClickListener((Button.ClickListener & Serializable) event -> saveDeliveryHandler(delivery));
        closeDeliveryEditBtn.addClickListener((Button.ClickListener & Serializable) event -> cancelDelivery());

        voGatewayAdapters = new ArrayList<>();

        // The combo shows voGatewayAdapters through this provider, so after updateCache changes
        // the list, refreshAll must be called.
        gatewayAdapterListDataProvider = DataProvider.ofCollection(voGatewayAdapters);
        deliveryGateway.setDataProvider(gatewayAdapterListDataProvider);
        deliveryGateway.setItemCaptionGenerator((ItemCaptionGenerator & Serializable) entity -> ((VOEntity) entity).getName());

        deliveryFormBinder = new Binder<>(VODelivery.class);

        // The setter is null, so the id is display-only: the binder never writes the field back
        // into the bean.
        deliveryFormBinder.forField(deliveryId)
                .withNullRepresentation("")
                .withConverter(new StringToLongConverter("Значение недопустимо") {
                    // ids are shown without digit grouping
                    @Override
                    protected NumberFormat getFormat(Locale locale) {
                        // Grouping is turned off so that an id such as 1234567 reads as one
                        // unbroken number instead of being split into digit groups by the locale.
                        NumberFormat numberFormat = super.getFormat(locale);
                        numberFormat.setGroupingUsed(false);
                        return numberFormat;
                    }
                })
                .bind((ValueProvider<VODelivery, Long> & Serializable) entity -> ((VOEntity) entity).getId(), null);

        // The name must be 1 to 255 characters and not blank. For example, three spaces pass the
        // length check but fail the trim check.
        deliveryFormBinder.forField(deliveryName)
                .withNullRepresentation("")
                .withValidator(new StringLengthValidator(ValidationUtil.getLengthErrorMessage("Превышено количество символов в строке", 1, 255), 1, 255))
                .withValidator((SerializablePredicate<String> & Serializable) value -> !value.trim().isEmpty(), "Значение не может быть пустым")
                .bind((ValueProvider<VODelivery, String> & Serializable) entity -> ((VODelivery) entity).getDeliveryName(),
                        (Setter<VODelivery, String> & Serializable) (bean, fieldValue) -> ((VODelivery) bean).setDeliveryName(fieldValue));

        // Empty selection is turned off here, and the nonNull validator below also rejects a
        // missing adapter, for instance a new delivery with none set.
        deliveryGateway.setEmptySelectionAllowed(false);
        deliveryGateway.setScrollToSelectedItem(true);

        deliveryFormBinder.forField(deliveryGateway)
                .withValidator(Objects::nonNull, "Значение не может быть пустым")
                .bind((ValueProvider<VODelivery, VOAdapter> & Serializable) entity -> ((VODelivery) entity).getAdapter(),
                        (Setter<VODelivery, VOAdapter> & Serializable) (bean, fieldValue) -> ((VODelivery) bean).setAdapter(fieldValue));

        // Embeds the root components of the content and condition table controllers inside this
        // form's panels.
        deliveryContent.setContent(deliveryContentTableController.getDeliveryContentRoot());
        deliveryCondition.setContent(deliveryConditionTableController.getDeliveryConditionRoot());
    }

    /**
     * A non-null id means an existing delivery, which is locked first; a lock call that fails or
     * returns null raises EntityLockedException before anything loads. A null id starts a new
     * delivery.
     */
    protected void editDelivery(VODelivery delivery) throws EntityLockedException {

        if (delivery.getId() != null) {

            try {
                lockSession = deliveryLockApi.lockDelivery(delivery.getId());
            } catch (DeliveryClientException e) {
                log.error(CLIENT_REQUEST_FAILED, e);
            } catch (DeliveryUnknownException e) {
                log.error(UNKNOWN_ERROR, e);
            }
            if (lockSession == null) {
                throw new EntityLockedException();
            }

            // The field is cleared before the fetch so that a swallowed REST error shows up as
            // null in the check below.
            this.delivery = null;
            try {
                this.delivery = deliveryRestApi.getEntityById(delivery.getId());
            } catch (DeliveryClientException e) {
                log.error(CLIENT_REQUEST_FAILED, e);
            } catch (DeliveryUnknownException e) {
                log.error(UNKNOWN_ERROR, e);
            }
            // If the load fails, the lock just taken is released and the form is not opened.
            if (this.delivery == null) {
                revertLock();
                Notification.show("Не удалось загрузить рассылку", Notification.Type.ERROR_MESSAGE);
                return;
            }

            deliveryId.setVisible(true);
        } else {
            // A new delivery uses the passed object itself and gets today's date as its create
            // date; the id field is hidden because there is no id yet.
            this.delivery = delivery;
            this.delivery.setCreateDate(LocalDate.now());
            deliveryId.setVisible(false);
        }

        // Adapters are refreshed before setBean, so the combo's item list is current when the
        // bean's adapter is read into it.
        updateCache();

        openForm();

        resetDeliveryVariables(this.delivery);
        resetComponents();
        resetDeliveryContent(this.delivery);
        deliveryConditionTableController.showCondition(this.delivery);

        // Rebinding with setBean makes the binder write each valid field change straight into
        // this.delivery, which save then sends.
        deliveryFormBinder.removeBean();
        deliveryFormBinder.setBean(this.delivery);
    }

    /**
     * The cached list is replaced only when the request returns a non-empty list. On an error or
     * an empty result the previous adapters stay shown.
     */
    protected void updateCache() {

        List<VOAdapter> adapters = null;
        try {
            adapters = adapterRestApi.getEntities();
        } catch (DeliveryClientException e) {
            log.error(CLIENT_REQUEST_FAILED, e);
        } catch (DeliveryUnknownException e) {
            log.error(UNKNOWN_ERROR, e);
        }

        if (!CollectionUtils.isEmpty(adapters)) {
            voGatewayAdapters.clear();
            voGatewayAdapters.addAll(adapters);
            gatewayAdapterListDataProvider.refreshAll();
        }
    }

    /**
     * Expands the edit-delivery slide panel and puts this form's root panel into it.
     */
    protected void openForm() {

        slidePanelService.setExpanded(SlidePanelService.Location.EDIT_DELIVERY, true);
        Panel pan = slidePanelService.getTargetPanel(SlidePanelService.Location.EDIT_DELIVERY);
        pan.setContent(getDeliveryEditRoot());
    }

    private void resetDeliveryContent(VODelivery delivery) {
        deliveryContentTableController.showContents(delivery);
    }

    /**
     * If the variables request fails, vars stays null and is still passed to the util. The layout
     * is cleared first, so fields from a previously edited delivery never remain.
     */
    protected void resetDeliveryVariables(VODelivery delivery) {
        VODeliveryType type = delivery.getDeliveryType();
        List<VODeliveryVariable> vars = null;
        try {
            vars = deliveryRestApi.getDeliveryVariablesForType(
                    type);
        } catch (DeliveryClientException e) {
            log.error(CLIENT_REQUEST_FAILED, e);
        } catch (DeliveryUnknownException e) {
            log.error(UNKNOWN_ERROR, e);
        }
        getDeliveryVariables().removeAllComponents();
        // A copy is made so that building fields works on its own list, not on the bean's
        // collection.
        List<VODeliveryActualVariable> actualVariables = new ArrayList<>(delivery.getDeliveryActualVariables());
        variables = deliveryVariablesUtil.makeFieldsForDeliveryActualVariables(vars, actualVariables);
        variableBinders = new ArrayList<>();
        // Keeps only the binders, so validateVariables can check them without touching the
        // components.
        variables.forEach((voActualVariable, binderComponentEntry) ->
                variableBinders.add(binderComponentEntry.getKey()));
        DeliveryVariablesUtil.componentToLayout(getDeliveryVariables(),
                variables);
    }

    abstract public void addDelivery(Long deliveryTypeId) throws EntityLockedException;

    public abstract void resetComponents();

    /**
     * Only an existing delivery holds a lock to revert. In both cases the editor closes and the
     * table refreshes.
     */
    private void cancelDelivery() {
        if (lockSession != null) {
            revertLock();
        }

        closeEventHandler.close();
        this.deliveryTableController.updateStateTableAndShowInfo();
    }

    /**
     * A failed revert is only logged. lockSession is cleared anyway, so the form treats the lock
     * as released.
     */
    private void revertLock() {
        try {
            deliveryLockApi.revert(lockSession);
        } catch (DeliveryClientException e) {
            log.error(CLIENT_REQUEST_FAILED, e);
        } catch (DeliveryUnknownException e) {
            log.error(UNKNOWN_ERROR, e);
        }
        lockSession = null;
    }

    /**
     * allMatch stops at the first invalid binder, so later binders are not validated in that call.
     * An empty list gives true.
     */
    protected boolean validateVariables() {
        if (variableBinders != null) {
            return variableBinders.stream()
                    .allMatch(binder -> binder.validate().isOk());
        }
        return false;
    }

    /**
     * The form binder and the variable binders are both validated before the combined check, so
     * errors on both sides are shown in one click.
     */
    private void saveDeliveryHandler(VODelivery delivery) {

        boolean deliveryValid = deliveryFormBinder.validate().isOk();

        boolean variablesValid = validateVariables();

        if (deliveryValid && variablesValid) {
            List<VOContent> contents = deliveryContentTableController.getContents();

            // Contents are set on the delivery even when they turn out to be empty and the save is
            // refused below.
            delivery.setContents(contents);

            List<VOCondition> conditions = deliveryConditionTableController.getConditions();

            // With no content the save stops with a warning, and the form and any lock stay in
            // place.
            if (contents == null || CollectionUtils.isEmpty(contents)) {
                Notification.show("Добавьте содержимое рассылки", Notification.Type.WARNING_MESSAGE);
            } else {
                delivery.setConditions(conditions);

                // Reads each variable's current value from its field component.
                List<VODeliveryActualVariable> deliveryActualVariables =
                        new ArrayList<>(DeliveryVariablesUtil.getValuesWithHasValueChangeComponent(variables));
                delivery.setDeliveryActualVariables(deliveryActualVariables);

                try {
                    // A null id means a new delivery, so it is saved. Otherwise it is updated
                    // under the held session and the lock is committed. Any failure is wrapped in
                    // RestClientException so that a single handler reports it.
                    if (delivery.getId() == null) {
                        try {
                            deliveryRestApi.save(delivery);
                        } catch (Exception e) {
                            log.error("Save resuest failed", e);
                            throw new RestClientException("Save resuest failed", e);
                        }
                    } else {
                        try {
                            deliveryRestApi.updateWithSession(delivery, lockSession);
                            deliveryLockApi.commit(lockSession);
                        } catch (Exception e) {
                            log.error("Update failed", e);
                            throw new RestClientException("Update failed", e);
                        }
                    }
                } catch (RestClientException ex) {
                    // On failure the form stays open with its state and lock, so the user can
                    // retry or cancel.
                    Notification.show("Не удалось сохранить рассылку", Notification.Type.ERROR_MESSAGE);
                    return;
                }
                // After success the lock is already committed and the edited delivery is done
                // with, so both are cleared before closing.
                lockSession = null;
                this.delivery = null;

                closeEventHandler.close();
                this.deliveryTableController.updateStateTableAndShowInfo();
            }
        } else {
            // Shown whenever either the form or the variable validation failed.
            Notification.show("Поля заполнены некорректно", Notification.Type.WARNING_MESSAGE);

        }
    }

    /**
     * Must be set before a save or cancel reaches close(), which calls this handler.
     */
    public void setCloseEventHandler(CloseEventEditDeliveryHandler closeEventHandler) {
        this.closeEventHandler = closeEventHandler;
    }

    public Integer getLockSession() {
        return lockSession;
    }

    /**
     * Lets code outside this class set or clear the lock session that save and cancel then use.
     */
    public void setLockSession(Integer lockSession) {
        this.lockSession = lockSession;
    }

    public TextField getDeliveryId() {
        return deliveryId;
    }

    public Panel getDeliveryEditRoot() {
        return deliveryEditRoot;
    }

    public TextField getDeliveryName() {
        return deliveryName;
    }

    public ComboBox<VOAdapter> getDeliveryGateway() {
        return deliveryGateway;
    }

    public FormLayout getDeliveryVariables() {
        return deliveryVariables;
    }

    public HorizontalLayout getCreateDeliveryButtons() {
        return createDeliveryButtons;
    }

    /**
     * Called to close the editor after a successful save or a cancel. It is Serializable because
     * the button listeners that reach it are serializable too.
     */
    public interface CloseEventEditDeliveryHandler extends Serializable {
        void close();
    }
}
