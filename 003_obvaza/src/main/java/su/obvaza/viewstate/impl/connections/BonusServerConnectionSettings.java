/*
 * Session-scoped Spring component for the bonus server's address. The base class reads and saves
 * bonus.server.rest.host and bonus.server.rest.port, and IBonusDataApi is the client whose
 * reachability the check button tests.
 */
package su.obvaza.viewstate.impl.connections;

import com.vaadin.ui.Button;

import java.io.Serializable;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.IBonusDataApi;
import su.obvaza.loyalty.api.IPropertiesApi;
import su.obvaza.viewstate.impl.utils.ServerAvailabilityService;

@Component
@Scope(
        proxyMode = ScopedProxyMode.NO,
        value = "session"
)
public class BonusServerConnectionSettings extends BaseConnectionSettings<IBonusDataApi> {
    public BonusServerConnectionSettings(
            ServerAvailabilityService serverAvailabilityService,
            IPropertiesApi propertiesApi,
            IBonusDataApi serverApi) {
        super(serverAvailabilityService, propertiesApi, serverApi);
        setCaption("Бонусный сервер");
        // A click first shows the in-progress icon. setStyleName there drops every other style,
        // including tiny and unchecked-address, until setConnectionButtonStyle restores tiny and
        // adds the result icon once the background check reports back.
        checkConnectionBtn.addClickListener((Button.ClickListener & Serializable) event -> {
            event.getButton().getUI().access(() -> event.getButton().setStyleName("in-progress-icon"));
            checkConnectionAccessibility(this::setConnectionButtonStyle);
        });
    }

    @Override
    protected String getAddressCaption() {
        return "Адрес бонусного сервера";
    }

    @Override
    protected String getHostPropertyName() {
        // Called from the base constructor before this constructor's body runs, so it returns a
        // constant.
        return "bonus.server.rest.host";
    }

    @Override
    protected String getPortPropertyName() {
        return "bonus.server.rest.port";
    }
}
