/*
 * Builds the session-scoped settings panel for the NPS service connection. The inherited base
 * class supplies the host and port handling and the check button, and this class adds a
 * context-path field and ties the panel's visibility to the "nps.service.enable" property. Edits
 * to the context path are saved through saveProperty only while isConnectionValid() holds, and
 * each save marks the check button unchecked. The property listener registered in the constructor
 * stays on the shared PropertyService until removeVisibilityListener runs when the bean is
 * destroyed.
 */
package su.obvaza.viewstate.impl.connections;

import com.vaadin.data.HasValue;
import com.vaadin.data.ValueProvider;
import com.vaadin.server.Setter;
import com.vaadin.ui.AbstractTextField;
import com.vaadin.ui.Button;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.TextField;

import java.io.Serializable;

import javax.annotation.PreDestroy;

import org.apache.commons.lang3.BooleanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.INpsApi;
import su.obvaza.loyalty.api.IPropertiesApi;
import su.obvaza.loyalty.util.service.PropertyService;
import su.obvaza.viewstate.impl.utils.ServerAvailabilityService;

@Component
@Scope(
        proxyMode = ScopedProxyMode.NO,
        value = "session"
)
public class NpsConnectionSetting extends BaseConnectionSettings<INpsApi> {
    private static final Logger log = LoggerFactory.getLogger(NpsConnectionSetting.class);

    private final PropertyService propertyService;
    /**
     * Kept in a field so that the exact instance registered in the constructor can later be passed
     * to removePropertyChangeListener.
     */
    private final PropertyService.PropertyChangeListener visibilityListener;

    public NpsConnectionSetting(ServerAvailabilityService serverAvailabilityService,
                                IPropertiesApi propertiesApi,
                                INpsApi serverApi,
                                PropertyService propertyService) {
        super(serverAvailabilityService, propertiesApi, serverApi);
        this.propertyService = propertyService;
        setCaption("Сервис NPS");

        FormLayout formLayout = new FormLayout();

        TextField contextPath = new TextField("Контекстный путь сервиса NPS");
        contextPath.addStyleName("tiny");
        // The stored value is set before the change listener is attached, so loading it does not
        // trigger a save.
        contextPath.setValue(propertyService.getProperty("nps.service.contextPath"));
        // The intersection cast makes the lambda serializable, since Vaadin listeners held in the
        // session may be serialized. The other casts in this class do the same.
        contextPath.addValueChangeListener((HasValue.ValueChangeListener<String> & Serializable) valueChangeEvent -> {
            if (isConnectionValid()) {
                saveProperty("nps.service.contextPath", valueChangeEvent.getValue());
                // The "unchecked-address" style flags that the saved address has changed since the
                // last check.
                checkConnectionBtn.addStyleName("unchecked-address");
            }
        });
        formLayout.addComponent(contextPath);

        checkConnectionBtn.addClickListener((Button.ClickListener & Serializable) event -> {
            // The in-progress style is applied inside UI.access so that it runs under the session
            // lock. checkConnectionAccessibility then calls back through setConnectionButtonStyle.
            event.getButton().getUI().access(() -> event.getButton().setStyleName("in-progress-icon"));
            checkConnectionAccessibility(this::setConnectionButtonStyle);
        });

        //visible
        setVisible(BooleanUtils.toBoolean(propertyService.getProperty("nps.service.enable")));
        //change listener for visible property
        visibilityListener = event -> {
            if ("nps.service.enable".equals(event.getPropertyName())) {
                // BooleanUtils.toBoolean maps null or unrecognised text to false, so a missing
                // property hides the panel, while "true", "yes" or "on" show it.
                setVisible(BooleanUtils.toBoolean(event.getNewValue()));
            }
        };
        propertyService.addPropertyChangeListener(visibilityListener);

        addComponents(formLayout);

        // The validators run in the order they are added. The binding reads and writes the field's
        // text through AbstractTextField.
        addBinding(contextPath)
                .withValidator(ValidateConnectionUtils::whiteSpaceValidator)
                .withValidator(ValidateConnectionUtils::contextPathEndSlashValidator)
                .bind(
                        (ValueProvider & Serializable) field -> ((AbstractTextField) field).getValue(),
                        (Setter & Serializable) (field, newValue) -> ((AbstractTextField)field).setValue((String) newValue)
                );
    }

    @Override
    protected String getAddressCaption() {
        return "Адрес сервиса NPS";
    }

    @Override
    protected String getHostPropertyName() {
        return "nps.service.host";
    }

    @Override
    protected String getPortPropertyName() {
        return "nps.service.port";
    }

    /** The shared settings service outlives the session: its listener goes with this component. */
    @PreDestroy
    public void removeVisibilityListener() {
        // This must be the same listener object that the constructor registered.
        propertyService.removePropertyChangeListener(visibilityListener);
    }
}
