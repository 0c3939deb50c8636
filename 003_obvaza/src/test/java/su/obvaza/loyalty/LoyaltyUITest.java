package su.obvaza.loyalty;

import static com.github.mvysny.kaributesting.v8.LocatorJ._click;
import static com.github.mvysny.kaributesting.v8.LocatorJ._get;
import static org.junit.Assert.assertEquals;

import com.github.mvysny.kaributesting.v8.MockVaadin;
import com.github.mvysny.kaributesting.v8.NotificationsKt;
import com.vaadin.server.ServerRpcManager;
import com.vaadin.server.VaadinService;
import com.vaadin.server.VaadinServletRequest;
import com.vaadin.server.VaadinServletService;
import com.vaadin.server.VaadinSession;
import com.vaadin.spring.internal.UIID;
import com.vaadin.ui.JavaScript;
import com.vaadin.ui.NativeButton;
import com.vaadin.ui.Notification;
import com.vaadin.ui.UI;
import com.vaadin.util.CurrentInstance;

import java.util.List;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import elemental.json.Json;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import su.obvaza.loyalty.api.models.template.ConditionTemplate;
import su.obvaza.loyalty.api.models.template.ConditionType;
import su.obvaza.loyalty.api.models.template.TemplateVariable;
import su.obvaza.loyalty.api.models.template.VariableType;
import su.obvaza.loyalty.api.template.IDiscountConditionTemplateMongoApi;
import su.obvaza.loyalty.boot.webapp.LoyaltyApplication;
import su.obvaza.loyalty.vaadin.ui.LoyaltyUI;
import su.obvaza.loyalty.vaadin.ui.components.BigStrangeButton;
import su.obvaza.viewstate.impl.SessionService;

/**
 * Base of the tests that drive the program's UI server-side: the whole program is started once (the Spring context
 * is shared by all test classes), and each test gets a new session with /loyalty open in it. The licence stand-in
 * refuses, so {@link #loginAs} puts the user into the session the way the login form does after its licence check.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = LoyaltyApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class LoyaltyUITest {

    @Autowired
    protected ApplicationContext context;

    @Autowired
    protected SessionService sessionService;

    @Before
    public void openLoyaltyUI() {
        openUI(LoyaltyUI.class);
    }

    /** Opens a new session with the Spring-created UI of that type in it, from a desktop browser. */
    protected void openUI(Class<? extends UI> type) {
        MockVaadin.setup(() -> {
            // Session-scoped Spring beans need request attributes bound to the thread; without
            // them, getting the UI bean fails.
            RequestContextHolder.setRequestAttributes(new ServletRequestAttributes((HttpServletRequest) VaadinService.getCurrentRequest()));
            // UI-scoped beans are looked up by the UIID in CurrentInstance, so one is set while
            // the UI bean is created.
            CurrentInstance.set(UIID.class, new UIID(1));
            try {
                return context.getBean(type);
            } finally {
                // Cleared in finally, so no later lookup sees UIID 1, even when creating the bean
                // throws.
                CurrentInstance.set(UIID.class, null);
            }
        });
        // The browser details are re-read from a request whose User-Agent is a desktop browser, so
        // the session sees a desktop client.
        VaadinSession.getCurrent().getBrowser().updateRequestDetails(new VaadinServletRequest(
                new HttpServletRequestWrapper((HttpServletRequest) VaadinService.getCurrentRequest()) {
                    @Override
                    public String getHeader(String name) {
                        // Only User-Agent is overridden; every other header comes from the mock
                        // request.
                        return "User-Agent".equalsIgnoreCase(name) ? DESKTOP_BROWSER : super.getHeader(name);
                    }
                }, (VaadinServletService) VaadinService.getCurrent()));
    }

    private static final String DESKTOP_BROWSER =
            "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36";

    @After
    public void closeLoyaltyUI() {
        MockVaadin.tearDown();
        // Unbinds the request attributes set in openUI, so the next test starts without them.
        RequestContextHolder.resetRequestAttributes();
    }

    /** Logs the user of the cash-server stand-in in and shows the main menu, as the login form's return form does. */
    protected void loginAs(String user) {
        // The user name doubles as the password.
        assertEquals(SessionService.AuthStatus.OK, sessionService.login(user, user));
        UI.getCurrent().getPage().reload();
    }

    /** Stores an active common discount condition template with one parameter, which is also its whole live text. */
    protected ConditionTemplate saveConditionTemplate(String id, String name, String expression, String variable,
                                                      VariableType type, String label) {
        ConditionTemplate template = new ConditionTemplate();
        template.setId(id);
        template.setName(name);
        template.setActive(true);
        template.setType(ConditionType.COMMON);
        template.setExpression(expression);
        template.addVariable(variable, new TemplateVariable(type, label));
        template.addLiveTextItem(variable, template.getVariables().get(variable));
        context.getBean(IDiscountConditionTemplateMongoApi.class).save(template);
        return template;
    }

    /** Opens a section of the main menu by clicking its tile. */
    protected static void openSection(String rightsSection) {
        // The tile's id is the section name passed in, for example "CARD".
        _click(_get(NativeButton.class, spec -> spec.withId(rightsSection)));
    }

    /**
     * Waits for the long operations ({@code LongRequestService}, on the common pool) to end, without running them on
     * this thread (one run here would leave the test without its Vaadin session), then runs the UI tasks they queued,
     * a few times over, as the browser's next requests would.
     */
    protected static void awaitLongOperations() {
        // Five rounds, because the UI tasks run here may start further long operations.
        for (int i = 0; i < 5; i++) {
            // Each round waits at most 60 seconds (60,000 ms); on timeout it runs the queue anyway
            // rather than failing.
            long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(60);
            // Polled every 10 ms; awaitQuiescence could run pool tasks on this thread, which is
            // what must be avoided.
            while (!ForkJoinPool.commonPool().isQuiescent() && System.currentTimeMillis() < deadline) {
                LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(10));
            }
            MockVaadin.INSTANCE.runUIQueue(false);
        }
    }

    /** Clicks a big tile button as its client script does (the JavaScript callback "onClick"). */
    protected static void clickBig(String id) {
        BigStrangeButton button = _get(BigStrangeButton.class, spec -> spec.withId(id));
        // Calls the server side of the callback directly with no arguments, as the client script
        // would.
        ServerRpcManager.getRpcProxy(button, JavaScript.JavaScriptCallbackRpc.class).call("onClick", Json.createArray());
    }

    protected static String lastNotification() {
        List<Notification> notifications = NotificationsKt.getNotifications();
        // Returns null when nothing was shown; otherwise the last notification in the list is
        // taken as the newest.
        return notifications.isEmpty() ? null : notifications.get(notifications.size() - 1).getCaption();
    }
}
