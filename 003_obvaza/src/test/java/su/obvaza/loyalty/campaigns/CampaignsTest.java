/*
 * Drives the campaign list and editors reached from the DISCOUNT tile with Karibu locators.
 * Campaigns are seeded directly through the autowired Mongo campaign API, and each result is
 * checked both on screen and in the store. The campaignsTable holds Campaign objects as item ids,
 * so listed, listedByName and select all look campaigns up in what the table currently shows.
 * Editor tests begin with newDiscountCampaign and pick condition or result templates from template
 * tables. They then save the campaign and reload it from the store by the id the list shows for
 * its name. Lookup helpers end in findFirst().get() or Karibu's _get, so a missing item or
 * component fails the test.
 */
package su.obvaza.loyalty.campaigns;

import static com.github.mvysny.kaributesting.v8.LocatorJ._click;
import static com.github.mvysny.kaributesting.v8.LocatorJ._find;
import static com.github.mvysny.kaributesting.v8.LocatorJ._get;
import static com.github.mvysny.kaributesting.v8.LocatorJ._setValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.github.mvysny.kaributesting.v8.GridKt;
import com.github.mvysny.kaributesting.v8.UploadKt;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBoxGroup;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Grid;
import com.vaadin.ui.Label;
import com.vaadin.ui.TextField;
import com.vaadin.ui.Upload;
import com.vaadin.v7.ui.Table;


import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.vaadin.aceeditor.AceEditor;

import su.obvaza.dialogs.ColumnCollapsedObservableTable;
import su.obvaza.loyalty.LoyaltyUITest;
import su.obvaza.loyalty.api.ICampaignMetaInfoApi;
import su.obvaza.loyalty.api.ICatalogMongoApi;
import su.obvaza.loyalty.api.IDiscountCampaignMongoBaseApi;
import su.obvaza.loyalty.api.models.Campaign;
import su.obvaza.loyalty.api.models.CampaignResult;
import su.obvaza.loyalty.api.models.CampaignState;
import su.obvaza.loyalty.api.models.DiscountCampaign;
import su.obvaza.loyalty.api.models.UserSettings;
import su.obvaza.loyalty.api.models.catalogs.Catalog;
import su.obvaza.loyalty.api.models.catalogs.CatalogItem;
import su.obvaza.loyalty.api.models.template.ConditionTemplate;
import su.obvaza.loyalty.api.models.template.Template;
import su.obvaza.loyalty.api.models.template.VariableType;
import su.obvaza.viewstate.impl.catalog.SelectDelimiterWindow;

/**
 * The campaign screens shared by all campaign sections (C01, C02, C04-C07), driven from the DISCOUNT tile.
 */
public class CampaignsTest extends LoyaltyUITest {

    /**
     * Store for discount campaigns, used both to seed test data and to read results back.
     */
    @Autowired
    private IDiscountCampaignMongoBaseApi discountCampaigns;

    @Autowired
    private ICampaignMetaInfoApi campaignMetaInfo;

    @Autowired
    private MongoTemplate mongoTemplate;

    /**
     * The _id of the user settings removed in c01 before the marketer logs in.
     */
    private static final String MARKETER_UID = "3";

    @Test
    public void c01NewUserFiltersTheListByNameAndState() {
        // Removing stored settings makes the filter checks run against the defaults shown to a
        // user with no saved settings.
        mongoTemplate.remove(Query.query(Criteria.where("_id").is(MARKETER_UID)), UserSettings.class);
        discountCampaign("C01 alpha draft", CampaignState.DRAFT);
        discountCampaign("C01 alpha closed", CampaignState.CLOSE);
        discountCampaign("C01 beta", CampaignState.TO_CONFIRM);
        loginAs("marketer");
        openSection("DISCOUNT");

        // Both "C01 alpha" campaigns match the text, but the default state set leaves out the
        // closed one, so only the draft is listed.
        _setValue(_get(TextField.class, spec -> spec.withId("campaignsFilterText")), "C01 alpha");
        assertEquals(List.of("C01 alpha draft"), listedNames());

        clickVisible("filterCampaignBtn");
        CheckBoxGroup<String> states = _get(CheckBoxGroup.class, spec -> spec.withId("StatusDynamicArea"));
        assertEquals(Set.of("Активна", "Черновик", "На подтверждении"), states.getValue());
        // With the states set to "Прервана" and "На подтверждении", the draft drops out and the
        // closed one appears, because the text still limits the list to "C01 alpha".
        _setValue(states, Set.of("Прервана", "На подтверждении"));
        clickVisible("okBtnFilter");
        assertEquals(List.of("C01 alpha closed"), listedNames());

        // Widening the text to "C01" adds "C01 beta", which is TO_CONFIRM, while the draft stays
        // out by state. A set is compared because list order is not checked.
        _setValue(_get(TextField.class, spec -> spec.withId("campaignsFilterText")), "C01");
        assertEquals(Set.of("C01 alpha closed", "C01 beta"), Set.copyOf(listedNames()));
    }

    /**
     * Walks DRAFT to TO_CONFIRM, back to DRAFT, then to ACTIVE, checking the list and the store.
     * After toDraftActiveBtn the listed campaign is still ACTIVE. draftToActiveBtn then yields an
     * ACTIVE campaign with the same name but not the old id, since the old id leaves the store and
     * the meta info. Closing it needs the "Да" confirmation and removes it from the list.
     */
    @Test
    public void c02StateChainFollowedByTheList() {
        Campaign campaign = discountCampaign("C02 chain", CampaignState.DRAFT);
        loginAs("admin");
        openSection("DISCOUNT");
        // Sets the state filter to its reset value so the seeded draft is listed whatever settings
        // the admin has stored.
        resetStateFilter();

        select(campaign.getId());
        clickVisible("toConfirmBtn");
        assertEquals(CampaignState.TO_CONFIRM, listed(campaign.getId()).getState());
        clickVisible("toDraftBtn");
        assertEquals(CampaignState.DRAFT, listed(campaign.getId()).getState());
        clickVisible("toActiveBtn");
        assertEquals(CampaignState.ACTIVE, listed(campaign.getId()).getState());
        assertEquals(CampaignState.ACTIVE, discountCampaigns.getCampaign(campaign.getId()).getState());

        clickVisible("toDraftActiveBtn");
        assertEquals(CampaignState.ACTIVE, listed(campaign.getId()).getState());
        clickVisible("draftToActiveBtn");
        // The campaign is found by name because its original id is no longer in the store.
        Campaign activated = listedByName("C02 chain");
        assertEquals(CampaignState.ACTIVE, activated.getState());
        assertNull(discountCampaigns.getCampaign(campaign.getId()));
        assertTrue(campaignMetaInfo.getCampaignsMetaInfo().stream()
                .noneMatch(info -> info.getId().getCampaignId().equals(campaign.getId())));

        clickVisible("toCloseBtn");
        _click(_get(Button.class, spec -> spec.withCaption("Да")));
        assertEquals(CampaignState.CLOSE, discountCampaigns.getCampaign(activated.getId()).getState());
        // After the reset, the filter leaves closed campaigns out of the list even though the
        // store still holds the campaign.
        assertNull(listed(activated.getId()));
    }

    /**
     * The campaign is removed from the store after it is selected on screen. Activating it must
     * then fail with the changed-by-someone-else notification and must not bring it back.
     */
    @Test
    public void c02StateChangeOfACampaignRemovedMeanwhileIsRefused() {
        Campaign campaign = discountCampaign("C02 removed", CampaignState.DRAFT);
        loginAs("admin");
        openSection("DISCOUNT");
        resetStateFilter();
        select(campaign.getId());
        discountCampaigns.removeCampaign(campaign.getId());

        clickVisible("toActiveBtn");
        assertEquals("Акция была обновлена другим пользователем или процессом", lastNotification());
        assertNull(discountCampaigns.getCampaign(campaign.getId()));
    }

    @Test
    public void c04SaveAsTemplateCreateFromItAndDeleteIt() {
        Campaign campaign = discountCampaign("C04 source", CampaignState.DRAFT);
        loginAs("admin");
        openSection("DISCOUNT");

        select(campaign.getId());
        clickVisible("saveTemplate");
        // Saving as a template is waited on before the notification is read.
        awaitLongOperations();
        assertEquals("Шаблон успешно сохранен!", lastNotification());

        clickVisible("addCampaignTemplateBtn");
        selectTemplate("C04 source");
        _click(_get(Button.class, spec -> spec.withCaption("Создать акцию")));
        awaitLongOperations();
        clickVisible("saveCampaignBtn");
        // Creating from the template adds a second campaign with the source's name, so exactly two
        // rows carry it.
        assertEquals(2, listedCampaigns().stream().filter(c -> c.getName().equals("C04 source")).count());

        clickVisible("addCampaignTemplateBtn");
        selectTemplate("C04 source");
        clickVisible("removeTemplateCampaignBtn");
        _click(_get(Button.class, spec -> spec.withCaption("Да")));
        assertTrue(discountCampaigns.getTemplateCampaigns().stream().noneMatch(t -> t.getName().equals("C04 source")));
    }

    /**
     * A non-numeric value is refused and leaves no condition behind. "500" is accepted and stored
     * in the expression as 500.0, so the number is written as a double.
     */
    @Test
    public void c05ConditionFromATemplateRefusesAWrongValue() {
        newDiscountCampaign("C05 conditions");

        clickBig("addConditionBig");
        selectConditionTemplate("Сумма чека больше");
        com.vaadin.v7.ui.TextField sum = doubleField();
        sum.setValue("много");
        clickVisible("saveConditionBtn");
        assertEquals("Некоторые поля шаблона заполнены ошибочными значениями", lastNotification());
        sum.setValue("500");
        clickVisible("saveConditionBtn");
        Table conditions = _get(Table.class, spec -> spec.withId("campaignConditionsTable"));
        // One row, so the refused attempt added nothing.
        assertEquals(1, conditions.size());

        clickVisible("saveCampaignBtn");
        Campaign saved = listedByName("C05 conditions");
        assertEquals("check['sumb'] > 500.0", discountCampaigns.getCampaign(saved.getId()).getConditions().get(0).getExpression());
    }

    /**
     * Adds a percent result filled with 10 and a report message, then checks that both are saved
     * in that order. The second result's name is the message body. The detail label must show the
     * body with its angle brackets as HTML entities.
     */
    @Test
    public void c06ImpactAndReportMessageResults() {
        newDiscountCampaign("C06 results");

        clickBig("addImpactBig");
        selectResultTemplate("Скидка % на чек");
        doubleField().setValue("10");
        clickVisible("saveImpactBtn");

        clickVisible("addReportMesBtn");
        _get(AceEditor.class, spec -> spec.withId("bodyMessage")).setValue("<report>C06</report>");
        clickVisible("saveMsgBtn");
        Table results = _get(Table.class, spec -> spec.withId("campaignResultsTable"));
        assertEquals(2, results.size());

        clickVisible("saveCampaignBtn");
        Campaign saved = listedByName("C06 results");
        List<String> names = discountCampaigns.getCampaign(saved.getId()).getResults().stream()
                .map(CampaignResult::getName).collect(Collectors.toList());
        assertEquals(2, names.size());
        assertEquals("<report>C06</report>", names.get(1));
        select(saved.getId());
        // The expected text holds &#60; and &#62;, so the tag is shown as text and not rendered as
        // markup.
        assertTrue(_find(Label.class).stream().anyMatch(label -> String.valueOf(label.getValue()).contains("&#60;report&#62;C06")));
    }

    /**
     * Two codes are typed and two are uploaded from a CSV once ';' is chosen as the delimiter,
     * giving four grid rows. After the catalog, condition and campaign are saved, the catalog is
     * loaded by the id stored on the campaign. Its codes must be exactly the four; the CSV's
     * second column is not checked.
     */
    @Test
    public void c07CatalogOfTypedAndImportedCodes() {
        newDiscountCampaign("C07 catalog");
        openCatalogOfANewCondition();

        _get(com.vaadin.v7.ui.TextField.class, spec -> spec.withId("catalogNameText")).setValue("C07 catalog");
        typeCode("C07-1");
        typeCode("C07-2");
        UploadKt._upload(_get(Upload.class, spec -> spec.withId("uploadCodes")), "codes.csv", "text/csv",
                "C07-3;10\nC07-4;20\n".getBytes(StandardCharsets.UTF_8));
        SelectDelimiterWindow delimiters = _get(SelectDelimiterWindow.class);
        // The delimiter is set to the char ';', the separator used in the uploaded bytes.
        _setValue(_get(delimiters, ComboBox.class), ';');
        _click(_get(delimiters, Button.class, spec -> spec.withCaption("Принять")));
        awaitLongOperations();
        assertEquals(4, GridKt._size(_get(Grid.class, spec -> spec.withId("codesTable"))));
        clickVisible("saveCatalogBtn");
        awaitLongOperations();
        clickVisible("saveConditionBtn");
        clickVisible("saveCampaignBtn");

        Campaign saved = listedByName("C07 catalog");
        Catalog stored = discountCampaigns.getCampaign(saved.getId()).getCampaignCatalogs().iterator().next();
        Catalog catalogInStore = context.getBean(ICatalogMongoApi.class).getCatalog(stored.getId());
        assertEquals(Set.of("C07-1", "C07-2", "C07-3", "C07-4"), catalogInStore.getCatalogItems().stream()
                .map(CatalogItem::getCode).collect(Collectors.toSet()));
    }

    @Test
    public void c07AListFileIsTakenWithoutItsInvalidLines() {
        // The template's one variable is a MULTI_STRING whose button caption is "дни".
        saveConditionTemplate("C07L", "C07 список строк", "cf.checkWeekDayIn([${days1}])", "days1", VariableType.MULTI_STRING, "дни");
        newDiscountCampaign("C07 list");
        clickBig("addConditionBig");
        selectConditionTemplate("C07 список строк");
        _click(_get(Button.class, spec -> spec.withCaption("дни")));
        UploadKt._upload(_get(Upload.class, spec -> spec.withStyles("upload-with-icon")), "days.txt", "text/plain",
                "пн\nвт,ср\nчт\n".getBytes(StandardCharsets.UTF_8));
        // Three lines are uploaded and the info label must report 2 records, so one line is left
        // out.
        assertEquals("В таблице 2 записей", _get(com.vaadin.v7.ui.Label.class, spec -> spec.withId("rowsInfo")).getValue());
    }

    /**
     * Each editor is saved with something missing and must answer with its own notification. A
     * code containing "#" and a repeated "C07-1" are refused, so the grid ends with one code. The
     * catalog name is never filled in, and saving the catalog is refused.
     */
    @Test
    public void editorsRefuseIncompleteConditionsMessagesAndCatalogs() {
        newDiscountCampaign("C05 C06 C07 refusals");
        clickBig("addCashMesBig");
        clickVisible("saveMsgBtn");
        assertEquals("Заполните поле сообщения", lastNotification());
        clickVisible("cancelMsgBtn");

        clickBig("addConditionBig");
        clickVisible("saveConditionBtn");
        assertEquals("Не выбран шаблон условия", lastNotification());
        selectConditionTemplate("Период времени");
        clickVisible("saveConditionBtn");
        assertEquals("Нужно заполнить все поля выбранного условия", lastNotification());
        clickVisible("cancelConditionBtn");

        openCatalogOfANewCondition();
        typeCode("C07#1");
        assertEquals("Недопустимые символы: #_/\\;?", lastNotification());
        typeCode("C07-1");
        typeCode("C07-1");
        assertEquals("Такой код уже добавлен: C07-1", lastNotification());
        clickVisible("saveCatalogBtn");
        assertEquals("Поля каталога заполнены неправильно", lastNotification());
        assertEquals(1, GridKt._size(_get(Grid.class, spec -> spec.withId("codesTable"))));
    }

    /**
     * The same object is returned after saving. Callers read its getId, so they rely on the save
     * giving it an id.
     */
    private DiscountCampaign discountCampaign(String name, CampaignState state) {
        DiscountCampaign campaign = new DiscountCampaign();
        campaign.setName(name);
        campaign.setState(state);
        discountCampaigns.saveCampaign(campaign);
        return campaign;
    }

    /** Opens the discount section as admin and starts a new campaign with the given name. */
    private void newDiscountCampaign(String name) {
        loginAs("admin");
        openSection("DISCOUNT");
        clickVisible("addCampaignBtn");
        // The field is looked up as the v7 TextField; codeText is a non-v7 TextField, so the class
        // given to _get matters.
        _get(com.vaadin.v7.ui.TextField.class, spec -> spec.withId("campaignNameText")).setValue(name);
    }

    /** Adds a condition by a template whose one parameter is a catalog, and opens the catalog form from it. */
    private void openCatalogOfANewCondition() {
        // Saves a condition template whose one variable is a CATALOG captioned "каталог", then
        // clicks that caption's button in the condition form.
        saveConditionTemplate("C07", "C07 товары каталога", "cf.inventInCatalog(${catalog1})", "catalog1", VariableType.CATALOG, "каталог");
        clickBig("addConditionBig");
        selectConditionTemplate("C07 товары каталога");
        _click(_get(Button.class, spec -> spec.withCaption("каталог")));
    }

    private static void typeCode(String code) {
        // Karibu's _setValue sets the field as a user would, and the code is then submitted with
        // its button.
        _setValue(_get(TextField.class, spec -> spec.withId("codeText")), code);
        clickVisible("submitCodeBtn");
    }

    private static com.vaadin.v7.ui.TextField doubleField() {
        // Found by style name rather than id; _get fails unless exactly one component has the
        // style.
        return _get(com.vaadin.v7.ui.TextField.class, spec -> spec.withStyles("templateFillerDoubleText"));
    }

    /**
     * Opens the filter, resets it, and confirms, in that order; the reset takes effect only once
     * the filter is confirmed.
     */
    private static void resetStateFilter() {
        clickVisible("filterCampaignBtn");
        clickVisible("resetBtnFilter");
        clickVisible("okBtnFilter");
    }

    private static ColumnCollapsedObservableTable campaignsTable() {
        return _get(ColumnCollapsedObservableTable.class, spec -> spec.withId("campaignsTable"));
    }

    private static List<Campaign> listedCampaigns() {
        // Item ids are cast to Campaign, so the table must hold Campaign objects.
        return campaignsTable().getItemIds().stream().map(Campaign.class::cast).collect(Collectors.toList());
    }

    private static List<String> listedNames() {
        return listedCampaigns().stream().map(Campaign::getName).collect(Collectors.toList());
    }

    private static Campaign listed(String id) {
        // Returns null when the campaign is not shown, which lets tests assert that a campaign has
        // left the list.
        return listedCampaigns().stream().filter(c -> c.getId().equals(id)).findFirst().orElse(null);
    }

    private static Campaign listedByName(String name) {
        // The first match is returned, so with duplicate names the result depends on table order.
        return listedCampaigns().stream().filter(c -> c.getName().equals(name)).findFirst().orElse(null);
    }

    private static void select(String id) {
        // Selects the Campaign object itself, since the table uses campaigns as item ids. An
        // unlisted id passes null to select.
        campaignsTable().select(listed(id));
    }

    private static void selectTemplate(String name) {
        ColumnCollapsedObservableTable templates = _get(ColumnCollapsedObservableTable.class, spec -> spec.withId("templatesTable"));
        // get throws NoSuchElementException when no template campaign has the name.
        templates.select(templates.getItemIds().stream().filter(t -> ((Campaign) t).getName().equals(name)).findFirst().get());
    }

    /**
     * Condition templates sit in a v7 Table with the id templatesTable, while result templates use
     * a Grid with the same id. The class passed to _get picks the right one.
     */
    private static void selectConditionTemplate(String name) {
        Table templates = _get(Table.class, spec -> spec.withId("templatesTable"));
        templates.select(templates.getItemIds().stream()
                .filter(t -> ((ConditionTemplate) t).getName().equals(name)).findFirst().get());
    }

    @SuppressWarnings("unchecked")
    private static void selectResultTemplate(String name) {
        Grid<Template> templates = _get(Grid.class, spec -> spec.withId("templatesTable"));
        // Grid rows are read through Karibu's _findAll, because a Grid has no item-id list like
        // the v7 Table.
        templates.select(GridKt._findAll(templates).stream().filter(t -> t.getName().equals(name)).findFirst().get());
    }

    private static void clickVisible(String id) {
        // Karibu's _click refuses a button the user could not click, so a hidden or disabled
        // button fails the test.
        _click(_get(Button.class, spec -> spec.withId(id)));
    }
}
