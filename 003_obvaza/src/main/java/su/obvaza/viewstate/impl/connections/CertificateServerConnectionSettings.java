/*
 * Session-scoped Spring component for the certificate server's address, kept in the properties
 * certificate.server.rest.host and certificate.server.rest.port. ICertificateDataApi is the client
 * whose reachability the check button tests.
 */
package su.obvaza.viewstate.impl.connections;

import com.vaadin.ui.Button;

import java.io.Serializable;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.ICertificateDataApi;
import su.obvaza.loyalty.api.IPropertiesApi;
import su.obvaza.viewstate.impl.utils.ServerAvailabilityService;

@Component
@Scope(
        proxyMode = ScopedProxyMode.NO,
        value = "session"
)
public class CertificateServerConnectionSettings extends BaseConnectionSettings<ICertificateDataApi> {
    public CertificateServerConnectionSettings(
            ServerAvailabilityService serverAvailabilityService,
            IPropertiesApi propertiesApi,
            ICertificateDataApi serverApi) {
        super(serverAvailabilityService, propertiesApi, serverApi);
        setCaption("Сервер сертификатов");
        // The in-progress icon is set inside UI.access with setStyleName, which removes tiny and
        // unchecked-address. setConnectionButtonStyle puts tiny back and adds the result icon when
        // the check completes.
        checkConnectionBtn.addClickListener((Button.ClickListener & Serializable) event -> {
            event.getButton().getUI().access(() -> event.getButton().setStyleName("in-progress-icon"));
            checkConnectionAccessibility(this::setConnectionButtonStyle);
        });
    }

    @Override
    protected String getAddressCaption() {
        return "Адрес сервера сертификатов";
    }

    @Override
    protected String getHostPropertyName() {
        // The base constructor calls this before this class is initialised, so it must stay a
        // constant.
        return "certificate.server.rest.host";
    }

    @Override
    protected String getPortPropertyName() {
        return "certificate.server.rest.port";
    }
}
