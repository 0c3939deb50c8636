/*
 * A session-scoped connection panel for the receipt-rendering service. It supplies only a caption,
 * the address label and the host and port property names, and it wires the check button to the
 * base availability check.
 */
package su.obvaza.viewstate.impl.connections;

import com.vaadin.ui.Button;

import java.io.Serializable;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.IPropertiesApi;
import su.obvaza.loyalty.api.ISalesRendererControllerApi;
import su.obvaza.viewstate.impl.utils.ServerAvailabilityService;

@Component
@Scope(
        proxyMode = ScopedProxyMode.NO,
        value = "session"
)
public class SaleRendererConnectionSettings extends BaseConnectionSettings<ISalesRendererControllerApi> {
    public SaleRendererConnectionSettings(
            ServerAvailabilityService serverAvailabilityService,
            IPropertiesApi propertiesApi,
            ISalesRendererControllerApi serverApi) {
        super(serverAvailabilityService, propertiesApi, serverApi);
        setCaption("Сервис визуализации чеков");
        // The progress style is set inside UI.access so the client sees it.
        // checkConnectionAccessibility then reports the outcome through setConnectionButtonStyle,
        // which replaces that style.
        checkConnectionBtn.addClickListener((Button.ClickListener & Serializable) event -> {
            event.getButton().getUI().access(() -> event.getButton().setStyleName("in-progress-icon"));
            checkConnectionAccessibility(this::setConnectionButtonStyle);
        });
    }

    @Override
    protected String getAddressCaption() {
        return "Адрес сервиса";
    }

    @Override
    protected String getHostPropertyName() {
        // Keys the base class uses to load and save this service's address.
        return "sale.renderer.host";
    }

    @Override
    protected String getPortPropertyName() {
        return "sale.renderer.port";
    }
}
