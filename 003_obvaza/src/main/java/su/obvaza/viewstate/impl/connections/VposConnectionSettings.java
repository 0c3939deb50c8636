/*
 * Builds the session-scoped settings panel for the virtual cash register (VPos) connection. It
 * reuses the base class's address handling and check button and adds no fields of its own.
 * Visibility follows the "loyalty.checker.enable" property, both at construction and through a
 * PropertyService listener that removeVisibilityListener detaches when the session bean is
 * destroyed.
 */
package su.obvaza.viewstate.impl.connections;

import com.vaadin.ui.Button;

import java.io.Serializable;

import javax.annotation.PreDestroy;

import org.apache.commons.lang3.BooleanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.IPropertiesApi;
import su.obvaza.loyalty.api.IVPosDataApi;
import su.obvaza.loyalty.util.service.PropertyService;
import su.obvaza.viewstate.impl.utils.ServerAvailabilityService;

@Component
@Scope(
        proxyMode = ScopedProxyMode.NO,
        value = "session"
)
public class VposConnectionSettings extends BaseConnectionSettings<IVPosDataApi> {
    private static final Logger log = LoggerFactory.getLogger(VposConnectionSettings.class);

    private final PropertyService propertyService;
    private final PropertyService.PropertyChangeListener visibilityListener;

    @Autowired
    public VposConnectionSettings(
            ServerAvailabilityService serverAvailabilityService,
            IPropertiesApi propertiesApi,
            IVPosDataApi demoVPosDataApi,
            PropertyService propertyService) {
        // The injected IVPosDataApi, named demoVPosDataApi here, is handed to the base class as
        // its server API.
        super(serverAvailabilityService, propertiesApi, demoVPosDataApi);
        this.propertyService = propertyService;
        setCaption("Виртуальная касса (VPos)");
        // A click shows the in-progress style under the UI lock, then runs the inherited
        // connection check with setConnectionButtonStyle as its callback.
        checkConnectionBtn.addClickListener((Button.ClickListener & Serializable) event -> {
            event.getButton().getUI().access(() -> event.getButton().setStyleName("in-progress-icon"));
            checkConnectionAccessibility(this::setConnectionButtonStyle);
        });

        // A null or unrecognised value counts as false, so the panel starts hidden unless the
        // property reads as "true", "yes" or "on".
        setVisible(BooleanUtils.toBoolean(propertyService.getProperty("loyalty.checker.enable")));
        visibilityListener = event -> {
            // Every property change reaches this listener, so it filters on the one property name
            // it depends on.
            if ("loyalty.checker.enable".equals(event.getPropertyName())) {
                setVisible(BooleanUtils.toBoolean(event.getNewValue()));
            }
        };
        propertyService.addPropertyChangeListener(visibilityListener);
    }

    @Override
    protected String getAddressCaption() {
        return "Адрес виртуальной кассы";
    }

    @Override
    protected String getHostPropertyName() {
        return "vpos.rest.host";
    }

    @Override
    protected String getPortPropertyName() {
        return "vpos.rest.port";
    }

    /** The shared settings service outlives the session: its listener goes with this component. */
    @PreDestroy
    public void removeVisibilityListener() {
        // This removes the same instance that the constructor registered, which is why the
        // listener is kept in a final field.
        propertyService.removePropertyChangeListener(visibilityListener);
    }
}
