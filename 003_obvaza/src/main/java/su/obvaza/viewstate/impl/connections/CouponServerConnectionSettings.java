/*
 * Session-scoped Spring component for the coupon server's address, held in coupon.server.rest.host
 * and coupon.server.rest.port. ICouponDataApi is the client whose reachability the base class
 * checks on a button click.
 */
package su.obvaza.viewstate.impl.connections;

import com.vaadin.ui.Button;

import java.io.Serializable;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.ICouponDataApi;
import su.obvaza.loyalty.api.IPropertiesApi;
import su.obvaza.viewstate.impl.utils.ServerAvailabilityService;

@Component
@Scope(
        proxyMode = ScopedProxyMode.NO,
        value = "session"
)
public class CouponServerConnectionSettings extends BaseConnectionSettings<ICouponDataApi> {
    public CouponServerConnectionSettings(
            ServerAvailabilityService serverAvailabilityService,
            IPropertiesApi propertiesApi,
            ICouponDataApi serverApi) {
        super(serverAvailabilityService, propertiesApi, serverApi);
        setCaption("Сервер купонов");
        // The in-progress icon replaces every style, unchecked-address included. The result
        // callback then resets the button to tiny plus a success or fail icon.
        checkConnectionBtn.addClickListener((Button.ClickListener & Serializable) event -> {
            event.getButton().getUI().access(() -> event.getButton().setStyleName("in-progress-icon"));
            checkConnectionAccessibility(this::setConnectionButtonStyle);
        });
    }

    @Override
    protected String getAddressCaption() {
        return "Адрес сервера купонов";
    }

    @Override
    protected String getHostPropertyName() {
        // Called during base construction, before this class's constructor body, so it returns a
        // fixed name.
        return "coupon.server.rest.host";
    }

    @Override
    protected String getPortPropertyName() {
        return "coupon.server.rest.port";
    }
}
