/*
 * Supplies the edit form for SMS information deliveries by adding one date field to the shared
 * delivery form inherited from EditDeliveryController. After the template is wired,
 * claraReadyPhase binds that field to the delivery's SMS date with a rule that rejects past
 * minutes. addDelivery builds a new draft, loads its type through the delivery REST API, places it
 * in the inherited form binder and passes it to the inherited editDelivery. One instance exists
 * per user session.
 */
package su.obvaza.viewstate.impl.delivery;

import com.vaadin.data.ValidationResult;
import com.vaadin.data.Validator;
import com.vaadin.data.ValueProvider;
import com.vaadin.server.Setter;
import com.vaadin.ui.DateTimeField;

import java.io.Serializable;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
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
import su.obvaza.viewstate.impl.SlidePanelService;
import su.obvaza.viewstate.impl.administration.delivery.DeliveryVariablesUtil;
import su.obvaza.viewstate.impl.delivery.condition.DeliveryConditionTableController;
import su.obvaza.viewstate.impl.delivery.content.DeliveryContentTableController;

@Component
@Scope("session")
@ClaraWired(templates = {"delivery/info-delivery-sms-edit.xml"})
public class EditInfoDeliverySmsController extends EditDeliveryController{
    private static final Logger log = LoggerFactory.getLogger(EditInfoDeliverySmsController.class);

    // Injected by Clara from the delivery/info-delivery-sms-edit.xml template.
    @UiField
    private DateTimeField infoDeliverySmsDate;

    @Autowired
    public EditInfoDeliverySmsController(IDeliveryRestApi deliveryRestApi, IDeliveryLockApi deliveryLockApi, @Lazy DeliveryTableController deliveryTableController, SlidePanelService slidePanelService, IAdapterRestApi adapterRestApi, DeliveryContentTableController deliveryContentTableController, DeliveryConditionTableController deliveryConditionTableController, DeliveryVariablesUtil deliveryVariablesUtil) {
        super(deliveryRestApi, deliveryLockApi, deliveryTableController, slidePanelService, adapterRestApi, deliveryContentTableController, deliveryConditionTableController, deliveryVariablesUtil);
    }

    @Override
    public void claraReadyPhase() {
        super.claraReadyPhase();

        // The intersection casts make the lambdas Serializable, so the binder can be serialized
        // along with this session-scoped controller. A null value passes, which leaves the date
        // optional. The check compares against the current time truncated to the minute: at
        // 10:15:42, 10:15:00 is accepted and 10:14:59 is rejected.
        deliveryFormBinder.forField(infoDeliverySmsDate).withValidator((Validator<LocalDateTime> & Serializable) (value, context) -> {
            boolean result = value == null || !value.isBefore(LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES));
            return result ? ValidationResult.ok() : ValidationResult.error("Дата не может быть раньше текущей");
        }).bind((ValueProvider<VODelivery, LocalDateTime> & Serializable) bean -> bean.getInfoDeliverySmsDate(),
                (Setter<VODelivery, LocalDateTime> & Serializable) (bean, value) -> bean.setInfoDeliverySmsDate(value));
    }
    @Override
    public void addDelivery(Long deliveryTypeId) throws EntityLockedException {
        VODelivery voDelivery = new VODelivery();
        voDelivery.setDeliveryActualVariables(new ArrayList<>());
        voDelivery.setDeliveryState(DeliveryState.DRAFT);
        // The suffix is a random number from 0 to 99999.
        voDelivery.setDeliveryName("Черновик рассылки - " + new SecureRandom().nextInt(100000));

        VODeliveryType type = null;
        // If the type lookup fails, both exceptions are only logged, and the draft continues with
        // a null delivery type.
        try {
            type = deliveryRestApi.getDeliveryTypeById(deliveryTypeId);
        } catch (DeliveryClientException e) {
            log.error("Client request failed",e);
        } catch (DeliveryUnknownException e) {
            log.error("Unknown error",e);
        }
        voDelivery.setDeliveryType(type);
        // Defaults to the current moment, which is at or after the truncated minute, so the date
        // validator accepts it when the draft is created.
        voDelivery.setInfoDeliverySmsDate(LocalDateTime.now());

        // setBean loads the draft's values into the bound fields, including the SMS date, and
        // later valid field edits are written straight back to voDelivery.
        deliveryFormBinder.setBean(voDelivery);
        editDelivery(voDelivery);
    }

    // Empty override, so no SMS-specific clearing runs when components are reset.
    @Override
    public void resetComponents() {
    }

    public DateTimeField getInfoDeliverySmsDate() {
        return infoDeliverySmsDate;
    }
}
