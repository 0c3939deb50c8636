/*
 * Session-scoped Spring component for the BI server's address, kept in bi.server.rest.host and
 * bi.server.rest.port. IObvazaBiApi is the client the base class uses when the check button is
 * pressed.
 */
package su.obvaza.viewstate.impl.connections;

import com.vaadin.ui.Button;

import java.io.Serializable;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.IObvazaBiApi;
import su.obvaza.loyalty.api.IPropertiesApi;
import su.obvaza.viewstate.impl.utils.ServerAvailabilityService;

@Component
@Scope(
        proxyMode = ScopedProxyMode.NO,
        value = "session"
)
public class ObvazaBiConnectionSettings extends BaseConnectionSettings<IObvazaBiApi> {
    public ObvazaBiConnectionSettings(
            ServerAvailabilityService serverAvailabilityService,
            IPropertiesApi propertiesApi,
            IObvazaBiApi serverApi) {
        super(serverAvailabilityService, propertiesApi, serverApi);
        setCaption("Сервер BI (сегменты клиентов)");
        // setStyleName leaves only in-progress-icon on the button while the check runs.
        // setConnectionButtonStyle later restores tiny and adds the icon matching the result.
        checkConnectionBtn.addClickListener((Button.ClickListener & Serializable) event -> {
            event.getButton().getUI().access(() -> event.getButton().setStyleName("in-progress-icon"));
            checkConnectionAccessibility(this::setConnectionButtonStyle);
        });
    }

    @Override
    protected String getAddressCaption() {
        return "Адрес сервера BI";
    }

    @Override
    protected String getHostPropertyName() {
        // The base constructor reads this to load the stored host and reuses it to save edits.
        return "bi.server.rest.host";
    }

    @Override
    protected String getPortPropertyName() {
        return "bi.server.rest.port";
    }
}
