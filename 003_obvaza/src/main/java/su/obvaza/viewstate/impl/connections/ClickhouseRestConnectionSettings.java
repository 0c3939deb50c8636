/*
 * Session-scoped Spring component for the statistics service's REST address, stored under
 * clickhouse.rest.host and clickhouse.rest.port. IClickhouseRestApi is the client passed to the
 * base class, which validates, saves and checks that address.
 */
package su.obvaza.viewstate.impl.connections;

import com.vaadin.ui.Button;

import java.io.Serializable;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.IClickhouseRestApi;
import su.obvaza.loyalty.api.IPropertiesApi;
import su.obvaza.viewstate.impl.utils.ServerAvailabilityService;

@Component
@Scope(
        proxyMode = ScopedProxyMode.NO,
        value = "session"
)
public class ClickhouseRestConnectionSettings extends BaseConnectionSettings<IClickhouseRestApi> {
    public ClickhouseRestConnectionSettings(
            ServerAvailabilityService serverAvailabilityService,
            IPropertiesApi propertiesApi,
            IClickhouseRestApi serverApi) {
        super(serverAvailabilityService, propertiesApi, serverApi);
        setCaption("Сервис статистики (ClickHouse)");
        // On click the button switches to the in-progress icon alone, because setStyleName clears
        // all other styles. The background check is then started, and its callback sets tiny plus
        // the success or fail icon.
        checkConnectionBtn.addClickListener((Button.ClickListener & Serializable) event -> {
            event.getButton().getUI().access(() -> event.getButton().setStyleName("in-progress-icon"));
            checkConnectionAccessibility(this::setConnectionButtonStyle);
        });
    }

    @Override
    protected String getAddressCaption() {
        return "Адрес сервиса статистики";
    }

    @Override
    protected String getHostPropertyName() {
        // Both property names are read by the base constructor to fill the fields and used again
        // on every save.
        return "clickhouse.rest.host";
    }

    @Override
    protected String getPortPropertyName() {
        return "clickhouse.rest.port";
    }
}
