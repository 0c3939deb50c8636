/*
 * A session-scoped settings panel for the delivery manager's REST host and port, built on the
 * shared connection-settings base. It also lets the user push the local configuration to that
 * server. Its "check connection" button first shows a progress style, then runs the base
 * availability check, which restyles the button through setConnectionButtonStyle. The "configure"
 * button reads every property from IPropertiesApi and drops those with null values or with an
 * excluded prefix. It sends the rest as one Settings object through postDeliverySetting and
 * reports the result in a notification.
 */
package su.obvaza.viewstate.impl.connections;

import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Notification;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.IDeliveryRestApi;
import su.obvaza.loyalty.api.IPropertiesApi;
import su.obvaza.loyalty.api.exceptions.DeliveryClientException;
import su.obvaza.loyalty.api.models.Property;
import su.obvaza.loyalty.api.models.Settings;
import su.obvaza.viewstate.impl.utils.ServerAvailabilityService;

@Component
@Scope(
        proxyMode = ScopedProxyMode.NO,
        value = "session"
)
public class DeliveryConnectionSettings extends BaseConnectionSettings<IDeliveryRestApi> {
    private static final Logger log = LoggerFactory.getLogger(DeliveryConnectionSettings.class);

    /**
     * Prefixes, not exact names: any property whose name starts with one of these is kept out of
     * the payload, so "last.discount.scheme.2" is skipped as well.
     */
    private static final List<String> EXCLUSION_PROPERTY = Collections.unmodifiableList(Arrays.asList(
            "last.bonuslimit.scheme",
            "coupon.print.template",
            "last.discount.scheme",
            "last.discount.date",
            "last.bonusearn.scheme",
            "last.bonusperiodic.scheme",
            "last.seconddiscount.scheme"
    ));

    /**
     * Property names the base class uses to read and store this server's address.
     */
    private static final String HOST_PROPERTY = "delivery.server.rest.host";
    private static final String PORT_PROPERTY = "delivery.server.rest.port";

    public DeliveryConnectionSettings(
            ServerAvailabilityService serverAvailabilityService,
            IPropertiesApi propertiesApi,
            IDeliveryRestApi serverApi
    ) {
        super(serverAvailabilityService, propertiesApi, serverApi);
        setCaption("Менеджер рассылок");

        // The style change goes through UI.access so it reaches the client from the listener
        // thread. The check then reports its outcome back through setConnectionButtonStyle.
        checkConnectionBtn.addClickListener((Button.ClickListener & Serializable) clickEvent -> {
            clickEvent.getButton().getUI().access(() -> clickEvent.getButton().setStyleName("in-progress-icon"));
            checkConnectionAccessibility(this::setConnectionButtonStyle);
        });

        Button configureDeliveryServerBtn = new Button("Сконфигурировать менеджер рассылок");
        configureDeliveryServerBtn.addStyleName("tiny");
        // Builds the payload fresh on each click, so it always reflects the current property
        // values rather than a copy taken when the panel was built.
        configureDeliveryServerBtn.addClickListener((Button.ClickListener & Serializable) clickEvent -> {
            Settings settings = new Settings();
            List<Property> setting = new ArrayList<>();

            // Each entry passes two filters: createSetting drops null values, and
            // isPropertyShouldBeExclude drops names matching an exclusion prefix.
            propertiesApi.getAllProperties().forEach((k, v) -> {
                Property set = createSetting(k, v);
                if (set != null && !isPropertyShouldBeExclude(set.getName())) {
                    setting.add(set);
                }
            });
            settings.setProperties(setting);

            // Both catches show the same warning text with the exception message. Only the log
            // line differs, separating client request failures from any other error.
            try {
                serverApi.postDeliverySetting(settings);
                Notification.show("Настройки успешно сохранены.");
            } catch (DeliveryClientException e) {
                log.error("Client request failed", e);
                Notification.show("Произошла ошибка при сохранении настроек: " + e.getMessage(), Notification.Type.WARNING_MESSAGE);
            } catch (Exception e) {
                log.error("Unknown error", e);
                Notification.show("Произошла ошибка при сохранении настроек: " + e.getMessage(), Notification.Type.WARNING_MESSAGE);
            }
        });

        HorizontalLayout configureBtnLay = new HorizontalLayout();
        configureBtnLay.setSpacing(true);
        // MarginInfo takes top, right, bottom, left, so the button row gets vertical margins only.
        configureBtnLay.setMargin(new MarginInfo(true, false, true, false));
        configureBtnLay.addComponent(configureDeliveryServerBtn);

        addComponent(configureBtnLay);
    }

    @Override
    protected String getAddressCaption() {
        return "Адрес менеджера рассылок";
    }

    @Override
    protected String getHostPropertyName() {
        return HOST_PROPERTY;
    }

    @Override
    protected String getPortPropertyName() {
        return PORT_PROPERTY;
    }

    /**
     * A null or empty name is never excluded. Otherwise a name counts as excluded when it starts
     * with any entry, e.g. "coupon.print.template.footer" starts with "coupon.print.template" and
     * returns true.
     */
    private boolean isPropertyShouldBeExclude(String propertyName) {
        if (StringUtils.isNotEmpty(propertyName)) {
            return EXCLUSION_PROPERTY.stream().anyMatch(propertyName::startsWith);
        }
        return false;
    }

    /**
     * Returns null for a null value after logging a warning, and the caller skips null results. An
     * empty string is still turned into a Property.
     */
    private static Property createSetting(String name, String value) {
        if (value == null) {
            log.warn("Property with name {} not found", name);
            return null;
        }

        Property setting = new Property();
        setting.setName(name);
        setting.setValue(value);
        return setting;
    }
}
