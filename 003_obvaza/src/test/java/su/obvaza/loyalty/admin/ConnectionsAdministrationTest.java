/*
 * Drives the settings tab of the administration section through the Karibu mock UI and checks what
 * reaches the properties store and the delivery manager bean. Each test logs in as admin and opens
 * the ADMIN section before openSettings selects the settings panel in its tab sheet. Tests that
 * change a stored property read its value first. In a finally block they write it back and save
 * the "default" properties, so the starting value is restored even when an assertion fails.
 */
package su.obvaza.loyalty.admin;

import static com.github.mvysny.kaributesting.v8.LocatorJ._click;
import static com.github.mvysny.kaributesting.v8.LocatorJ._get;
import static com.github.mvysny.kaributesting.v8.LocatorJ._setValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vaadin.ui.Button;
import com.vaadin.ui.Panel;
import com.vaadin.ui.TabSheet;
import com.vaadin.v7.ui.TextField;

import java.util.Map;

import org.junit.Test;
import org.springframework.test.util.ReflectionTestUtils;

import su.obvaza.loyalty.LoyaltyUITest;
import su.obvaza.loyalty.api.IPropertiesApi;
import su.obvaza.stubs.delivery.DeliveryManager;
import su.obvaza.viewstate.impl.connections.CashServerConnectionSettings;
import su.obvaza.viewstate.impl.connections.DeliveryConnectionSettings;

/**
 * The settings tab of the ADMIN tile: system settings (AD5) and the connections to the outside servers (AD6).
 */
public class ConnectionsAdministrationTest extends LoyaltyUITest {

    /**
     * Property keys used with IPropertiesApi. getProperties takes a key and returns a map, and the
     * same key is then read back from that map.
     */
    private static final String ROUNDING = "values.discount.round";
    private static final String CASH_PORT = "cash.server.rest.port";

    @Test
    public void ad5SettingIsChangedAndReadBackAndAnInvalidValueIsRefused() {
        IPropertiesApi properties = context.getBean(IPropertiesApi.class);
        // Value before the test, written back in the finally block.
        String rounding = properties.getProperties(ROUNDING).get(ROUNDING);
        loginAs("admin");
        openSection("ADMIN");
        try {
            TextField field = _get(openSettings(), TextField.class, spec -> spec.withId("roundDiscountSettingsText"));
            // The field writes through on every value change: the stored property equals the new
            // text at once, with no save button pressed.
            field.setValue("3");
            assertEquals("3", properties.getProperties(ROUNDING).get(ROUNDING));

            // Non-numeric text is refused, so the stored value stays the previous 3.
            field.setValue("три");
            assertEquals("3", properties.getProperties(ROUNDING).get(ROUNDING));

            ((TabSheet) openSettings().getParent()).setSelectedTab(_get(Panel.class, spec -> spec.withId("AuditTab")));
            assertEquals("3", _get(openSettings(), TextField.class, spec -> spec.withId("roundDiscountSettingsText")).getValue());
        } finally {
            // setProperty is followed by saveProperties so that the restored value is persisted,
            // not only set.
            properties.setProperty(ROUNDING, rounding);
            properties.saveProperties("default");
        }
    }

    @Test
    public void ad6ConnectionIsCheckedTwiceAndTheDeliveryManagerIsConfigured() {
        loginAs("admin");
        openSection("ADMIN");
        Panel settings = openSettings();

        // The lookup is scoped to the CashServerConnectionSettings component, so the caption match
        // finds that block's button.
        Button check = _get(_get(settings, CashServerConnectionSettings.class), Button.class,
                spec -> spec.withCaption("Проверить соединение"));
        // Two runs check that a second check after a successful one succeeds too.
        // awaitLongOperations lets the background check finish before the style name is read, and
        // the style name doubles as the assertion message.
        for (int i = 0; i < 2; i++) {
            _click(check);
            awaitLongOperations();
            assertTrue(check.getStyleName(), check.getStyleName().contains("success-icon"));
        }

        // Configuring the delivery manager pushes a settings map to the DeliveryManager bean,
        // whose private settings field is then read by reflection.
        _click(_get(_get(settings, DeliveryConnectionSettings.class), Button.class,
                spec -> spec.withCaption("Сконфигурировать менеджер рассылок")));
        assertEquals("Настройки успешно сохранены.", lastNotification());
        @SuppressWarnings("unchecked")
        Map<String, String> pushed = (Map<String, String>) ReflectionTestUtils.getField(
                context.getBean(DeliveryManager.class), "settings");
        // The pushed map must carry the delivery host and must not contain the coupon print
        // template key.
        assertEquals("localhost", pushed.get("delivery.server.rest.host"));
        assertFalse(pushed.containsKey("coupon.print.template"));
    }

    @Test
    public void connectionAddressIsSavedOnlyWhenValid() {
        IPropertiesApi properties = context.getBean(IPropertiesApi.class);
        String port = properties.getProperties(CASH_PORT).get(CASH_PORT);
        loginAs("admin");
        openSection("ADMIN");
        try {
            // This is the Vaadin 8 text field, unlike the v7 one above. It is found by its
            // placeholder, and _setValue fires the change as a user edit.
            com.vaadin.ui.TextField portField = _get(_get(openSettings(), CashServerConnectionSettings.class),
                    com.vaadin.ui.TextField.class, spec -> spec.withPlaceholder("Порт"));
            // 70000 is above the largest TCP port, 65535, so the stored port must stay as it was.
            // 8091 is in range and is stored.
            _setValue(portField, "70000");
            assertEquals(port, properties.getProperties(CASH_PORT).get(CASH_PORT));
            _setValue(portField, "8091");
            assertEquals("8091", properties.getProperties(CASH_PORT).get(CASH_PORT));
        } finally {
            properties.setProperty(CASH_PORT, port);
            properties.saveProperties("default");
        }
    }

    /**
     * Finds the settings panel by id anywhere in the UI and selects it in its parent tab sheet so
     * that its content is shown. It returns the panel to serve as the search root for its fields.
     */
    private static Panel openSettings() {
        Panel tab = _get(Panel.class, spec -> spec.withId("SettingTab"));
        ((TabSheet) tab.getParent()).setSelectedTab(tab);
        return tab;
    }
}
