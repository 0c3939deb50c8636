/*
 * Drives the admin template screens on the server side with Karibu-Testing locators, with no
 * browser involved. It then checks each outcome against the Mongo-backed template APIs taken from
 * the Spring context. Tests open nested tab panels with openTab and act on the newest dialog via
 * lastWindow. After a save, a test reads the new template's id from the table's current selection.
 * Export takes the resource passed to Page.open, read by reflection, and downloads its bytes.
 * Import hands bytes to an Upload receiver and fires its success listeners, so one test can export
 * from a discount tab and import the same bytes into a bonus tab.
 */
package su.obvaza.loyalty.admin;

import static com.github.mvysny.kaributesting.v8.LocatorJ._assertNone;
import static com.github.mvysny.kaributesting.v8.LocatorJ._click;
import static com.github.mvysny.kaributesting.v8.LocatorJ._get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.github.mvysny.kaributesting.v8.DownloadKt;
import com.github.mvysny.kaributesting.v8.GridKt;
import com.vaadin.server.Page;
import com.vaadin.server.Resource;
import com.vaadin.ui.Button;
import com.vaadin.ui.Grid;
import com.vaadin.ui.Panel;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.UI;
import com.vaadin.ui.Window;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.Table;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.Upload;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import su.obvaza.loyalty.LoyaltyUITest;
import su.obvaza.loyalty.api.ITemplateIdToolsApi;
import su.obvaza.loyalty.api.models.CampaignObjectType;
import su.obvaza.loyalty.api.models.template.ConditionTemplate;
import su.obvaza.loyalty.api.models.template.ResultTemplate;
import su.obvaza.loyalty.api.models.template.VariableType;
import su.obvaza.loyalty.api.template.IBonusConditionTemplateMongoApi;
import su.obvaza.loyalty.api.template.IBonusResultTemplateMongoApi;
import su.obvaza.loyalty.api.template.IDiscountConditionTemplateMongoApi;
import su.obvaza.loyalty.api.template.IDiscountResultTemplateMongoApi;

/**
 * Template administration from the ADMIN tile: condition templates (AD1), result templates (AD2), their import and
 * export as JSON files (AD3).
 */
public class TemplatesAdministrationTest extends LoyaltyUITest {

    /**
     * Creates a condition template, copies it, and deletes the copy, checking the store after each
     * step. Copy and delete act on the table's current selection, so the order of steps decides
     * which template each button touches.
     */
    @Test
    public void ad1ConditionTemplateIsCreatedCopiedAndDeleted() {
        IDiscountConditionTemplateMongoApi templates = context.getBean(IDiscountConditionTemplateMongoApi.class);
        loginAs("admin");
        openSection("ADMIN");
        Panel tab = openTab("DiscountTab", "DiscountConditionTemplatesTab");
        Table table = _get(tab, Table.class, spec -> spec.withId("conditionTemplatesTable"));

        _click(_get(tab, Button.class, spec -> spec.withId("newTemplate")));
        Window editor = lastWindow();
        _get(editor, TextField.class, spec -> spec.withId("TemplateName")).setValue("AD1 выходные");
        _get(editor, TextField.class, spec -> spec.withId("TemplateCondition")).setValue("cf.checkWeekDayIn([6, 7])");
        // Adds the plain live-text part to the template. Without it the save is refused, as
        // incompleteTemplatesAndEmptyFilesAreRefused shows.
        _click(_get(editor, Button.class, spec -> spec.withId("PlainLabel")));
        _click(_get(editor, Button.class, spec -> spec.withId("saveTemplate")));

        // The test relies on the save leaving the new row selected, so the table value is the
        // stored id.
        String id = (String) table.getValue();
        ConditionTemplate created = templates.getTemplate(id);
        assertEquals("AD1 выходные", created.getName());
        assertEquals("cf.checkWeekDayIn([6, 7])", created.getExpression());
        // Only the first live-text entry is checked; it is the static-text part added by the
        // PlainLabel click.
        assertEquals(VariableType.STATIC_TEXT, created.getLiveText().values().iterator().next().getType());

        // Copies the selected row, which is the template just saved.
        _click(_get(tab, Button.class, spec -> spec.withId("copyTemplate")));
        editor = lastWindow();
        _get(editor, TextField.class, spec -> spec.withId("TemplateName")).setValue("AD1 копия");
        _click(_get(editor, Button.class, spec -> spec.withId("saveTemplate")));

        // After the copy is saved the selection moves to the copy, so its id must differ from the
        // original's.
        String copyId = (String) table.getValue();
        assertNotEquals(id, copyId);
        assertEquals("cf.checkWeekDayIn([6, 7])", templates.getTemplate(copyId).getExpression());
        assertTrue(table.getItemIds().containsAll(List.of(id, copyId)));

        // The selection is now the copy, so removing it must leave the original stored under its
        // name.
        _click(_get(tab, Button.class, spec -> spec.withId("removeTemplate")));
        _click(_get(lastWindow(), Button.class, spec -> spec.withCaption("Да")));

        assertNull(templates.getTemplate(copyId));
        assertFalse(table.getItemIds().contains(copyId));
        assertEquals("AD1 выходные", templates.getTemplate(id).getName());
    }

    /**
     * Opens and cancels a condition editor and then a result editor before opening a second
     * condition editor. This checks that the static-text button still feeds the editor that is
     * open now, and that its save succeeds.
     */
    @Test
    public void ad1StaticTextGoesToTheOpenConditionEditorAfterAResultEditorWasOpened() {
        loginAs("admin");
        openSection("ADMIN");
        Panel conditions = openTab("DiscountTab", "DiscountConditionTemplatesTab");
        _click(_get(conditions, Button.class, spec -> spec.withId("newTemplate")));
        _click(_get(lastWindow(), Button.class, spec -> spec.withId("cancelTemplate")));
        _click(_get(openTab("DiscountTab", "DiscountResultTemplatesTab"), Button.class, spec -> spec.withId("newResultTemplate")));
        _click(_get(lastWindow(), Button.class, spec -> spec.withId("cancelTemplate")));

        _click(_get(conditions, Button.class, spec -> spec.withId("newTemplate")));
        Window editor = lastWindow();
        _get(editor, TextField.class, spec -> spec.withId("TemplateName")).setValue("AD1 после редактора результата");
        _get(editor, TextField.class, spec -> spec.withId("TemplateCondition")).setValue("cf.checkWeekDayIn([3])");
        _click(_get(editor, Button.class, spec -> spec.withId("PlainLabel")));
        _click(_get(editor, Button.class, spec -> spec.withId("saveTemplate")));

        // A successful save closes the editor, so its window is no longer in the UI.
        assertFalse(UI.getCurrent().getWindows().contains(editor));
        assertTrue(context.getBean(IDiscountConditionTemplateMongoApi.class).getAllTemplates().values().stream()
                .anyMatch(template -> "AD1 после редактора результата".equals(template.getName())));
    }

    @Test
    public void ad2DiscountAndBonusResultTemplatesAreCreated() {
        loginAs("admin");
        openSection("ADMIN");

        // The store's getTemplate is passed as a method reference, so one helper serves both the
        // discount and the bonus result stores.
        ResultTemplate discount = createResultTemplate(openTab("DiscountTab", "DiscountResultTemplatesTab"),
                "AD2 скидка", "10", context.getBean(IDiscountResultTemplateMongoApi.class)::getTemplate);
        assertEquals("10", discount.getCalcExpr());

        ResultTemplate bonus = createResultTemplate(openTab("BonusTab", "BonusResultTemplatesTab"),
                "AD2 бонус", "5", context.getBean(IBonusResultTemplateMongoApi.class)::getTemplate);
        assertEquals("5", bonus.getCalcExpr());
    }

    /**
     * Selects the kit object and adds one kit item, then switches the object between CHECK and
     * KIT_OBJECT twice. The loop ends on KIT_OBJECT, and the kit grid must still hold exactly the
     * one item.
     */
    @Test
    public void ad2AKitKeepsItsItemsThroughSwitchingTheObjectAwayAndBack() {
        loginAs("admin");
        openSection("ADMIN");
        _click(_get(openTab("DiscountTab", "DiscountResultTemplatesTab"), Button.class, spec -> spec.withId("newResultTemplate")));
        Window editor = lastWindow();
        ComboBox object = _get(editor, ComboBox.class, spec -> spec.withId("resultTemplateDiscountType"));
        object.setValue(CampaignObjectType.KIT_OBJECT);
        _click(_get(editor, Button.class, spec -> spec.withId("addKitBtn")));
        for (CampaignObjectType type : List.of(CampaignObjectType.CHECK, CampaignObjectType.KIT_OBJECT,
                CampaignObjectType.CHECK, CampaignObjectType.KIT_OBJECT)) {
            object.setValue(type);
        }
        assertEquals(1, GridKt._size(_get(editor, Grid.class, spec -> spec.withId("kitTableExpression"))));
    }

    @Test
    public void ad3TemplatesAreExportedToAFileAndImportedFromIt() {
        ITemplateIdToolsApi ids = context.getBean(ITemplateIdToolsApi.class);
        ConditionTemplate condition = new ConditionTemplate();
        // A new id is the current maximum plus one, written as a string. For example, a maximum of
        // 41 gives "42", so the seeded template cannot overwrite an existing one.
        condition.setId(String.valueOf(ids.getMaxConditionTemplateId() + 1));
        condition.setName("AD3 условие");
        condition.setExpression("cf.checkWeekDayIn([1])");
        context.getBean(IDiscountConditionTemplateMongoApi.class).save(condition);
        ResultTemplate result = new ResultTemplate();
        // Result ids come from their own maximum, separate from condition ids.
        result.setId(String.valueOf(ids.getMaxResulteTemplateId() + 1));
        result.setName("AD3 результат");
        result.setCalcExpr("7");
        context.getBean(IDiscountResultTemplateMongoApi.class).save(result);
        loginAs("admin");
        openSection("ADMIN");

        byte[] conditionFile = export(openTab("DiscountTab", "DiscountConditionTemplatesTab"),
                "conditionTemplatesTable", condition.getId(), "exportConditionTemplate");
        byte[] resultFile = export(openTab("DiscountTab", "DiscountResultTemplatesTab"),
                "resultTemplatesTable", result.getId(), "exportResultTemplate");
        // The file format is not checked; the test only requires the UTF-8 text to contain the
        // template name.
        assertTrue(new String(conditionFile, StandardCharsets.UTF_8).contains("AD3 условие"));
        assertTrue(new String(resultFile, StandardCharsets.UTF_8).contains("AD3 результат"));

        // Exported from the discount tabs and imported into the bonus tabs. Each bonus store must
        // then hold the template under the same id with the same expression.
        importFile(openTab("BonusTab", "BonusConditionTemplatesTab"), "importConditionTemplate", conditionFile);
        assertEquals("cf.checkWeekDayIn([1])",
                context.getBean(IBonusConditionTemplateMongoApi.class).getTemplate(condition.getId()).getExpression());
        importFile(openTab("BonusTab", "BonusResultTemplatesTab"), "importResultTemplate", resultFile);
        assertEquals("7", context.getBean(IBonusResultTemplateMongoApi.class).getTemplate(result.getId()).getCalcExpr());
        // The tab is looked up again so the table is checked as it stands after the import.
        assertTrue(_get(openTab("BonusTab", "BonusResultTemplatesTab"), Table.class,
                spec -> spec.withId("resultTemplatesTable")).getItemIds().contains(result.getId()));
    }

    @Test
    public void ad3SelectAllExportsEveryResultTemplateOfTheTab() {
        // Fifty result templates get consecutive ids starting at the current maximum plus one. For
        // example, a maximum of 9 gives ids 10 to 59.
        long firstId = context.getBean(ITemplateIdToolsApi.class).getMaxResulteTemplateId() + 1;
        for (int i = 0; i < 50; i++) {
            ResultTemplate result = new ResultTemplate();
            result.setId(String.valueOf(firstId + i));
            result.setName("AD3 все " + i);
            result.setCalcExpr("1");
            context.getBean(IDiscountResultTemplateMongoApi.class).save(result);
        }
        loginAs("admin");
        openSection("ADMIN");
        _click(_get(openTab("DiscountTab", "DiscountResultTemplatesTab"), Button.class, spec -> spec.withId("exportResultTemplate")));
        // selectAll in the export dialog replaces any table selection, so every seeded template
        // must appear in the single download.
        _click(_get(lastWindow(), Button.class, spec -> spec.withId("selectAll")));
        _click(_get(lastWindow(), Button.class, spec -> spec.withId("okBtnExport")));
        String file = new String(DownloadKt.download(lastOpenedResource()), StandardCharsets.UTF_8);
        for (int i = 0; i < 50; i++) {
            // The quotes keep the match exact. Without them, "AD3 все 1" would also be found
            // inside "AD3 все 10" even if template 1 were missing.
            assertTrue(file.contains("\"AD3 все " + i + "\""));
        }
    }

    /**
     * The name is checked before the live text: an empty name gets its own message, and a named
     * template without live text gets the next one. The editor stays open and nothing is stored.
     * An empty import file is then refused before an import button is offered.
     */
    @Test
    public void incompleteTemplatesAndEmptyFilesAreRefused() {
        loginAs("admin");
        openSection("ADMIN");
        Panel conditions = openTab("DiscountTab", "DiscountConditionTemplatesTab");
        _click(_get(conditions, Button.class, spec -> spec.withId("newTemplate")));
        Window editor = lastWindow();
        TextField name = _get(editor, TextField.class, spec -> spec.withId("TemplateName"));
        // The name is cleared explicitly so the first save fails on the name and not on the
        // missing live text.
        name.setValue("");
        _get(editor, TextField.class, spec -> spec.withId("TemplateCondition")).setValue("cf.checkWeekDayIn([2])");
        _click(_get(editor, Button.class, spec -> spec.withId("saveTemplate")));
        assertEquals("Не задано название шаблона", lastNotification());
        name.setValue("AD1 без живого текста");
        _click(_get(editor, Button.class, spec -> spec.withId("saveTemplate")));
        assertEquals("Нельзя сохранять шаблон без живого текста", lastNotification());
        assertTrue(UI.getCurrent().getWindows().contains(editor));
        assertTrue(context.getBean(IDiscountConditionTemplateMongoApi.class).getAllTemplates().values().stream()
                .noneMatch(template -> "AD1 без живого текста".equals(template.getName())));
        _click(_get(editor, Button.class, spec -> spec.withId("cancelTemplate")));

        _click(_get(conditions, Button.class, spec -> spec.withId("importConditionTemplate")));
        // A zero-byte upload, so the success event reports a length of 0.
        upload(_get(lastWindow(), Upload.class, spec -> spec.withId("upload")), "empty.json", new byte[0]);
        assertEquals("Файл с шаблонами пуст. Выберите другой файл.", lastNotification());
        _assertNone(lastWindow(), Button.class, spec -> spec.withId("importBtn"));
    }

    /**
     * Fills the name and expression, adds live text, and saves. It asserts the editor closed and
     * the stored name matches, then returns the stored template so the caller can check its
     * expression. The id is the table selection, so this depends on the save selecting the new
     * row.
     */
    private static ResultTemplate createResultTemplate(Panel tab, String name, String expression,
                                                       java.util.function.Function<String, ResultTemplate> stored) {
        _click(_get(tab, Button.class, spec -> spec.withId("newResultTemplate")));
        Window editor = lastWindow();
        _get(editor, TextField.class, spec -> spec.withId("resultTemplateName")).setValue(name);
        _get(editor, TextField.class, spec -> spec.withId("templateExpressionText")).setValue(expression);
        _click(_get(editor, Button.class, spec -> spec.withId("addLiveTextButton")));
        _click(_get(editor, Button.class, spec -> spec.withId("saveTemplate")));

        assertFalse(UI.getCurrent().getWindows().contains(editor));
        String id = (String) _get(tab, Table.class, spec -> spec.withId("resultTemplatesTable")).getValue();
        ResultTemplate saved = stored.apply(id);
        assertEquals(name, saved.getName());
        return saved;
    }

    private static byte[] export(Panel tab, String tableId, String templateId, String exportId) {
        // The row is selected before the export button is clicked, and the caller expects the file
        // to contain that template.
        _get(tab, Table.class, spec -> spec.withId(tableId)).select(templateId);
        _click(_get(tab, Button.class, spec -> spec.withId(exportId)));
        _click(_get(lastWindow(), Button.class, spec -> spec.withId("okBtnExport")));
        return DownloadKt.download(lastOpenedResource());
    }

    private static void importFile(Panel tab, String importId, byte[] file) {
        _click(_get(tab, Button.class, spec -> spec.withId(importId)));
        Window window = lastWindow();
        // The file name is always templates.json. Import is clicked in the same dialog window that
        // received the bytes.
        upload(_get(window, Upload.class, spec -> spec.withId("upload")), "templates.json", file);
        _click(_get(window, Button.class, spec -> spec.withId("importBtn")));
        assertEquals("Импорт успешно завершен.", lastNotification());
    }

    /**
     * Selects each panel in its parent TabSheet, outer tab first. For example, ("DiscountTab",
     * "DiscountResultTemplatesTab") selects the discount tab and then the result tab inside it. It
     * returns the last panel. The cast fails if a panel's parent is not a TabSheet, and with no
     * ids the method returns null.
     */
    private static Panel openTab(String... ids) {
        Panel tab = null;
        for (String id : ids) {
            tab = _get(Panel.class, spec -> spec.withId(id));
            ((TabSheet) tab.getParent()).setSelectedTab(tab);
        }
        return tab;
    }

    private static Window lastWindow() {
        // The windows are copied into a list so the last one can be taken. The test treats the
        // last one as the newest dialog; with no window open, get throws
        // IndexOutOfBoundsException.
        List<Window> windows = new ArrayList<>(UI.getCurrent().getWindows());
        return windows.get(windows.size() - 1);
    }

    /** The resource the program last opened for download ({@code Page.open}). */
    private static Resource lastOpenedResource() {
        try {
            // Page keeps opened resources in a private list. The last entry is read and its
            // private resource field is unwrapped.
            Field openList = Page.class.getDeclaredField("openList");
            openList.setAccessible(true);
            List<?> opened = (List<?>) openList.get(Page.getCurrent());
            Object last = opened.get(opened.size() - 1);
            Field resource = last.getClass().getDeclaredField("resource");
            resource.setAccessible(true);
            return (Resource) resource.get(last);
        } catch (ReflectiveOperationException e) {
            // A reflection failure becomes an AssertionError, so the test fails instead of the
            // method declaring checked exceptions.
            throw new AssertionError(e);
        }
    }

    /** Uploads a file through a v7 Upload as the browser would: its receiver takes the bytes, then it succeeds. */
    private static void upload(Upload upload, String fileName, byte[] file) {
        // The content type is always application/json. Try-with-resources closes the receiver's
        // stream before any listener runs, so every byte is written before success is reported.
        try (OutputStream out = upload.getReceiver().receiveUpload(fileName, "application/json")) {
            out.write(file);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        // Only success listeners are called. Each one gets an event carrying the file name and
        // byte count; for example, an empty array gives a count of 0.
        for (Object listener : upload.getListeners(Upload.SucceededEvent.class)) {
            ((Upload.SucceededListener) listener).uploadSucceeded(
                    new Upload.SucceededEvent(upload, fileName, "application/json", file.length));
        }
    }
}
