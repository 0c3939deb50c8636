/*
 * Tests the ADMIN tile's user audit tab against actions stored straight in MongoDB: twelve dated
 * actions per user, filtered by user, action text and a date range, at ten rows a page. Each test
 * logs in as admin and opens the tab. It then checks the rows, the page labels and the order,
 * newest first.
 */
package su.obvaza.loyalty.admin;

import static com.github.mvysny.kaributesting.v8.LocatorJ._click;
import static com.github.mvysny.kaributesting.v8.LocatorJ._get;
import static com.github.mvysny.kaributesting.v8.LocatorJ._setValue;
import static org.junit.Assert.assertEquals;

import com.vaadin.ui.Button;
import com.vaadin.ui.Label;
import com.vaadin.ui.Panel;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.TextField;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.DateField;
import com.vaadin.v7.ui.Table;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.springframework.data.mongodb.core.MongoTemplate;

import su.obvaza.loyalty.LoyaltyUITest;
import su.obvaza.loyalty.api.models.UserAction;

/**
 * The user audit log of the ADMIN tile (AD4): filters by user, text and dates, and paging.
 */
public class AuditAdministrationTest extends LoyaltyUITest {

    /**
     * The second test stores its actions under this name plus "-2", so the user filter keeps each
     * test's rows apart in the shared database.
     */
    private static final String USER = "ad4-auditor";

    @Test
    public void ad4AuditLogIsFilteredByUserTextAndDatesAndPaged() {
        storeActions(USER);
        Panel tab = openAuditTab();
        Table table = _get(tab, Table.class, spec -> spec.withId("userAuditTable"));

        _get(tab, ComboBox.class, spec -> spec.withId("userFilterCombo")).setValue(USER);
        // Twelve actions at ten a page make a first page of ten and a second of two; the newest,
        // day 12, is even and so a change.
        assertEquals(10, table.size());
        assertEquals("AD4 изменена акция 12", actions(table).get(0));
        assertEquals("2", _get(tab, Label.class, spec -> spec.withId("pageCount")).getValue());

        _click(_get(tab, Button.class, spec -> spec.withId("nextPage")));
        // The second page holds the two oldest: day 2, a change, then day 1, a deletion.
        assertEquals(List.of("AD4 изменена акция 2", "AD4 удалена акция 1"), actions(table));
        assertEquals("2", _get(tab, Label.class, spec -> spec.withId("pageNumber")).getValue());
        _click(_get(tab, Button.class, spec -> spec.withId("previousPage")));
        assertEquals(10, table.size());

        _setValue(_get(tab, TextField.class, spec -> spec.withId("userAuditTableFilterText")), "удалена");
        // Deletions fall on the odd days 1, 3, 5, 7, 9 and 11, giving six rows on one page.
        assertEquals(6, table.size());
        assertEquals("1", _get(tab, Label.class, spec -> spec.withId("pageCount")).getValue());

        _get(tab, DateField.class, spec -> spec.withId("beginDateField")).setValue(march2024(3));
        _get(tab, DateField.class, spec -> spec.withId("endDateField")).setValue(march2024(7));
        _click(_get(tab, Button.class, spec -> spec.withId("okBtn")));
        // The range from the 3rd to the 7th keeps days 3, 5 and 7, with both ends included. The
        // text filter still holds, so the changes on days 4 and 6 stay out.
        assertEquals(List.of("AD4 удалена акция 7", "AD4 удалена акция 5", "AD4 удалена акция 3"), actions(table));
    }

    @Test
    public void ad4AFilterChangedOnTheSecondPageShowsTheFirstAndOneEmptyDateLiftsTheDateFilter() {
        storeActions(USER + "-2");
        Panel tab = openAuditTab();
        Table table = _get(tab, Table.class, spec -> spec.withId("userAuditTable"));
        _get(tab, ComboBox.class, spec -> spec.withId("userFilterCombo")).setValue(USER + "-2");
        // Moving to the second page first shows that a filter change returns to page one.
        _click(_get(tab, Button.class, spec -> spec.withId("nextPage")));

        _setValue(_get(tab, TextField.class, spec -> spec.withId("userAuditTableFilterText")), "удалена");
        assertEquals(6, table.size());
        assertEquals("1", _get(tab, Label.class, spec -> spec.withId("pageNumber")).getValue());

        _get(tab, DateField.class, spec -> spec.withId("beginDateField")).setValue(march2024(3));
        _get(tab, DateField.class, spec -> spec.withId("endDateField")).setValue(march2024(7));
        _click(_get(tab, Button.class, spec -> spec.withId("okBtn")));
        assertEquals(3, table.size());
        _get(tab, DateField.class, spec -> spec.withId("beginDateField")).setValue(null);
        _click(_get(tab, Button.class, spec -> spec.withId("okBtn")));
        // With the begin date cleared, the end date alone no longer filters, so all six deletions
        // are back, days 9 and 11 included.
        assertEquals(6, table.size());
    }

    private Panel openAuditTab() {
        loginAs("admin");
        openSection("ADMIN");
        Panel tab = _get(Panel.class, spec -> spec.withId("AuditTab"));
        ((TabSheet) tab.getParent()).setSelectedTab(tab);
        return tab;
    }

    /** Stores twelve actions of the user, one a day from the 1st of March 2024, changes on even days. */
    private void storeActions(String user) {
        MongoTemplate mongoTemplate = context.getBean(MongoTemplate.class);
        for (int day = 1; day <= 12; day++) {
            UserAction action = new UserAction();
            action.setUserName(user);
            action.setDate(march2024(day));
            // Even days get the change text and odd days the deletion text, each ending with its
            // day number.
            action.setAction((day % 2 == 0 ? "AD4 изменена акция " : "AD4 удалена акция ") + day);
            mongoTemplate.insert(action);
        }
    }

    private static Date march2024(int day) {
        // Noon in the system zone keeps each action well inside its calendar day.
        return Date.from(LocalDate.of(2024, 3, day).atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant());
    }

    private static List<String> actions(Table table) {
        // The table's item ids are the UserAction objects themselves, so their texts come out in
        // the table's row order.
        return table.getItemIds().stream().map(item -> ((UserAction) item).getAction()).collect(Collectors.toList());
    }
}
