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
import com.github.mvysny.kaributesting.v8.MockVaadin;
import com.github.mvysny.kaributesting.v8.NotificationsKt;
import com.vaadin.server.VaadinService;
import com.vaadin.server.VaadinSession;
import com.vaadin.spring.internal.UIID;
import com.vaadin.ui.Button;
import com.vaadin.ui.NativeButton;
import com.vaadin.ui.Notification;
import com.vaadin.ui.PasswordField;
import com.vaadin.ui.TextField;
import com.vaadin.ui.UI;
import com.vaadin.util.CurrentInstance;

import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.embedded.LocalServerPort;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.ApplicationContext;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import su.obvaza.loyalty.boot.webapp.LoyaltyApplication;
import su.obvaza.loyalty.vaadin.ui.LoyaltyUI;
import su.obvaza.viewstate.impl.SessionService;
import su.obvaza.viewstate.licence.LicenceInfoDialog;

/**
 * The shell (J01, J02): the program started as a whole, its UI driven server-side. The licence stand-in refuses,
 * so the tests behind the gate put the user into the session the way the login form does after its licence check.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = LoyaltyApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public class ShellTest {

    @Autowired
    private ApplicationContext context;

    @Autowired
    private SessionService sessionService;

    @LocalServerPort
    private int port;

    @Before
    public void openLoyaltyUI() {
        MockVaadin.setup(() -> {
            RequestContextHolder.setRequestAttributes(new ServletRequestAttributes((HttpServletRequest) VaadinService.getCurrentRequest()));
            CurrentInstance.set(UIID.class, new UIID(1));
            try {
                return context.getBean(LoyaltyUI.class);
            } finally {
                CurrentInstance.set(UIID.class, null);
            }
        });
    }

    @After
    public void closeLoyaltyUI() {
        MockVaadin.tearDown();
        RequestContextHolder.resetRequestAttributes();
    }

    @Test
    public void servesTheLoyaltyUI() {
        ResponseEntity<String> page = new TestRestTemplate().getForEntity("http://localhost:" + port + "/loyalty", String.class);
        assertEquals(200, page.getStatusCodeValue());
        assertTrue(page.getBody().contains("su.obvaza.loyalty.gwt.widgetset.widgetset"));
    }

    @Test
    public void licenceDialogShowsTheHardwareIdAndRefusesAnOnlineKey() {
        LicenceInfoDialog dialog = _get(LicenceInfoDialog.class);
        _setValue(_get(dialog, TextField.class, spec -> spec.withPlaceholder("идентификатор юр.лица")), "7700000000");
        _click(_get(dialog, Button.class, spec -> spec.withCaption("Получить ключ")));

        assertTrue(lastNotification().startsWith("Ошибка загрузки файла лицензии"));
        assertTrue(UI.getCurrent().getWindows().contains(dialog));
    }

    @Test
    public void loginIsRefusedWhileTheLicenceIsInvalid() {
        login("admin", "admin");

        assertEquals("Ошибка лицензирования", lastNotification());
        assertFalse(sessionService.isAuthenticated());
        _get(Button.class, spec -> spec.withId("loginButton"));
    }

    @Test
    public void wrongPasswordIsNotAuthenticated() {
        assertEquals(SessionService.AuthStatus.USER_NOT_FOUND, sessionService.login("admin", "wrong"));
        assertFalse(sessionService.isAuthenticated());
    }

    @Test
    public void behindTheGateTheMenuShowsTheUsersSectionsAndLogoutEndsTheSession() {
        assertEquals(SessionService.AuthStatus.OK, sessionService.login("operator", "operator"));
        UI.getCurrent().getPage().reload();

        _get(DigitalClock.class);
        List<String> enabled = _find(NativeButton.class).stream()
                .filter(NativeButton::isEnabled).map(NativeButton::getId).sorted().collect(Collectors.toList());
        assertEquals(List.of("CARD", "CERTIFICATE"), enabled);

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

    private static String lastNotification() {
        List<Notification> notifications = NotificationsKt.getNotifications();
        return notifications.get(notifications.size() - 1).getCaption();
    }
}
