/*
 * Builds a settings panel for one external server: a caption, host and port text fields, a ":"
 * separator and a check button, with each subclass supplying the caption and the two property
 * names. The constructor reads both properties once through IPropertiesApi and binds each field
 * with the empty-value validator plus a host or port validator. After each field change, only that
 * field's property is saved to the "default" profile, and only if both fields pass validation; the
 * button is then marked unchecked again. A subclass click handler calls
 * checkConnectionAccessibility, and its callback setConnectionButtonStyle swaps the button's
 * styles for a success or fail icon inside UI.access. The abstract getters run from this
 * constructor, before any subclass constructor body, so they must not rely on subclass fields.
 */
package su.obvaza.viewstate.impl.connections;

import com.vaadin.data.Binder;
import com.vaadin.data.HasValue;
import com.vaadin.ui.AbstractTextField;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.TextField;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;

import java.io.Serializable;
import java.util.Map;
import java.util.function.BiConsumer;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import su.obvaza.loyalty.api.IPropertiesApi;
import su.obvaza.loyalty.api.ServerAccessibilityChecker;
import su.obvaza.viewstate.impl.utils.ServerAvailabilityService;

/**
 * Настройка соединения с внешним сервером: адрес (хост и порт) хранится в настройках,
 * кнопка проверяет, отвечает ли сервер.
 *
 * @param <T> клиент сервера
 */
public abstract class BaseConnectionSettings<T extends ServerAccessibilityChecker> extends VerticalLayout {
    private static final Logger log = LoggerFactory.getLogger(BaseConnectionSettings.class);

    /**
     * Profile name passed to saveProperties after every single setProperty call.
     */
    private static final String CURRENT_PROFILE = "default";
    /**
     * Added at construction and again after each saved address change; setConnectionButtonStyle
     * removes it because setStyleName replaces every style name.
     */
    private static final String UNCHECKED_STYLE = "unchecked-address";

    /**
     * Protected so that each subclass can attach its own click listener that starts the check.
     */
    protected final Button checkConnectionBtn = new Button("Проверить соединение");

    private final ServerAvailabilityService serverAvailabilityService;
    private final IPropertiesApi propertiesApi;
    private final T serverApi;
    /**
     * Never given a bean; its bindings only carry the field validators that isConnectionValid runs
     * over the fields' current values.
     */
    private final Binder<AbstractTextField> binder = new Binder<>();

    protected BaseConnectionSettings(ServerAvailabilityService serverAvailabilityService,
                                     IPropertiesApi propertiesApi,
                                     T serverApi) {
        this.serverAvailabilityService = serverAvailabilityService;
        this.propertiesApi = propertiesApi;
        this.serverApi = serverApi;

        setMargin(false);
        setSpacing(true);

        // One call fetches both keys; a key with no stored value gives null from the map, which
        // createAddressField turns into an empty field.
        Map<String, String> properties = propertiesApi.getProperties(getHostPropertyName(), getPortPropertyName());

        // Initial values are set here, before the value change listeners are added below, so
        // filling the fields does not save anything back.
        TextField host = createAddressField("Хост", properties.get(getHostPropertyName()));
        TextField port = createAddressField("Порт", properties.get(getPortPropertyName()));
        port.setWidth("90px");

        // addBinding applies withNullRepresentation(""), so these validators receive null rather
        // than "" for an empty field.
        addBinding(host)
                .withValidator(ValidateConnectionUtils::emptyStringValidator)
                .withValidator(ValidateConnectionUtils::hostValidator)
                .bind(AbstractTextField::getValue, AbstractTextField::setValue);
        addBinding(port)
                .withValidator(ValidateConnectionUtils::emptyStringValidator)
                .withValidator(ValidateConnectionUtils::portValidator)
                .bind(AbstractTextField::getValue, AbstractTextField::setValue);

        // The intersection cast makes the lambda Serializable, so the listener can be serialized
        // along with the component. The listener saves only the property of the field that
        // changed, and only when both fields validate: with a valid host and the port "abc",
        // nothing is saved.
        host.addValueChangeListener((HasValue.ValueChangeListener<String> & Serializable) event ->
                addressChanged(getHostPropertyName(), event.getValue()));
        port.addValueChangeListener((HasValue.ValueChangeListener<String> & Serializable) event ->
                addressChanged(getPortPropertyName(), event.getValue()));

        checkConnectionBtn.addStyleName("tiny");
        checkConnectionBtn.addStyleName(UNCHECKED_STYLE);

        Label addressCaption = new Label(getAddressCaption());
        HorizontalLayout addressLayout = new HorizontalLayout(addressCaption, host, new Label(":"), port, checkConnectionBtn);
        addressLayout.setSpacing(true);
        addressLayout.setDefaultComponentAlignment(Alignment.MIDDLE_LEFT);
        addComponent(addressLayout);
    }

    /**
     * @return подпись адреса сервера
     */
    protected abstract String getAddressCaption();

    /**
     * @return имя настройки с хостом сервера
     */
    protected abstract String getHostPropertyName();

    /**
     * @return имя настройки с портом сервера
     */
    protected abstract String getPortPropertyName();

    /**
     * Добавляет поле к проверяемым полям настройки соединения
     */
    protected Binder.BindingBuilder<AbstractTextField, String> addBinding(TextField field) {
        // Maps an empty field to null on the model side and null back to "", so validators added
        // after this call see null for empty input.
        return binder.forField(field).withNullRepresentation("");
    }

    /**
     * @return true, если все поля настройки заполнены корректно
     */
    protected boolean isConnectionValid() {
        return binder.validate().isOk();
    }

    protected void saveProperty(String name, String value) {
        log.debug("Save {}", name);
        // The value is set first so that the following saveProperties call persists it as part of
        // the profile.
        propertiesApi.setProperty(name, value);
        propertiesApi.saveProperties(CURRENT_PROFILE);
    }

    /**
     * Проверяет в фоне, отвечает ли сервер, и передаёт результат обработчику
     */
    protected void checkConnectionAccessibility(BiConsumer<Boolean, Throwable> callback) {
        serverAvailabilityService.checkServerAccessibility(serverApi, callback);
    }

    /**
     * Показывает на кнопке проверки результат проверки соединения
     */
    protected void setConnectionButtonStyle(Boolean accessible, Throwable exception) {
        // A button that is no longer attached has no UI, for example when the view was left before
        // the check finished; there is then nothing to update.
        UI ui = checkConnectionBtn.getUI();
        if (ui == null) {
            return;
        }
        // Counts as reachable only with no exception and exactly Boolean.TRUE; null, or false
        // together with an exception, both show the fail icon.
        boolean isAccessible = exception == null && Boolean.TRUE.equals(accessible);
        if (exception != null) {
            log.warn("Connection check failed: {}", exception.getMessage());
        }
        ui.access(() -> {
            // setStyleName drops every existing style, including in-progress-icon and
            // unchecked-address, so "tiny" is put back before the result icon is added.
            checkConnectionBtn.setStyleName("tiny");
            checkConnectionBtn.addStyleName(isAccessible ? "success-icon" : "fail-icon");
            checkConnectionBtn.setDescription(isAccessible ? "Соединение установлено" : "Нет соединения с сервером");
        });
    }

    private void addressChanged(String propertyName, String value) {
        // Validates both fields, not just the changed one, so a property is never saved while the
        // other half of the address is invalid.
        if (isConnectionValid()) {
            saveProperty(propertyName, value);
            checkConnectionBtn.addStyleName(UNCHECKED_STYLE);
        }
    }

    private static TextField createAddressField(String placeholder, String value) {
        TextField field = new TextField();
        field.setPlaceholder(placeholder);
        field.addStyleName("tiny");
        // defaultString turns a missing (null) property into "", so the field never receives null.
        field.setValue(StringUtils.defaultString(value));
        return field;
    }
}
