/*
 * Tests the external gateway tab of administration: an editor window adds, edits and removes a
 * gateway connection, and its save button stays disabled while the name is blank. Values are set
 * with _setValue, which runs change listeners as a user edit would. The template combo box is set
 * before the fields captioned API ID and sender are looked up and filled. Results are checked in
 * the grid rows and through IAdapterRestApi.
 */
package su.obvaza.loyalty.admin;

import static com.github.mvysny.kaributesting.v8.GridKt._findAll;
import static com.github.mvysny.kaributesting.v8.LocatorJ._click;
import static com.github.mvysny.kaributesting.v8.LocatorJ._get;
import static com.github.mvysny.kaributesting.v8.LocatorJ._setValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static su.obvaza.loyalty.admin.FormatsAdministrationTest.openAdminTab;

import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Grid;
import com.vaadin.ui.TextField;
import com.vaadin.ui.Window;

import java.util.stream.Collectors;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import su.obvaza.loyalty.LoyaltyUITest;
import su.obvaza.loyalty.api.IAdapterRestApi;
import su.obvaza.loyalty.api.models.delivery.vo.gateway.VOAdapter;
import su.obvaza.loyalty.api.models.delivery.vo.gateway.VOTemplateAdapter;

/**
 * Administration: the external message gateways of the deliveries (AD12).
 */
public class GatewaysAdministrationTest extends LoyaltyUITest {

    @Autowired
    private IAdapterRestApi adapterRestApi;

    @Test
    public void ad12GatewayIsAddedEditedAndRemoved() {
        loginAs("admin");
        openSection("ADMIN");
        openAdminTab("ExternalGatewaySettingsTab");
        // A raw Grid lookup is assigned to a typed grid. Its rows are read with _findAll, which
        // returns the grid's items.
        Grid<VOAdapter> adapters = _get(Grid.class, spec -> spec.withId("adapterGrid"));

        _click(_get(Button.class, spec -> spec.withId("addAdapterBtn")));
        Window editor = _get(Window.class, spec -> spec.withCaption("Редактор подключения к внешнему шлюзу"));
        _setValue(_get(editor, TextField.class, spec -> spec.withId("nameFld")), "AD12 SMS");
        ComboBox<VOTemplateAdapter> template = _get(editor, ComboBox.class, spec -> spec.withId("templateAdapterCmbBox"));
        // The template is taken from the API by name, and get() fails the test if no template
        // named SMSRUAdapter exists.
        _setValue(template, adapterRestApi.getTemplateAdapterAll().stream()
                .filter(adapter -> adapter.getName().equals("SMSRUAdapter")).findFirst().get());
        _setValue(_get(editor, TextField.class, spec -> spec.withCaption("API ID")), "ad12-key");
        _setValue(_get(editor, TextField.class, spec -> spec.withCaption("Отправитель")), "AD12");
        _setValue(_get(editor, CheckBox.class, spec -> spec.withId("active")), true);
        _click(_get(editor, Button.class, spec -> spec.withId("saveBtn")));
        VOAdapter added = adapter(adapters, "AD12 SMS");
        assertTrue(added.getActive());
        // The text typed into the API ID field is stored as the actual variable named API_ID of
        // the saved gateway.
        assertEquals("ad12-key", adapterRestApi.getEntityById(added.getId()).getActualVariables().stream()
                .filter(variable -> variable.getVariableName().equals("API_ID")).findFirst().get().getValue());

        adapters.select(added);
        // The edit fields are searched in the editor window found earlier, so the edit button must
        // show that same window object.
        _click(_get(Button.class, spec -> spec.withId("editAdapterBtn")));
        _setValue(_get(editor, TextField.class, spec -> spec.withId("nameFld")), "AD12 SMS.ru");
        _click(_get(editor, Button.class, spec -> spec.withId("saveBtn")));
        assertEquals("AD12 SMS.ru", adapterRestApi.getEntityById(added.getId()).getName());

        adapters.select(adapter(adapters, "AD12 SMS.ru"));
        _click(_get(Button.class, spec -> spec.withId("removeAdapterBtn")));
        _click(_get(Button.class, spec -> spec.withCaption("Да")));
        // The removed gateway must be gone both from the grid rows and from the stored entities.
        assertFalse(_findAll(adapters).stream().map(VOAdapter::getId).collect(Collectors.toList()).contains(added.getId()));
        assertFalse(adapterRestApi.getEntities().stream().anyMatch(adapter -> adapter.getId().equals(added.getId())));
    }

    @Test
    public void ad12GatewayCanNotBeSavedWithoutAName() {
        loginAs("admin");
        openSection("ADMIN");
        openAdminTab("ExternalGatewaySettingsTab");

        _click(_get(Button.class, spec -> spec.withId("addAdapterBtn")));
        Window editor = _get(Window.class, spec -> spec.withCaption("Редактор подключения к внешнему шлюзу"));
        Button save = _get(editor, Button.class, spec -> spec.withId("saveBtn"));
        _setValue(_get(editor, ComboBox.class, spec -> spec.withId("templateAdapterCmbBox")),
                adapterRestApi.getTemplateAdapterAll().stream()
                        .filter(adapter -> adapter.getName().equals("SMSRUAdapter")).findFirst().get());
        _setValue(_get(editor, TextField.class, spec -> spec.withCaption("API ID")), "ad12-key");
        _setValue(_get(editor, TextField.class, spec -> spec.withCaption("Отправитель")), "AD12");
        // A name made of one space keeps save disabled, even with the template and its fields
        // filled. A real name enables it.
        _setValue(_get(editor, TextField.class, spec -> spec.withId("nameFld")), " ");
        assertFalse(save.isEnabled());
        _setValue(_get(editor, TextField.class, spec -> spec.withId("nameFld")), "AD12 шлюз");
        assertTrue(save.isEnabled());
        _click(_get(editor, Button.class, spec -> spec.withId("cancelBtn")));
    }

    private static VOAdapter adapter(Grid<VOAdapter> adapters, String name) {
        // Returns the first row with exactly this name. get() throws if there is none, which fails
        // the test.
        return _findAll(adapters).stream().filter(adapter -> name.equals(adapter.getName())).findFirst().get();
    }
}
