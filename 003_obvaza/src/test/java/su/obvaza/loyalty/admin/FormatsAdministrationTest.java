/*
 * Exercises two administration tabs: the fiscal-register list, where the chosen register becomes
 * the current one, and the coupon print formats table with its add, edit, make-default and remove
 * actions. Tests act on components directly, by selecting rows, setting field values and clicking
 * buttons by id. They then check both the UI labels and the stored state through
 * IFiscalRegisterApi and ICouponFormatApi. Each coupon test reads the default format's id at the
 * start and ends with that same default stored. openAdminTab is package-visible and reused by the
 * other administration tests.
 */
package su.obvaza.loyalty.admin;

import static com.github.mvysny.kaributesting.v8.LocatorJ._click;
import static com.github.mvysny.kaributesting.v8.LocatorJ._get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vaadin.ui.Button;
import com.vaadin.ui.Panel;
import com.vaadin.ui.TabSheet;
import com.vaadin.v7.ui.CheckBox;
import com.vaadin.v7.ui.Grid;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.Table;
import com.vaadin.v7.ui.TextArea;
import com.vaadin.v7.ui.TextField;

import java.util.Objects;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import su.obvaza.loyalty.LoyaltyUITest;
import su.obvaza.loyalty.api.ICouponFormatApi;
import su.obvaza.loyalty.api.IFiscalRegisterApi;
import su.obvaza.loyalty.api.models.CouponFormat;
import su.obvaza.loyalty.api.models.FiscalRegisterSettings;

/**
 * Administration: fiscal-register formats (AD9) and coupon print formats (AD10).
 */
public class FormatsAdministrationTest extends LoyaltyUITest {

    @Autowired
    private IFiscalRegisterApi fiscalRegisterApi;

    @Autowired
    private ICouponFormatApi couponFormatApi;

    @Test
    public void ad9TheChosenFiscalRegisterBecomesTheCurrentOne() {
        loginAs("admin");
        openSection("ADMIN");
        openAdminTab("FiscalRegisterFormatTab");
        Grid frList = _get(Grid.class, spec -> spec.withId("frList"));
        Label current = _get(Label.class, spec -> spec.withId("currentFRName"));
        // The 80 mm register is current at the start. Choosing the 57 mm one and then the 80 mm
        // one again returns to the starting state, with stored ids 1 and 2 in turn.
        assertEquals("ФР, лента 80 мм", current.getValue());

        selectFiscalRegister(frList, "ФР, лента 57 мм");
        assertEquals("ФР, лента 57 мм", current.getValue());
        assertEquals("1", selectedFiscalRegister().getId());

        selectFiscalRegister(frList, "ФР, лента 80 мм");
        assertEquals("ФР, лента 80 мм", current.getValue());
        assertEquals("2", selectedFiscalRegister().getId());
    }

    private static void selectFiscalRegister(Grid frList, String name) {
        // Grid rows are FiscalRegisterSettings items. The first row whose name matches is
        // selected, and get() throws if none matches. The set-current button then applies the grid
        // selection.
        frList.select(frList.getContainerDataSource().getItemIds().stream()
                .filter(fr -> name.equals(((FiscalRegisterSettings) fr).getName())).findFirst().get());
        _click(_get(Button.class, spec -> spec.withId("setCurrentFRBtn")));
    }

    private FiscalRegisterSettings selectedFiscalRegister() {
        // The stored current register is the one flagged as selected. Boolean.TRUE.equals treats a
        // null flag as not selected.
        return fiscalRegisterApi.getFiscalRegisterSettings().stream()
                .filter(fr -> Boolean.TRUE.equals(fr.getSelected())).findFirst().get();
    }

    @Test
    public void ad10CouponFormatIsAddedEditedMadeDefaultAndRemoved() {
        String previousDefault = couponFormatApi.getDefaultCouponFormat().getId();
        loginAs("admin");
        openSection("ADMIN");
        openAdminTab("CouponFormatTab");
        Table table = _get(Table.class, spec -> spec.withId("table"));

        _click(_get(Button.class, spec -> spec.withId("add")));
        // The id field already holds a value after the add click. It is read here so the stored
        // format can be found by it later.
        String id = _get(TextField.class, spec -> spec.withId("couponFormatId")).getValue();
        _get(TextField.class, spec -> spec.withId("name")).setValue("AD10 формат");
        _get(TextArea.class, spec -> spec.withId("fontStyles")).setValue("<line>Купон ${couponNumber}</line>");
        _click(_get(Button.class, spec -> spec.withId("okBtn")));
        assertEquals("AD10 формат", couponFormatApi.findOne(id).getName());

        // Edit acts on the table selection, so the new row is selected first.
        table.select(format(table, id));
        _click(_get(Button.class, spec -> spec.withId("edit")));
        _get(TextField.class, spec -> spec.withId("name")).setValue("AD10 формат купона");
        _click(_get(Button.class, spec -> spec.withId("okBtn")));
        assertEquals("AD10 формат купона", table.getContainerProperty(format(table, id), "name").getValue());
        assertEquals("AD10 формат купона", couponFormatApi.findOne(id).getName());

        // The new format is made active before it is made default; the next test shows that an
        // inactive format is refused.
        activeCheck(table, id).setValue(true);
        table.select(format(table, id));
        _click(_get(Button.class, spec -> spec.withId("selectDefaultTemplateBtn")));
        assertEquals("AD10 формат купона", _get(Label.class, spec -> spec.withId("defaultTemplateLbl")).getValue());
        assertEquals(id, couponFormatApi.getDefaultCouponFormat().getId());

        // Setting the previous default back leaves the stored default as it was before the test.
        table.select(format(table, previousDefault));
        _click(_get(Button.class, spec -> spec.withId("selectDefaultTemplateBtn")));
        assertEquals(previousDefault, couponFormatApi.getDefaultCouponFormat().getId());

        table.select(format(table, id));
        _click(_get(Button.class, spec -> spec.withId("remove")));
        // Removal asks for confirmation, and the "Да" button accepts it.
        _click(_get(Button.class, spec -> spec.withCaption("Да")));
        // format returns null when no row has the id, so null here means the row has left the
        // table.
        assertNull(format(table, id));
        assertFalse(couponFormatApi.isCouponFormatExist(id));
    }

    @Test
    public void ad10TheDefaultFormatCanBeNeitherRemovedNorDeactivatedAndAnInactiveOneCanNotBecomeDefault() {
        String defaultId = couponFormatApi.getDefaultCouponFormat().getId();
        loginAs("admin");
        openSection("ADMIN");
        openAdminTab("CouponFormatTab");
        Table table = _get(Table.class, spec -> spec.withId("table"));

        // Removing or deactivating the default format is refused with a notification, and the
        // stored format stays active.
        table.select(format(table, defaultId));
        _click(_get(Button.class, spec -> spec.withId("remove")));
        assertEquals("Выбранный формат печати купона является форматом по умолчанию. Формат по умолчанию нельзя удалять.",
                lastNotification());
        activeCheck(table, defaultId).setValue(false);
        assertEquals("Нельзя деактивировать формат поумолчанию", lastNotification());
        assertTrue(couponFormatApi.findOne(defaultId).isActive());

        _click(_get(Button.class, spec -> spec.withId("add")));
        String id = _get(TextField.class, spec -> spec.withId("couponFormatId")).getValue();
        _get(TextField.class, spec -> spec.withId("name")).setValue("AD10 неактивный");
        _get(TextArea.class, spec -> spec.withId("fontStyles")).setValue("<line>AD10 неактивный</line>");
        _click(_get(Button.class, spec -> spec.withId("okBtn")));
        // The newly added format was never switched on in the active column, so making it default
        // is refused and the stored default id is unchanged.
        table.select(format(table, id));
        _click(_get(Button.class, spec -> spec.withId("selectDefaultTemplateBtn")));
        assertEquals("Формат печати не активен и его нельзя выбрать форматом по умолчанию", lastNotification());
        assertEquals(defaultId, couponFormatApi.getDefaultCouponFormat().getId());
    }

    /**
     * Finds the table row whose CouponFormat id equals the given one, or returns null if no row
     * matches. Objects.equals keeps a null id from throwing.
     */
    private static CouponFormat format(Table table, String id) {
        return table.getItemIds().stream().map(CouponFormat.class::cast)
                .filter(format -> Objects.equals(id, format.getId())).findFirst().orElse(null);
    }

    /** The check box of the "active" column, made by the table's own column generator. */
    private static CheckBox activeCheck(Table table, String id) {
        // The column generator is called the way the table calls it for a cell. The result is cast
        // to CheckBox, so a different component in that column would fail the cast.
        return (CheckBox) table.getColumnGenerator("active").generateCell(table, format(table, id), "active");
    }

    /** Opens a tab of the administration section, as a click on its caption does. */
    static void openAdminTab(String tabId) {
        // The administration tab sheet has the id TabSheet, and the tab's panel is searched only
        // inside it.
        TabSheet tabSheet = _get(TabSheet.class, spec -> spec.withId("TabSheet"));
        tabSheet.setSelectedTab(_get(tabSheet, Panel.class, spec -> spec.withId(tabId)));
    }
}
