/*
 * Session-scoped Spring component for the cash server's address, stored under
 * cash.server.rest.host and cash.server.rest.port. ICampaignDataApi is the client handed to the
 * base class for the reachability check.
 */
package su.obvaza.viewstate.impl.connections;

import com.vaadin.ui.Button;

import java.io.Serializable;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.IPropertiesApi;
import su.obvaza.viewstate.impl.utils.ServerAvailabilityService;

@Component
@Scope(
        proxyMode = ScopedProxyMode.NO,
        value = "session"
)
public class CashServerConnectionSettings extends BaseConnectionSettings<ICampaignDataApi> {
    public CashServerConnectionSettings(
            ServerAvailabilityService serverAvailabilityService,
            IPropertiesApi propertiesApi,
            ICampaignDataApi serverApi) {
        super(serverAvailabilityService, propertiesApi, serverApi);
        setCaption("Кассовый сервер");
        // Each click replaces all of the button's styles with in-progress-icon and then starts the
        // background check. The check's callback later resets the styles to tiny plus a success or
        // fail icon.
        checkConnectionBtn.addClickListener((Button.ClickListener & Serializable) event -> {
            event.getButton().getUI().access(() -> event.getButton().setStyleName("in-progress-icon"));
            checkConnectionAccessibility(this::setConnectionButtonStyle);
        });
    }

    @Override
    protected String getAddressCaption() {
        return "Адрес кассового сервера";
    }

    @Override
    protected String getHostPropertyName() {
        // Read in the base constructor both to load the stored value and, later, to save edits
        // under the same key.
        return "cash.server.rest.host";
    }

    @Override
    protected String getPortPropertyName() {
        return "cash.server.rest.port";
    }
}
