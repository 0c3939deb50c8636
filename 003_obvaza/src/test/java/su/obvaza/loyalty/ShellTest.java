/*
 * Drives the shell through the UI. The login page is served over HTTP, and the licence dialog
 * answers a key request with an error. Login through the form is refused while the licence is
 * invalid. A user put into the session by loginAs sees only the tiles of their rights, and logging
 * out closes the session.
 */
package su.obvaza.loyalty;

import static com.github.mvysny.kaributesting.v8.LocatorJ._click;
import static com.github.mvysny.kaributesting.v8.LocatorJ._get;
import static com.github.mvysny.kaributesting.v8.LocatorJ._find;
import static com.github.mvysny.kaributesting.v8.LocatorJ._setValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenravik.digitalclock.DigitalClock;
import com.vaadin.server.VaadinSession;
import com.vaadin.ui.Button;
import com.vaadin.ui.NativeButton;
import com.vaadin.ui.PasswordField;
import com.vaadin.ui.Label;
import com.vaadin.ui.TextField;
import com.vaadin.ui.UI;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.springframework.boot.context.embedded.LocalServerPort;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.ResponseEntity;

import su.obvaza.loyalty.api.licence.LicenceResponsesApi;
import su.obvaza.viewstate.impl.SessionService;
import su.obvaza.viewstate.licence.LicenceInfoDialog;

/**
 * The shell (J01, J02): the licence gate, login, header, main menu and logout.
 */
public class ShellTest extends LoyaltyUITest {

    /**
     * The port the server was started on, picked at random for the shared Spring context.
     */
    @LocalServerPort
    private int port;

    @Test
    public void servesTheLoyaltyUI() {
        ResponseEntity<String> page = new TestRestTemplate().getForEntity("http://localhost:" + port + "/loyalty", String.class);
        assertEquals(200, page.getStatusCodeValue());
        // The widgetset name in the body shows that the Vaadin bootstrap page came back, not just
        // any HTTP 200.
        assertTrue(page.getBody().contains("su.obvaza.loyalty.gwt.widgetset.widgetset"));
    }

    @Test
    public void licenceDialogShowsTheHardwareIdAndRefusesAnOnlineKey() {
        LicenceInfoDialog dialog = _get(LicenceInfoDialog.class);
        String hardwareId = context.getBean(LicenceResponsesApi.class).getHardwareId();
        // The dialog is open in a fresh session with no login; one of its labels must carry the
        // hardware id that the licence API reports.
        assertTrue(_find(dialog, Label.class).stream().anyMatch(label -> label.getValue().contains(hardwareId)));

        _setValue(_get(dialog, TextField.class, spec -> spec.withPlaceholder("идентификатор юр.лица")), "7700000000");
        _click(_get(dialog, Button.class, spec -> spec.withCaption("Получить ключ")));

        assertTrue(lastNotification().startsWith("Ошибка загрузки файла лицензии"));
        // The key request ends in an error notification, and the dialog stays among the UI's
        // windows, so the gate still stands.
        assertTrue(UI.getCurrent().getWindows().contains(dialog));
    }

    @Test
    public void loginIsRefusedWhileTheLicenceIsInvalid() {
        // Unlike loginAs, this goes through the form, so the licence check runs and refuses.
        login("admin", "admin");

        assertEquals("Ошибка лицензирования", lastNotification());
        assertFalse(sessionService.isAuthenticated());
        // _get fails when no such button exists, so this asserts that the login form is still
        // shown.
        _get(Button.class, spec -> spec.withId("loginButton"));
    }

    @Test
    public void wrongPasswordIsNotAuthenticated() {
        assertEquals(SessionService.AuthStatus.USER_NOT_FOUND, sessionService.login("admin", "wrong"));
        assertFalse(sessionService.isAuthenticated());
    }

    @Test
    public void behindTheGateTheMenuShowsTheUsersSectionsAndLogoutEndsTheSession() {
        loginAs("operator");

        _get(DigitalClock.class);
        List<String> enabled = _find(NativeButton.class).stream()
                .filter(NativeButton::isEnabled).map(NativeButton::getId).sorted().collect(Collectors.toList());
        // Ids are sorted so the check does not depend on tile order; disabled tiles are present
        // but filtered out.
        assertEquals(List.of("CARD", "CERTIFICATE"), enabled);

        // The session is kept before the click so that its user and state can be checked after the
        // logout closes it.
        VaadinSession session = VaadinSession.getCurrent();
        _click(_get(Button.class, spec -> spec.withId("logoutBtn")));
        assertNull(SessionService.getUser(session));
        assertEquals(VaadinSession.State.CLOSING, session.getState());
    }

    private static void login(String user, String password) {
        _setValue(_get(TextField.class, spec -> spec.withId("usernameField")), user);
        _setValue(_get(PasswordField.class, spec -> spec.withId("passwordField")), password);
        _click(_get(Button.class, spec -> spec.withId("loginButton")));
    }
}
