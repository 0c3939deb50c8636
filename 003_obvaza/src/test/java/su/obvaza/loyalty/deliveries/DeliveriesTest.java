/*
 * Tests the DELIVERY section against the DeliveryManager bean, which the tests use both to seed
 * deliveries (create, changeStatus, lock/update/commit) and to read back what the UI stored.
 * Deliveries are found by exact name in stored and selectDelivery, so each test gives its
 * deliveries names of its own. Editor tests fill the form through fillDelivery and clickBig before
 * saving. Concurrency cases either change a delivery on the server between selecting it and
 * clicking, or open a second session through inSecondSession, which restores the first session's
 * Vaadin and Spring request state afterwards. M06 overrides a property source and a stored setting
 * inside try/finally and puts both back.
 */
package su.obvaza.loyalty.deliveries;

import static com.github.mvysny.kaributesting.v8.LocatorJ._click;
import static com.github.mvysny.kaributesting.v8.LocatorJ._get;
import static com.github.mvysny.kaributesting.v8.LocatorJ._setValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.github.mvysny.kaributesting.v8.GridKt;
import com.github.mvysny.kaributesting.v8.NotificationsKt;
import com.vaadin.data.provider.ListDataProvider;
import com.vaadin.server.BrowserWindowOpener;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.DateTimeField;
import com.vaadin.ui.Grid;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.TextField;
import com.vaadin.util.CurrentInstance;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MapPropertySource;
import org.springframework.http.ResponseEntity;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

import su.obvaza.gwt.components.tokeneditor.TemplateField;
import su.obvaza.loyalty.LoyaltyUITest;
import su.obvaza.loyalty.api.IPropertiesApi;
import su.obvaza.loyalty.api.models.delivery.DeliveryState;
import su.obvaza.loyalty.api.models.delivery.vo.VODelivery;
import su.obvaza.loyalty.api.models.delivery.vo.VODeliveryType;
import su.obvaza.loyalty.api.models.delivery.vo.condition.VOConditionTemplate;
import su.obvaza.loyalty.api.models.delivery.vo.content.VOContent;
import su.obvaza.loyalty.api.models.delivery.vo.content.VOContentType;
import su.obvaza.loyalty.api.models.delivery.vo.gateway.VOAdapter;
import su.obvaza.stubs.delivery.DeliveryManager;
import su.obvaza.viewstate.impl.delivery.ScheduleType;

/**
 * Deliveries (M01-M06): the DELIVERY tile's table and details, the three delivery editors with their recipients and
 * contents, the state buttons, and the new delivery service.
 */
public class DeliveriesTest extends LoyaltyUITest {

    /**
     * Seeds a delivery, moves it to ACTIVE and then to DRAFT_ACTIVE so that it has a draft copy,
     * and checks both details panels and which buttons are enabled.
     */
    @Test
    public void m01TheTileShowsTheDeliveriesAndADeliverysDetailsWithItsDraftCopy() {
        Long id = storeDelivery("M01 active with draft", 2L, 2L);
        // The order matters: the delivery reaches DRAFT_ACTIVE from ACTIVE, which is what produces
        // the draft copy shown in the right-hand panel.
        manager().changeStatus(id, DeliveryState.ACTIVE);
        manager().changeStatus(id, DeliveryState.DRAFT_ACTIVE);
        loginAs("admin");
        openSection("DELIVERY");

        selectDelivery("M01 active with draft");

        String details = detailsIn("info");
        // The four texts are checked in one assertion, with the details as its message so that a
        // failure shows the whole text; "M01 active with draft text" is the content text written
        // by storeDelivery.
        assertTrue(details, details.contains("Активна") && details.contains("По событию с бонусами")
                && details.contains("SMS.ru") && details.contains("M01 active with draft text"));
        assertTrue(detailsIn("DraftSplitPanelRightPath").contains("Черновик активной рассылки"));
        assertTrue(_get(Button.class, spec -> spec.withId("editDeliveryBtn")).isEnabled());
        assertFalse(_get(Button.class, spec -> spec.withId("removeDeliveryBtn")).isEnabled());
    }

    /**
     * Refuses a save with an empty name, creates one delivery of each of the three types, checks
     * that a second session cannot edit while the first holds the editor open, and finally deletes
     * the edited delivery.
     */
    @Test
    public void m02CreatesTheThreeTypesRefusesAnEmptyNameEditsUnderALockAndDeletes() {
        loginAs("admin");
        openSection("DELIVERY");

        _click(_get(Button.class, spec -> spec.withId("expiringBonusTypeBtn")));
        // The name is set to empty explicitly so that the save triggers the validation
        // notification.
        _setValue(_get(TextField.class, spec -> spec.withId("deliveryName")), "");
        _click(_get(Button.class, spec -> spec.withId("saveDeliveryBtn")));
        assertEquals("Поля заполнены некорректно", lastNotification());
        fillDelivery("M02 expiring", "EXPIRING_BONUS", "Бонусы сгорают");
        // DAYS_BEFORE is the expiring type's variable; it is read back as the stored delivery's
        // first actual variable, "5".
        _setValue(_get(TextField.class, spec -> spec.withId("DAYS_BEFORE")), "5");
        _click(_get(Button.class, spec -> spec.withId("saveDeliveryBtn")));

        _click(_get(Button.class, spec -> spec.withId("eventBonusTypeBtn")));
        fillDelivery("M02 event", "EVENT_ADD_BONUS", "Бонусы начислены");
        _click(_get(Button.class, spec -> spec.withId("saveDeliveryBtn")));

        _click(_get(Button.class, spec -> spec.withId("addInformationDeliveryBtn")));
        fillDelivery("M02 info", "INFO_DELIVERY_SMS", "Новости");
        _setValue(_get(DateTimeField.class, spec -> spec.withId("infoDeliverySmsDate")), LocalDateTime.now().plusDays(1));
        _click(_get(Button.class, spec -> spec.withId("saveDeliveryBtn")));

        assertEquals("О сгорающих бонусах", stored("M02 expiring").getDeliveryType().getName());
        assertEquals("5", stored("M02 expiring").getDeliveryActualVariables().get(0).getValue());
        assertEquals("По событию с бонусами", stored("M02 event").getDeliveryType().getName());
        assertEquals("Информационная", stored("M02 info").getDeliveryType().getName());

        selectDelivery("M02 info");
        _click(_get(Button.class, spec -> spec.withId("editDeliveryBtn")));
        // The first session still holds the editor open, so the second session's edit must be
        // refused with "Рассылка заблокирована".
        inSecondSession("admin", () -> {
            openSection("DELIVERY");
            selectDelivery("M02 info");
            _click(_get(Button.class, spec -> spec.withId("editDeliveryBtn")));
            assertEquals("Рассылка заблокирована", lastNotification());
        });
        _setValue(_get(TextField.class, spec -> spec.withId("deliveryName")), "M02 info edited");
        _click(_get(Button.class, spec -> spec.withId("saveDeliveryBtn")));
        Long id = stored("M02 info edited").getId();
        // A non-null lock right after saving shows that the UI released its own lock; committing
        // then releases the test's lock before the deletion.
        Integer lock = manager().lock(id);
        assertNotNull(lock);
        manager().commit(lock);

        selectDelivery("M02 info edited");
        _click(_get(Button.class, spec -> spec.withId("removeDeliveryBtn")));
        _click(_get(Button.class, spec -> spec.withCaption("Да")));
        // The filter "M02 info" is the delivery's former name, and the check goes by id because
        // the delivery was renamed.
        assertTrue(manager().findDeliveries(null, null, "M02 info", null, null, null, null, null, null).getContent()
                .stream().noneMatch(delivery -> delivery.getId().equals(id)));
    }

    /**
     * A user-defined Quartz expression, "0 30 9 * * ?" (09:30:00 every day), must survive
     * reopening the editor and saving it again unchanged.
     */
    @Test
    public void m02AnExpiringDeliveryKeepsItsOwnScheduleThroughReopeningAndSaving() {
        loginAs("admin");
        openSection("DELIVERY");
        _click(_get(Button.class, spec -> spec.withId("expiringBonusTypeBtn")));
        fillDelivery("M02 own schedule", "EXPIRING_BONUS", "Бонусы сгорают");
        _setValue(_get(TextField.class, spec -> spec.withId("DAYS_BEFORE")), "5");
        _setValue(_get(ComboBox.class, spec -> spec.withId("deliverySchedule")), ScheduleType.USER_DEFINED);
        _setValue(_get(TextField.class, spec -> spec.withId("deliveryTimeQuartz")), "0 30 9 * * ?");
        _click(_get(Button.class, spec -> spec.withId("saveDeliveryBtn")));

        selectDelivery("M02 own schedule");
        _click(_get(Button.class, spec -> spec.withId("editDeliveryBtn")));
        assertEquals("0 30 9 * * ?", _get(TextField.class, spec -> spec.withId("deliveryTimeQuartz")).getValue());
        _click(_get(Button.class, spec -> spec.withId("saveDeliveryBtn")));
        assertEquals("0 30 9 * * ?", stored("M02 own schedule").getCronExpression());
    }

    /**
     * An information delivery saved without touching its date must still be stored; then a
     * delivery deleted on the server while its editor is open must refuse the save and leave the
     * typed name in the editor.
     */
    @Test
    public void m02AnInformationDeliverySavesWithItsDefaultTimeAndARefusedSaveKeepsTheEditor() {
        loginAs("admin");
        openSection("DELIVERY");
        _click(_get(Button.class, spec -> spec.withId("addInformationDeliveryBtn")));
        fillDelivery("M02 default time", "INFO_DELIVERY_SMS", "Новости");
        _click(_get(Button.class, spec -> spec.withId("saveDeliveryBtn")));
        assertEquals("Информационная", stored("M02 default time").getDeliveryType().getName());

        Long id = storeDelivery("M02 removed meanwhile", 3L, 4L);
        selectDelivery("M02 removed meanwhile");
        _click(_get(Button.class, spec -> spec.withId("editDeliveryBtn")));
        // The deletion happens after the editor opened, so the UI still holds the delivery when
        // the save is attempted.
        manager().deleteDelivery(id);
        _setValue(_get(TextField.class, spec -> spec.withId("deliveryName")), "M02 edited");
        _click(_get(Button.class, spec -> spec.withId("saveDeliveryBtn")));
        assertEquals("Не удалось сохранить рассылку", lastNotification());
        assertEquals("M02 edited", _get(TextField.class, spec -> spec.withId("deliveryName")).getValue());
    }

    /**
     * The condition dialog refuses a save without a template and then a save with the age template
     * but no age; with AGE_FROM 30 the stored expression is "client.age >= 30".
     */
    @Test
    public void m03AddsARecipientConditionFromATemplateAndRefusesItUnfilled() {
        storeDelivery("M03 delivery", 3L, 4L);
        loginAs("admin");
        openSection("DELIVERY");
        selectDelivery("M03 delivery");
        _click(_get(Button.class, spec -> spec.withId("editDeliveryBtn")));

        clickBig("addDeliveryConditionBig");
        _click(_get(Button.class, spec -> spec.withId("saveDeliveryCondition")));
        assertEquals("Шаблон условия не выбран.", lastNotification());
        Grid<VOConditionTemplate> templates = _get(Grid.class, spec -> spec.withId("conditionTemplateGrid"));
        templates.select(GridKt._findAll(templates).stream()
                .filter(template -> template.getName().equals("Возраст клиента")).findFirst().get());
        _click(_get(Button.class, spec -> spec.withId("saveDeliveryCondition")));
        assertEquals("Поля заполнены некорректно или не заполнено.", lastNotification());
        _setValue(_get(TextField.class, spec -> spec.withId("AGE_FROM")), "30");
        _click(_get(Button.class, spec -> spec.withId("saveDeliveryCondition")));
        assertEquals(1, GridKt._size(_get(Grid.class, spec -> spec.withId("conditionGrid"))));
        _click(_get(Button.class, spec -> spec.withId("saveDeliveryBtn")));

        assertEquals("client.age >= 30", stored("M03 delivery").getConditions().get(0).getExpression());
        assertEquals("Возраст клиента", stored("M03 delivery").getConditions().get(0).getConditionTemplate().getName());
    }

    /**
     * An event delivery is refused first without a gateway and then without content; the content
     * editor has to offer the ${AMOUNT} variable, refuse empty content, and keep both the HTML and
     * the plain text.
     */
    @Test
    public void m04WritesAContentWithVariablesAndRefusesAnEmptyOne() {
        loginAs("admin");
        openSection("DELIVERY");
        _click(_get(Button.class, spec -> spec.withId("eventBonusTypeBtn")));
        _setValue(_get(TextField.class, spec -> spec.withId("deliveryName")), "M04 delivery");
        _click(_get(Button.class, spec -> spec.withId("saveDeliveryBtn")));
        assertEquals("Поля заполнены некорректно", lastNotification());
        ComboBox<VOAdapter> gateway = _get(ComboBox.class, spec -> spec.withId("deliveryGateway"));
        _setValue(gateway, ((ListDataProvider<VOAdapter>) gateway.getDataProvider()).getItems().iterator().next());
        _click(_get(Button.class, spec -> spec.withId("saveDeliveryBtn")));
        assertEquals("Добавьте содержимое рассылки", lastNotification());

        clickBig("EVENT_SUB_BONUS");
        TemplateField editor = _get(TemplateField.class, spec -> spec.withId("deliveryContentEditor"));
        // The editor's encoded state lists its variable pills as JSON, in which the ${AMOUNT}
        // token must appear.
        assertTrue(editor.encodeState().getArray("pills").toJson().contains("${AMOUNT}"));
        _click(_get(Button.class, spec -> spec.withId("saveDeliveryContentBtn")));
        assertEquals("Заполните содерджимое контента. Контент не может быть пустым.", lastNotification());
        _setValue(editor, "<p>${CLIENT_NAME}, списано <b>${AMOUNT}</b></p>");
        _click(_get(Button.class, spec -> spec.withId("saveDeliveryContentBtn")));
        // The content grid's first cell holds the text with the HTML tags removed, which is also
        // what is stored as text.
        assertEquals("${CLIENT_NAME}, списано ${AMOUNT}",
                GridKt._getFormattedRow(_get(Grid.class, spec -> spec.withId("contentGrid")), 0).get(0));
        _click(_get(Button.class, spec -> spec.withId("saveDeliveryBtn")));

        VOContent content = stored("M04 delivery").getContents().get(0);
        assertEquals("SMS о списании бонусов", content.getContentType().getName());
        assertEquals("<p>${CLIENT_NAME}, списано <b>${AMOUNT}</b></p>", content.getHtmlText());
        assertEquals("${CLIENT_NAME}, списано ${AMOUNT}", content.getText());
    }

    /**
     * Walks DRAFT to CONFIRM to ACTIVE to CLOSE with the state buttons, checking the server state
     * after each click; activation has to record a sending with the delivery's name and the SMS.ru
     * adapter.
     */
    @Test
    public void m05ConfirmsActivatesAndClosesADraftAndTheServerRecordsTheSending() {
        Long id = storeDelivery("M05 delivery", 1L, 1L);
        loginAs("admin");
        openSection("DELIVERY");
        selectDelivery("M05 delivery");

        _click(_get(Button.class, spec -> spec.withId("toConfirmDeliveryBtn")));
        assertEquals(DeliveryState.CONFIRM, manager().getDelivery(id).getDeliveryState());
        _click(_get(Button.class, spec -> spec.withId("toActiveDeliveryBtn")));
        assertEquals(DeliveryState.ACTIVE, manager().getDelivery(id).getDeliveryState());
        assertTrue(manager().getSendings().stream().anyMatch(sending -> sending.getDeliveryId().equals(id)
                && sending.getDeliveryName().equals("M05 delivery") && sending.getAdapterName().equals("SMS.ru")));
        _click(_get(Button.class, spec -> spec.withId("toCloseDeliveryBtn")));

        assertEquals(DeliveryState.CLOSE, manager().getDelivery(id).getDeliveryState());
        assertTrue(detailsIn("info").contains("Прервана"));
    }

    /**
     * The first delivery is renamed on the server after the UI selected it, so confirming is
     * refused and its state stays DRAFT; the second has its contents emptied and is moved to
     * CONFIRM on the server, so activating it is refused with the server's message and its state
     * stays CONFIRM.
     */
    @Test
    public void m05AStateChangeIsRefusedWhenTheDeliveryChangedElsewhereAndShowsTheServersError() {
        Long id = storeDelivery("M05 changed elsewhere", 1L, 1L);
        Long noContent = storeDelivery("M05 without content", 1L, 1L);
        loginAs("admin");
        openSection("DELIVERY");
        selectDelivery("M05 changed elsewhere");
        VODelivery changed = manager().getDelivery(id);
        changed.setDeliveryName("M05 changed elsewhere again");
        Integer lock = manager().lock(id);
        // A server-side change follows lock, updateDelivery with that lock, then commit; the same
        // sequence is used for the second delivery below.
        manager().updateDelivery(changed, lock);
        manager().commit(lock);

        _click(_get(Button.class, spec -> spec.withId("toConfirmDeliveryBtn")));
        assertEquals("Рассылка была обновлена другим пользователем или процессом", lastNotification());
        assertEquals(DeliveryState.DRAFT, manager().getDelivery(id).getDeliveryState());

        VODelivery emptied = manager().getDelivery(noContent);
        emptied.setContents(List.of());
        lock = manager().lock(noContent);
        manager().updateDelivery(emptied, lock);
        manager().commit(lock);
        manager().changeStatus(noContent, DeliveryState.CONFIRM);
        selectDelivery("M05 without content");
        _click(_get(Button.class, spec -> spec.withId("toActiveDeliveryBtn")));
        // The server's reason arrives as the notification's description, not its caption, hence
        // lastNotificationDescription.
        assertEquals("Не задано содержимое рассылки", lastNotificationDescription());
        assertEquals(DeliveryState.CONFIRM, manager().getDelivery(noContent).getDeliveryState());
    }

    /**
     * Enables the new service through a property source and sets the service user, then checks
     * that the OK button's window opener leads to a login page naming that user and that OK leaves
     * the delivery grid shown.
     */
    @Test
    public void m06WithTheNewServiceEnabledTheTileOffersItAndItsOkOpensItsLoginForTheUser() {
        ConfigurableEnvironment environment = (ConfigurableEnvironment) context.getEnvironment();
        IPropertiesApi settings = context.getBean(IPropertiesApi.class);
        // The current username is kept so that the finally block can put it back.
        String username = settings.getProperties("delivery.service.username").get("delivery.service.username");
        // addFirst gives this source precedence over every other property source, so
        // delivery.new.enable reads as true.
        environment.getPropertySources().addFirst(new MapPropertySource("M06", Map.of("delivery.new.enable", "true")));
        settings.setProperty("delivery.service.username", "m06 user");
        try {
            loginAs("admin");
            openSection("DELIVERY");

            Button ok = _get(Button.class, spec -> spec.withCaption("OK"));
            // The button's first extension is taken to be its BrowserWindowOpener; the address is
            // rebuilt from its URL and URL-encoded parameters, as the browser would open it.
            BrowserWindowOpener opener = (BrowserWindowOpener) ok.getExtensions().iterator().next();
            String address = opener.getUrl() + "?" + opener.getParameterNames().stream()
                    .map(name -> name + "=" + URLEncoder.encode(opener.getParameter(name), StandardCharsets.UTF_8))
                    .collect(Collectors.joining("&"));
            assertTrue(address, address.startsWith("http://localhost:8100/login?"));
            // A TestRestTemplate with no root URI works here because the address is absolute.
            ResponseEntity<String> page = new TestRestTemplate().getForEntity(URI.create(address), String.class);
            assertEquals(200, page.getStatusCodeValue());
            assertTrue(page.getBody(), page.getBody().contains("Пользователь: m06 user"));

            _click(ok);
            // Karibu's _get fails unless exactly one matching component exists, so this checks
            // that the delivery grid is shown after OK.
            _get(Grid.class, spec -> spec.withId("deliveryGrid"));
        } finally {
            // Runs even when an assertion failed, so the override and the setting never outlive
            // the test.
            environment.getPropertySources().remove("M06");
            settings.setProperty("delivery.service.username", username);
        }
    }

    private DeliveryManager manager() {
        return context.getBean(DeliveryManager.class);
    }

    /** Stores a draft delivery of the type with a content of the content type, through the SMS.ru gateway. */
    private Long storeDelivery(String name, Long typeId, Long contentTypeId) {
        // The id returned by createDelivery is not used; the id is re-read by name through stored,
        // so the name has to be unique among the deliveries found.
        VODelivery delivery = new VODelivery();
        delivery.setDeliveryName(name);
        delivery.setDeliveryType(new VODeliveryType());
        delivery.getDeliveryType().setId(typeId);
        delivery.setAdapter(new VOAdapter());
        delivery.getAdapter().setId(1L);
        VOContent content = new VOContent();
        content.setContentType(new VOContentType());
        content.getContentType().setId(contentTypeId);
        // The content text is the name plus " text", which m01 looks for in the details.
        content.setText(name + " text");
        delivery.setContents(List.of(content));
        manager().createDelivery(delivery);
        return stored(name).getId();
    }

    private VODelivery stored(String name) {
        // The name filter may return other deliveries, so only an exact name match is kept; get()
        // throws NoSuchElementException when there is none.
        return manager().findDeliveries(null, null, name, null, null, null, null, null, null).getContent().stream()
                .filter(delivery -> delivery.getDeliveryName().equals(name)).findFirst().get();
    }

    private static void selectDelivery(String name) {
        Grid<VODelivery> grid = _get(Grid.class, spec -> spec.withId("deliveryGrid"));
        grid.select(GridKt._findAll(grid).stream().filter(delivery -> delivery.getDeliveryName().equals(name)).findFirst().get());
    }

    /** The details of the delivery shown in the side panel (main or draft copy). */
    private static String detailsIn(String panelId) {
        // Both the main and the draft panel hold a label with id deliveryLbl, so the search is
        // scoped to the given panel.
        return _get(_get(Panel.class, spec -> spec.withId(panelId)), Label.class, spec -> spec.withId("deliveryLbl")).getValue();
    }

    /** Fills the open delivery editor: name, the first gateway and a content of the content type. */
    private static void fillDelivery(String name, String contentType, String text) {
        _setValue(_get(TextField.class, spec -> spec.withId("deliveryName")), name);
        ComboBox<VOAdapter> gateway = _get(ComboBox.class, spec -> spec.withId("deliveryGateway"));
        // Picks the first gateway of the combo box's items; the cast assumes a ListDataProvider.
        _setValue(gateway, ((ListDataProvider<VOAdapter>) gateway.getDataProvider()).getItems().iterator().next());
        // clickBig opens the content editor for the content type, and the text is then typed and
        // saved in it.
        clickBig(contentType);
        _setValue(_get(TemplateField.class, spec -> spec.withId("deliveryContentEditor")), text);
        _click(_get(Button.class, spec -> spec.withId("saveDeliveryContentBtn")));
    }

    private static String lastNotificationDescription() {
        // Throws IndexOutOfBoundsException when no notification has been shown.
        List<Notification> notifications = NotificationsKt.getNotifications();
        return notifications.get(notifications.size() - 1).getDescription();
    }

    /**
     * Runs the steps in a second session with /loyalty open and the user logged in, then goes on in the first one.
     */
    private void inSecondSession(String user, Runnable steps) {
        // The current Vaadin instances and Spring request attributes are saved because opening the
        // second UI replaces them.
        Map<Class<?>, CurrentInstance> first = CurrentInstance.getInstances();
        RequestAttributes firstRequest = RequestContextHolder.getRequestAttributes();
        openLoyaltyUI();
        try {
            loginAs(user);
            steps.run();
        } finally {
            closeLoyaltyUI();
            CurrentInstance.restoreInstances(first);
            RequestContextHolder.setRequestAttributes(firstRequest);
        }
    }
}
