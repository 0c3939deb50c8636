package su.obvaza.loyalty.cards;

import static com.github.mvysny.kaributesting.v8.LocatorJ._click;
import static com.github.mvysny.kaributesting.v8.LocatorJ._get;

import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.Panel;
import com.vaadin.ui.TabSheet;

import su.obvaza.loyalty.LoyaltyUITest;

/**
 * Base of the tests of the section "Карты и клиенты" (tabs Карты, Клиенты, Группы карт, Организации).
 */
public abstract class CardsUITest extends LoyaltyUITest {

    /** Logs the user in and opens the section "Карты и клиенты" on the tab of that id (cardTab, clientTab, ...). */
    protected Component openTab(String user, String tabId) {
        loginAs(user);
        openSection("CARD");
        // Opening the section starts long operations, and the tab sheet is looked up only after
        // they finish.
        awaitLongOperations();
        TabSheet tabs = _get(TabSheet.class, spec -> spec.withId("mainTabSheet"));
        Panel tab = _get(tabs, Panel.class, spec -> spec.withId(tabId));
        tabs.setSelectedTab(tab);
        // Selecting the tab starts more work, so callers get a tab whose content has loaded.
        awaitLongOperations();
        return tab;
    }

    /** The component of that id inside the given one. */
    protected static <T extends Component> T in(Component root, Class<T> type, String id) {
        return _get(root, type, spec -> spec.withId(id));
    }

    /**
     * Searches the whole UI rather than one component.
     */
    protected static <T extends Component> T find(Class<T> type, String id) {
        return _get(type, spec -> spec.withId(id));
    }

    /**
     * Waits for the long operations the button starts, so the next step sees their results.
     */
    protected static void click(Component root, String buttonId) {
        _click(in(root, Button.class, buttonId));
        awaitLongOperations();
    }

    /** Answers "Да" in the confirmation dialog that is open. */
    protected static void confirm() {
        // Found by style because the dialog's button carries no id; _get fails unless exactly one
        // such button is open.
        _click(_get(Button.class, spec -> spec.withStyles("yesConfirmBtn")));
        awaitLongOperations();
    }
}
