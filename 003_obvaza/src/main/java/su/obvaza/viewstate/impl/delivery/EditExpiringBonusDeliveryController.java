/*
 * Edit form for a delivery that runs on a schedule and has optional begin and end dates, built on
 * the delivery editing logic of its parent class. After the Clara template injects the fields,
 * claraReadyPhase wires the date checkboxes and range listeners, fills the schedule combo box and
 * binds schedule, cron text and dates onto VODelivery through the parent's deliveryFormBinder. The
 * combo box and the cron text field both read and write the same cronExpression, so picking a
 * preset rewrites the cron text. addDelivery builds a draft delivery and hands it to editDelivery.
 */
package su.obvaza.viewstate.impl.delivery;

import com.vaadin.data.HasValue;
import com.vaadin.data.ValueProvider;
import com.vaadin.server.SerializablePredicate;
import com.vaadin.server.Setter;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.DateField;
import com.vaadin.ui.TextField;

import java.io.Serializable;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.util.ObjectUtils;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.IAdapterRestApi;
import su.obvaza.loyalty.api.IDeliveryLockApi;
import su.obvaza.loyalty.api.IDeliveryRestApi;
import su.obvaza.loyalty.api.exceptions.DeliveryClientException;
import su.obvaza.loyalty.api.exceptions.DeliveryUnknownException;
import su.obvaza.loyalty.api.models.delivery.DeliveryState;
import su.obvaza.loyalty.api.models.delivery.vo.VODelivery;
import su.obvaza.loyalty.api.models.delivery.vo.VODeliveryType;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.viewstate.impl.EndDateCheckBoxListener;
import su.obvaza.viewstate.impl.EndDateRangeListener;
import su.obvaza.viewstate.impl.SlidePanelService;
import su.obvaza.viewstate.impl.StartDateCheckBoxListener;
import su.obvaza.viewstate.impl.StartDateRangeListener;
import su.obvaza.viewstate.impl.administration.delivery.DeliveryVariablesUtil;
import su.obvaza.viewstate.impl.delivery.condition.DeliveryConditionTableController;
import su.obvaza.viewstate.impl.delivery.content.DeliveryContentTableController;
import su.obvaza.viewstate.impl.validator.v8.CronValidator;

@Component
@Scope("session")
@ClaraWired(templates = {"delivery/expiring-delivery-edit.xml"})
public class EditExpiringBonusDeliveryController extends EditDeliveryController {

    private static final Logger log = LoggerFactory.getLogger(EditExpiringBonusDeliveryController.class);

    @UiField
    private DateField deliveryBegin;

    @UiField
    private DateField deliveryEnd;

    @UiField
    private CheckBox deliveryBeginChB;

    @UiField
    private CheckBox deliveryEndChB;

    // Bound to cronExpression through ScheduleTypeConverter, so a stored cron that matches no
    // preset is shown as USER_DEFINED.
    @UiField
    private ComboBox<ScheduleType> deliverySchedule;

    // Raw cron text, checked by CronValidator; the schedule listener enables it only while
    // USER_DEFINED is selected.
    @UiField
    private TextField deliveryTimeQuartz;

    @Autowired
    public EditExpiringBonusDeliveryController(IDeliveryRestApi deliveryRestApi, IDeliveryLockApi deliveryLockApi, @Lazy DeliveryTableController deliveryTableController, SlidePanelService slidePanelService, IAdapterRestApi adapterRestApi, DeliveryContentTableController deliveryContentTableController, DeliveryConditionTableController deliveryConditionTableController, DeliveryVariablesUtil deliveryVariablesUtil) {
        super(deliveryRestApi, deliveryLockApi, deliveryTableController, slidePanelService, adapterRestApi, deliveryContentTableController, deliveryConditionTableController, deliveryVariablesUtil);
    }

    @Override
    public void claraReadyPhase() {
        // The parent's setup runs before any listener or binding is added here.
        super.claraReadyPhase();
        // Each checkbox and range listener gets both date fields, so a change to one field can
        // adjust the other.
        deliveryBeginChB.addValueChangeListener(new StartDateCheckBoxListener(deliveryBegin, deliveryEnd));
        deliveryEndChB.addValueChangeListener(new EndDateCheckBoxListener(deliveryBegin, deliveryEnd));
        deliveryBegin.addValueChangeListener(new StartDateRangeListener(deliveryBegin, deliveryEnd));
        deliveryEnd.addValueChangeListener(new EndDateRangeListener(deliveryBegin, deliveryEnd));
        deliverySchedule.setItems(ScheduleType.values());
        deliverySchedule.setItemCaptionGenerator(ScheduleType::getName);
        // Predefined schedules fill in the cron field; only a user-defined schedule leaves it editable
        deliverySchedule.addValueChangeListener((HasValue.ValueChangeListener<ScheduleType> & Serializable) event -> {
            // ObjectUtils.isEmpty is true for null, so clearing the selection leaves the cron
            // field's text and enabled state unchanged.
            if (!ObjectUtils.isEmpty(event.getValue())) {
                if (event.getValue() != ScheduleType.USER_DEFINED) {
                    deliveryTimeQuartz.setValue(event.getValue().getCron());
                }
                // For example, picking ONCE_PER_DAY writes "0 0 12 * * ?" and disables the field,
                // while picking USER_DEFINED keeps the current text and enables editing.
                deliveryTimeQuartz.setEnabled(event.getValue() == ScheduleType.USER_DEFINED);
            }
        });
        // Together with the next line, this means only the listed presets can be selected and no
        // free text can be typed.
        deliverySchedule.setEmptySelectionAllowed(false);
        deliverySchedule.setTextInputAllowed(false);
        // The converter turns the selection into its preset cron string, and the validator rejects
        // null or blank results, so an empty selection fails with the message shown.
        deliveryFormBinder.forField(deliverySchedule).withConverter(new ScheduleTypeConverter()).withValidator((SerializablePredicate<String> & Serializable) value -> value != null && !value.trim().isEmpty(), "Значение не может быть пустым").bind(
                (ValueProvider<VODelivery, String> & Serializable) bean -> bean.getCronExpression(),
                (Setter<VODelivery, String> & Serializable) (bean, value) -> bean.setCronExpression(value));
        // withNullRepresentation shows a null cron as empty text and turns empty text back into
        // null before CronValidator runs.
        deliveryFormBinder.forField(deliveryTimeQuartz).withNullRepresentation("").withValidator(new CronValidator()).bind(
                (ValueProvider<VODelivery, String> & Serializable) bean -> bean.getCronExpression(),
                (Setter<VODelivery, String> & Serializable) (bean, value) -> bean.setCronExpression(value));
        // The dates have no validator here; keeping begin and end consistent is left to the range
        // listeners.
        deliveryFormBinder.forField(deliveryBegin).bind(
                (ValueProvider<VODelivery, LocalDate> & Serializable) bean -> bean.getBeginDate(),
                (Setter<VODelivery, LocalDate> & Serializable) (bean, value) -> bean.setBeginDate(value));
        deliveryFormBinder.forField(deliveryEnd).bind(
                (ValueProvider<VODelivery, LocalDate> & Serializable) bean -> bean.getEndDate(),
                (Setter<VODelivery, LocalDate> & Serializable) (bean, value) -> bean.setEndDate(value));
    }

    @Override
    public void resetComponents() {
        // A checkbox is ticked when there is no delivery or the matching date is missing; for
        // example, a delivery with a begin date but no end date gets begin unticked and end
        // ticked.
        deliveryBeginChB.setValue(delivery == null || delivery.getBeginDate() == null);
        deliveryEndChB.setValue(delivery == null || delivery.getEndDate() == null);
        // Selecting a preset fires the schedule listener, which writes the hourly cron into the
        // text field and disables it.
        deliverySchedule.setSelectedItem(ScheduleType.ONCE_PER_HOUR);
    }

    @Override
    public void addDelivery(Long deliveryTypeId) throws EntityLockedException {
        VODelivery voDelivery = new VODelivery();
        voDelivery.setDeliveryActualVariables(new ArrayList<>());
        voDelivery.setDeliveryState(DeliveryState.DRAFT);
        // The random suffix lies in 0..99999 and makes duplicate draft names less likely, but does
        // not prevent them.
        voDelivery.setDeliveryName("Черновик рассылки" + new SecureRandom().nextInt(100000));
        voDelivery.setCronExpression(ScheduleType.ONCE_PER_HOUR.getCron());

        VODeliveryType type = null;
        // Both failures are only logged, so type stays null and the draft is still opened without
        // a delivery type.
        try {
            type = deliveryRestApi.getDeliveryTypeById(deliveryTypeId);
        } catch (DeliveryClientException e) {
            log.error("Client request failed",e);
        } catch (DeliveryUnknownException e) {
            log.error("Unknown error",e);
        }
        voDelivery.setDeliveryType(type);
        // The inherited editDelivery receives the new draft, with its DRAFT state and hourly cron
        // already set.
        editDelivery(voDelivery);
    }

    public DateField getDeliveryBegin() {
        return deliveryBegin;
    }

    public DateField getDeliveryEnd() {
        return deliveryEnd;
    }

    public CheckBox getDeliveryBeginChB() {
        return deliveryBeginChB;
    }

    public CheckBox getDeliveryEndChB() {
        return deliveryEndChB;
    }

    public ComboBox<ScheduleType> getDeliverySchedule() {
        return deliverySchedule;
    }
}
