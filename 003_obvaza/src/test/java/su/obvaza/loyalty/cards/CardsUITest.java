package su.obvaza.loyalty.cards;

import static com.github.mvysny.kaributesting.v8.LocatorJ._click;
import static com.github.mvysny.kaributesting.v8.LocatorJ._get;

import com.github.mvysny.kaributesting.v8.MockVaadin;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.Panel;
import com.vaadin.ui.TabSheet;

import java.util.concurrent.ForkJoinPool;

import su.obvaza.loyalty.LoyaltyUITest;

/**
 * Base of the tests of the section "Карты и клиенты" (tabs Карты, Клиенты, Группы карт, Организации).
 */
public abstract class CardsUITest extends LoyaltyUITest {

    /** Logs the user in and opens the section "Карты и клиенты" on the tab of that id (cardTab, clientTab, ...). */
    protected Component openTab(String user, String tabId) {
        loginAs(user);
        openSection("CARD");
        awaitBackground();
        TabSheet tabs = _get(TabSheet.class, spec -> spec.withId("mainTabSheet"));
        Panel tab = _get(tabs, Panel.class, spec -> spec.withId(tabId));
        tabs.setSelectedTab(tab);
        awaitBackground();
        return tab;
    }

    /** The component of that id inside the given one. */
    protected static <T extends Component> T in(Component root, Class<T> type, String id) {
        return _get(root, type, spec -> spec.withId(id));
    }

    protected static <T extends Component> T find(Class<T> type, String id) {
        return _get(type, spec -> spec.withId(id));
    }

    protected static void click(Component root, String buttonId) {
        _click(in(root, Button.class, buttonId));
        awaitBackground();
    }

    /** Answers "Да" in the confirmation dialog that is open. */
    protected static void confirm() {
        _click(_get(Button.class, spec -> spec.withStyles("yesConfirmBtn")));
        awaitBackground();
    }

    /**
     * Waits for the long operations like {@link #awaitLongOperations()}, without running them on this thread (which
     * would leave it without its Vaadin session), and runs the UI tasks they queued.
     */
    protected static void awaitBackground() {
        for (int i = 0; i < 5; i++) {
            for (long end = System.currentTimeMillis() + 60_000; !ForkJoinPool.commonPool().isQuiescent()
                    && System.currentTimeMillis() < end; ) {
                Thread.onSpinWait();
            }
            MockVaadin.INSTANCE.runUIQueue(false);
        }
    }
}
