/*
 * Opens the template documentation UI in a fresh mock session, passing section and object query
 * parameters, then walks its nested tab sheets down to the selected section and object panel. The
 * test downloads the saved HTML page and one template's JSON. It then adds built-in template 4 to
 * the active advertising-condition templates twice: first while it is already there, then after
 * removing it through the Mongo API.
 */
package su.obvaza.loyalty.admin;

import static com.github.mvysny.kaributesting.v8.DownloadKt._download;
import static com.github.mvysny.kaributesting.v8.DownloadKt.download;
import static com.github.mvysny.kaributesting.v8.LocatorJ._click;
import static com.github.mvysny.kaributesting.v8.LocatorJ._find;
import static com.github.mvysny.kaributesting.v8.LocatorJ._get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.github.mvysny.kaributesting.mockhttp.MockRequest;
import com.github.mvysny.kaributesting.v8.MockVaadin;
import com.vaadin.server.FileDownloader;
import com.vaadin.server.VaadinService;
import com.vaadin.ui.Button;
import com.vaadin.ui.Link;
import com.vaadin.ui.Panel;
import com.vaadin.ui.TabSheet;

import java.nio.charset.StandardCharsets;

import javax.servlet.ServletRequest;
import javax.servlet.ServletRequestWrapper;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import su.obvaza.loyalty.LoyaltyUITest;
import su.obvaza.loyalty.api.template.IAdvertisingConditionTemplateMongoApi;
import su.obvaza.loyalty.vaadin.ui.DocumentationUI;
import su.obvaza.viewstate.impl.documentation.DocumentationTemplatesView;

/**
 * The template documentation UI at /doctemplates (DOC1): a section's built-in templates, the saved page, a template's
 * JSON and adding a built-in template to the active ones.
 */
public class DocumentationTest extends LoyaltyUITest {

    @Autowired
    private IAdvertisingConditionTemplateMongoApi advertisingConditionTemplates;

    @Test
    public void doc1ShowsASectionsTemplatesSavesThePageGivesATemplatesJsonAndAddsABuiltInTemplate() {
        openDocumentationUI("ADVERTISING", "condition");

        DocumentationTemplatesView view = _get(DocumentationTemplatesView.class);
        // The view holds nested tab sheets. Only the one whose parent is the view's content is the
        // outer sheet of sections.
        TabSheet sections = _find(view, TabSheet.class).stream()
                .filter(tabSheet -> tabSheet.getParent() == view.getContent()).findFirst().get();
        assertEquals("Шаблоны рекламы", sections.getTab(sections.getSelectedTab()).getCaption());
        // The query parameters decide which tabs are selected. The advertising section's panel
        // holds an inner tab sheet, and its selected tab is the conditions panel.
        TabSheet section = (TabSheet) ((Panel) sections.getSelectedTab()).getContent();
        assertEquals("Условия", section.getTab(section.getSelectedTab()).getCaption());
        Panel conditions = (Panel) section.getSelectedTab();

        // The save button's first extension is a FileDownloader. download reads the bytes of its
        // resource without a browser.
        FileDownloader page = (FileDownloader) _get(view, Button.class, spec -> spec.withCaption("сохранить страницу"))
                .getExtensions().iterator().next();
        String html = new String(download(page.getFileDownloadResource()), StandardCharsets.UTF_8);
        assertTrue(html.contains("Сумма чека больше"));

        // Both the link and the add button carry the template id 4 in their captions.
        String json = new String(_download(_get(conditions, Link.class, spec -> spec.withCaption("Скачать шаблон (4)"))),
                StandardCharsets.UTF_8);
        assertTrue(json.contains("Сумма чека больше"));

        Button add = _get(conditions, Button.class, spec -> spec.withCaption("Добавить шаблон в список шаблонов (4)"));
        // Template 4 is already active at the start, so the first click only reports it. After
        // removing it, a second click adds it back under the same id and with the same name.
        _click(add);
        assertEquals("Шаблон с идентификатором '4' уже добавлен в шаблоны: 'Рекламы'", lastNotification());
        advertisingConditionTemplates.remove(advertisingConditionTemplates.getTemplate("4"));
        assertNull(advertisingConditionTemplates.getTemplate("4"));
        _click(add);
        assertEquals("Шаблон с идентификатором '4' успешно добавлен в шаблоны: 'Рекламы'", lastNotification());
        assertEquals("Сумма чека больше", advertisingConditionTemplates.getTemplate("4").getName());
    }

    /**
     * Opens /doctemplates?section=...&object=... in a new session with the admin logged in.
     */
    private void openDocumentationUI(String section, String object) {
        // The session set up before the test is torn down so that DocumentationUI opens on its
        // own.
        MockVaadin.tearDown();
        openUI(DocumentationUI.class);
        ServletRequest request = (ServletRequest) VaadinService.getCurrentRequest();
        // The current request may be wrapped more than once. The loop unwraps it down to the
        // MockRequest, which accepts setParameter.
        while (request instanceof ServletRequestWrapper) {
            request = ((ServletRequestWrapper) request).getRequest();
        }
        ((MockRequest) request).setParameter("section", section);
        ((MockRequest) request).setParameter("object", object);
        // Login comes after both parameters are set on the request.
        loginAs("admin");
    }
}
