/*
 * Drives the campaign sections through a mocked Vaadin session as admin, clicking components found
 * by id or caption exactly as a user would. After each user step it checks two things against the
 * stored data, which it fetches from the Spring context's campaign APIs. Most tests open a
 * section's campaign table, act on rows picked by campaign name with row, and delete through
 * removeFromTable, which ticks a row's generated check box as a user change. Several tests depend
 * on store content, such as currencies, region labels, segment groups and sales data. The
 * statistics test also makes real HTTP requests to the address the editor frames.
 */
package su.obvaza.loyalty.sections;

import static com.github.mvysny.kaributesting.v8.LocatorJ._click;
import static com.github.mvysny.kaributesting.v8.LocatorJ._find;
import static com.github.mvysny.kaributesting.v8.LocatorJ._get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.github.mvysny.kaributesting.v8.GridKt;
import com.github.mvysny.kaributesting.v8.MockVaadin;
import com.vaadin.data.provider.ListDataProvider;
import com.vaadin.data.provider.Query;
import com.vaadin.server.ExternalResource;
import com.vaadin.ui.AbstractField;
import com.vaadin.ui.BrowserFrame;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.Grid;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.Label;
import com.vaadin.ui.Panel;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;
import com.vaadin.v7.ui.Table;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.TreeTable;


import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.vaadin.addons.ComboBoxMultiselect;

import su.obvaza.loyalty.LoyaltyUITest;
import su.obvaza.loyalty.api.IAdvertisingCampaignMongoBaseApi;
import su.obvaza.loyalty.api.IBonusAutoAccrueCampaignMongoBaseApi;
import su.obvaza.loyalty.api.IBonusCampaignMongoBaseApi;
import su.obvaza.loyalty.api.ICouponFormatApi;
import su.obvaza.loyalty.api.ICampaignMongoBaseApi;
import su.obvaza.loyalty.api.ICompositeCampaignApi;
import su.obvaza.loyalty.api.ICouponCampaignMongoBaseApi;
import su.obvaza.loyalty.api.IDiscountCampaignMongoBaseApi;
import su.obvaza.loyalty.api.ILimitCampaignMongoBaseApi;
import su.obvaza.loyalty.api.models.Campaign;
import su.obvaza.loyalty.api.models.CampaignState;
import su.obvaza.loyalty.api.models.CampaignTimeLimit;
import su.obvaza.loyalty.api.models.CompositeCampaign;
import su.obvaza.loyalty.api.models.CouponFormat;
import su.obvaza.loyalty.api.models.CouponSettings;
import su.obvaza.loyalty.api.models.ShopGroupLabel;
import su.obvaza.loyalty.api.models.ShopLabel;
import su.obvaza.loyalty.api.models.Valut;
import su.obvaza.loyalty.api.models.bi.Segment;
import su.obvaza.loyalty.api.models.bi.SegmentGroup;
import su.obvaza.loyalty.api.models.template.ConditionTemplate;
import su.obvaza.loyalty.api.models.template.ConditionType;
import su.obvaza.loyalty.api.models.template.TemplateVariable;
import su.obvaza.loyalty.api.models.template.VariableType;
import su.obvaza.loyalty.api.template.IDiscountConditionTemplateMongoApi;
import su.obvaza.loyalty.domain.sequences.Sequence;
import su.obvaza.viewstate.ICouponGenerationViewStateBuilder;

/**
 * The campaign sections and their editors (D01, D02, B01, L01, A01, P01, BA1), the campaign's targets and limits
 * (C08) and the discount campaign's statistics (C03), from the menu tiles, as admin.
 */
public class CampaignSectionsTest extends LoyaltyUITest {

    @Test
    public void d01CreateEditAndDeleteADiscountCampaign() throws Exception {
        // The name is unique per test, so row finds exactly this campaign even when other tests
        // left campaigns behind.
        createEditAndDelete("DISCOUNT", "D01 скидка", IDiscountCampaignMongoBaseApi.class);
    }

    @Test
    public void b01CreateEditAndDeleteABonusCampaign() throws Exception {
        createEditAndDelete("BONUS", "B01 начисление", IBonusCampaignMongoBaseApi.class);
    }

    @Test
    public void l01CreateEditAndDeleteAWriteOffRule() throws Exception {
        createEditAndDelete("LIMIT", "L01 списание", ILimitCampaignMongoBaseApi.class);
    }

    @Test
    public void a01CreateEditAndDeleteAnAdvertisingCampaign() throws Exception {
        createEditAndDelete("ADVERT", "A01 реклама", IAdvertisingCampaignMongoBaseApi.class);
    }

    @Test
    public void p01CreateEditAndDeleteACouponCampaign() throws Exception {
        createEditAndDelete("COUPON", "P01 купоны", ICouponCampaignMongoBaseApi.class);
    }

    @Test
    public void p01ACouponsPrintFormatShowsWhenItsSettingsAreFirstOpenedForEditing() {
        CouponFormat format = new CouponFormat();
        format.setName("P01 формат");
        format.setFormat("<coupon/>");
        format.setActive(true);
        // The format must be saved first so that it has an id for the settings to point at.
        context.getBean(ICouponFormatApi.class).save(format);
        CouponSettings settings = new CouponSettings();
        settings.setId("P01");
        settings.setName("P01 купон");
        settings.setXmlTemplateId(format.getId());
        loginAs("admin");

        // The builder needs a component attached to the current UI to render into, so a fresh
        // window is added before activation.
        Window window = new Window();
        UI.getCurrent().addWindow(window);
        ICouponGenerationViewStateBuilder form = context.getBean(ICouponGenerationViewStateBuilder.class);
        form.setTargetComponent(window);
        form.setCouponSettings(settings);
        form.activateViewState();
        // The combo box holds the CouponFormat picked by the settings' template id, so its name
        // shows that the preselection happened on the first open.
        assertEquals("P01 формат", ((CouponFormat) visible(com.vaadin.ui.ComboBox.class, "couponTemplate").getValue()).getName());
    }

    @Test
    public void ba1CreateEditAndDeleteABonusAutoAccrualCampaign() throws Exception {
        createEditAndDelete("BONUS_AUTO_ACCRUE", "BA1 автоначисление", IBonusAutoAccrueCampaignMongoBaseApi.class);
    }

    @Test
    public void d02CreateEditAndDeleteACompositeCampaignOfTwo() throws Exception {
        loginAs("admin");
        openSection("DISCOUNT");
        Campaign composite = createComposite("D02 составная", "D02 первая", "D02 вторая");
        Table table = visible(Table.class, "campaignsTable");
        // Composites are shown as tree parents with their campaigns as children. Casting to
        // TreeTable gives access to those child rows.
        Collection<?> children = ((TreeTable) table).getChildren(composite);
        // names sorts alphabetically, and "в" comes before "п" in Cyrillic. So the expected list
        // is "D02 вторая" then "D02 первая", not the order the campaigns were created in.
        assertEquals(List.of("D02 вторая", "D02 первая"), names(children));
        ICompositeCampaignApi composites = context.getBean(ICompositeCampaignApi.class);
        assertEquals("D02 составная", composites.getCompositeCampaignById(composite.getId()).getCompositeName());

        table.select(composite);
        Button edit = visible(Button.class, "editCampaignBtn");
        assertTrue(edit.isEnabled());
        _click(edit);
        Panel editor = visible(Panel.class, "CompositeCampaignRoot");
        Table inEditor = _get(editor, Table.class, spec -> spec.withId("campaignsTable"));
        assertEquals(List.of("D02 вторая", "D02 первая"), names(inEditor.getItemIds()).stream().sorted().collect(Collectors.toList()));
        // The editor's own table lists the composite's campaigns. Removing one needs it selected
        // first and then a "Да" confirmation.
        inEditor.select(inEditor.getItemIds().stream().filter(c -> ((Campaign) c).getName().equals("D02 первая")).findFirst().get());
        click(editor, "removeCampaignBtn");
        _click(_get(Button.class, spec -> spec.withCaption("Да")));
        _get(editor, TextField.class, spec -> spec.withId("compositeName")).setValue("D02 составная изменена");
        click(editor, "saveBtn");

        table = visible(Table.class, "campaignsTable");
        // After saving, the table is rebuilt, so the composite is looked up again under its new
        // display name.
        composite = row(table, "Составная акция: D02 составная изменена");
        assertEquals(List.of("D02 вторая"), names(((TreeTable) table).getChildren(composite)));
        List<Campaign> stored = context.getBean(IDiscountCampaignMongoBaseApi.class).getCampaignsByCompositeParentId(composite.getId());
        assertEquals(List.of("D02 вторая"), names(stored));
        String childId = stored.get(0).getId();

        // Deleting the composite must also delete its remaining child campaign, which is why the
        // child id is captured beforehand.
        removeFromTable(table, composite);
        assertNull(composites.getCompositeCampaignById(composite.getId()));
        assertNull(context.getBean(IDiscountCampaignMongoBaseApi.class).getCampaign(childId));
    }

    @Test
    public void d02EditingAndDeletingACompositeReachesTheChildrenTheTableHides() throws Exception {
        loginAs("admin");
        openSection("DISCOUNT");
        Campaign composite = createComposite("D02F составная", "D02F первая", "D02F вторая");
        Table table = visible(Table.class, "campaignsTable");
        IDiscountCampaignMongoBaseApi campaigns = context.getBean(IDiscountCampaignMongoBaseApi.class);
        // The second child is closed directly in the store, and the filter text then matches only
        // the first child. Together these keep both children out of sight in the table.
        Campaign closed = campaigns.getCampaignsByCompositeParentId(composite.getId()).stream()
                .filter(campaign -> campaign.getName().equals("D02F вторая")).findFirst().get();
        closed.setState(CampaignState.CLOSE);
        campaigns.saveCampaign(closed);

        visible(com.vaadin.ui.TextField.class, "campaignsFilterText").setValue("D02F первая");
        table.select(row(table, "Составная акция: D02F составная"));
        click("editCampaignBtn");
        click(visible(Panel.class, "CompositeCampaignRoot"), "saveBtn");
        // Saving the composite while its children are hidden must still keep both of them
        // attached.
        assertEquals(List.of("D02F вторая", "D02F первая"), names(campaigns.getCampaignsByCompositeParentId(composite.getId())));

        removeFromTable(table, row(table, "Составная акция: D02F составная"));
        // Deleting must likewise remove every child, including the hidden ones, so none is left
        // pointing at the composite.
        assertEquals(List.of(), campaigns.getCampaignsByCompositeParentId(composite.getId()));
    }

    @Test
    public void c08ShopTagsTimeWindowAndCurrencyAreSavedAndShownAgain() throws Exception {
        // The condition template with a currency variable and a sum variable must exist before the
        // editor lists templates to pick from.
        context.getBean(IDiscountConditionTemplateMongoApi.class).save(currencyConditionTemplate());
        loginAs("admin");
        openSection("DISCOUNT");
        click("addCampaignBtn");
        visible(TextField.class, "campaignNameText").setValue("C08 цели");

        clickBig("addConditionBig");
        visible(Table.class, "templatesTable").select(currencyConditionTemplate());
        CssLayout filler = visible(CssLayout.class, "ConditionFillerDynamic");
        // Sets sum1 to 100.5. The valut1 button then opens a grid of currencies, where the one
        // with numeric code 840 is chosen.
        _get(filler, TextField.class, spec -> spec.withId("sum1")).setValue("100.5");
        click(filler, "valut1");
        Grid<Valut> currencies = visible(Grid.class, "valutGrid");
        currencies.select(((ListDataProvider<Valut>) currencies.getDataProvider()).getItems().stream()
                .filter(valut -> valut.getCode() == 840).findFirst().get());
        click("saveValutBtn");
        click("saveConditionBtn");

        // No times are entered in this dialog, yet 08:00 - 23:00 is asserted later. So that window
        // comes from the dialog's defaults, and only the weekend choice is made here.
        click("addHeaderLimitBtn");
        click("selectWeekEnd");
        click("addTimeBtn");
        click("okBtn");

        // The region picker offers entries pairing a shop label with a flag; the entry is chosen
        // by its label name "Москва".
        ComboBoxMultiselect<Map.Entry<ShopLabel, Boolean>> region = _get(ComboBoxMultiselect.class, spec -> spec.withCaption("Регион"));
        region.select(region.getDataCommunicator().getDataProvider().fetch(new Query<>())
                .filter(label -> label.getKey().getName().equals("Москва")).findFirst().get());
        click("saveCampaignBtn");

        Table table = visible(Table.class, "campaignsTable");
        Campaign stored = context.getBean(IDiscountCampaignMongoBaseApi.class).getCampaign(row(table, "C08 цели").getId());
        // Currencies are stored per condition, keyed by the condition's variable values. Here the
        // key is the map text {sum1=100.5, valut1=840}.
        assertEquals("Доллар США", stored.getConditionValut().get("{sum1=100.5, valut1=840}").getName());
        // Choosing the weekend stores days 6 and 7, which the editor later shows as "Суббота,
        // Воскресенье".
        assertEquals(Arrays.asList(6, 7), stored.getWeekDayLimit());
        CampaignTimeLimit time = stored.getMultipleTimeLimits().get(0);
        assertEquals("08:00 - 23:00", time.getDateTimeStart() + " - " + time.getDateTimeEnd());
        ShopGroupLabel tags = stored.getShopGroupLabels().get(0);
        assertEquals("Регион: [Москва]", tags.getName() + ": " + tags.getLabels().stream().map(ShopLabel::getName).collect(Collectors.toList()));

        // Reopening the saved campaign checks that the editor restores the time labels, the
        // selected region and the currency caption from the store.
        table.select(row(table, "C08 цели"));
        click("editCampaignBtn");
        List<String> timeLabels = _find(visible(VerticalLayout.class, "TimeLimitLabels"), com.vaadin.v7.ui.Label.class).stream()
                .map(com.vaadin.v7.ui.Label::getValue).collect(Collectors.toList());
        assertEquals(List.of("Время действия акции: 08:00 - 23:00", "Дни недели: Суббота, Воскресенье"), timeLabels);
        region = _get(ComboBoxMultiselect.class, spec -> spec.withCaption("Регион"));
        assertEquals(List.of("Москва"), region.getSelectedItems().stream().map(label -> label.getKey().getName()).collect(Collectors.toList()));
        click("editConditionBtn");
        assertEquals("Доллар США", _get(visible(CssLayout.class, "ConditionFillerDynamic"), Button.class, spec -> spec.withId("valut1")).getCaption());
    }

    @Test
    public void c08TheSegmentPickerSavesOnlyOnceASegmentIsTicked() {
        // The template's only variable is a segment-group picker, so the filler shows a single
        // segments1 button.
        ConditionTemplate template = saveConditionTemplate("C08S", "C08 Сегменты клиента", "client.segment in (${segments1})",
                "segments1", VariableType.SEGMENT_GROUP, "сегменты");
        loginAs("admin");
        openSection("DISCOUNT");
        click("addCampaignBtn");
        clickBig("addConditionBig");
        visible(Table.class, "templatesTable").select(template);
        click(visible(CssLayout.class, "ConditionFillerDynamic"), "segments1");
        Grid<SegmentGroup> groups = visible(Grid.class, "choiceGrid");
        groups.select(GridKt._findAll(groups).stream().filter(group -> group.getName().equals("RFM-анализ")).findFirst().get());
        // After a group is chosen, the next step lists that group's segments. Saving stays
        // disabled while no segment is ticked.
        click("nextBtn");

        Button save = visible(Button.class, "saveBtn");
        assertFalse(save.isEnabled());
        // Two grids share the id choiceGrid, so the search is limited to the save button's
        // grandparent, which holds only the segments grid.
        Grid<Segment> segments = _get((HasComponents) save.getParent().getParent(), Grid.class, spec -> spec.withId("choiceGrid"));
        segments.select(GridKt._get(segments, 0));
        assertTrue(save.isEnabled());
    }

    @Test
    public void d02ANewCompositeCampaignStartsWithAnEmptyNameAndCode() {
        loginAs("admin");
        openSection("DISCOUNT");
        click("addCompositeCampaignBtn");
        Panel editor = visible(Panel.class, "CompositeCampaignRoot");
        // The code field appears only after the "Код акции" button is clicked.
        _click(_get(editor, Button.class, spec -> spec.withCaption("Код акции")));
        assertEquals("", _get(editor, TextField.class, spec -> spec.withId("compositeName")).getValue());
        assertEquals("", _get(editor, TextField.class, spec -> spec.withId("campaignCodeTxt")).getValue());
    }

    @Test
    public void d01InterruptingACampaignAnotherUserDeletedMeanwhileIsRefusedWithAMessage() {
        loginAs("admin");
        openSection("DISCOUNT");
        click("addCampaignBtn");
        visible(TextField.class, "campaignNameText").setValue("D01 прерывание");
        click("saveCampaignBtn");
        Table table = visible(Table.class, "campaignsTable");
        table.select(row(table, "D01 прерывание"));
        // The campaign is made active and the table is refreshed before closing. This way the
        // selected row matches the stored active campaign.
        click("toActiveBtn");
        click("updateCampaignTableBtn");
        Campaign active = row(table, "D01 прерывание");
        table.select(active);

        click("toCloseBtn");
        // The campaign is deleted in the store between asking to close and confirming. The
        // confirmation must then be refused with the concurrent-change message.
        context.getBean(IDiscountCampaignMongoBaseApi.class).removeCampaign(active.getId());
        _click(_get(Button.class, spec -> spec.withCaption("Да")));
        assertEquals("Акция была обновлена другим пользователем или процессом", lastNotification());
        // A second close attempt on the stale row must be refused the same way rather than
        // succeeding.
        click("toCloseBtn");
        assertEquals("Акция была обновлена другим пользователем или процессом", lastNotification());
    }

    @Test
    public void c03TheActiveDiscountCampaignShowsItsFiguresAndTheStatisticsPage() throws Exception {
        loginAs("admin");
        openSection("DISCOUNT");
        click("addCampaignBtn");
        visible(TextField.class, "campaignNameText").setValue("C03 статистика");
        _click(_get(Button.class, spec -> spec.withCaption("Код акции")));
        // Code 2 is the campaign code that the sales data's discounts refer to, so the figures
        // asserted below can appear.
        visible(TextField.class, "campaignCodeTxt").setValue("2");
        click("saveCampaignBtn");
        Table table = visible(Table.class, "campaignsTable");
        table.select(row(table, "C03 статистика"));
        click("toActiveBtn");
        click("updateCampaignTableBtn");
        table.select(row(table, "C03 статистика"));

        // the sales of the ClickHouse stand-in with a discount of the campaign with code 2 (all within the last 30 days)
        String documents = "Всего чеков: 13";
        String discount = "Всего сумма скидки, руб: 1333.16";
        CssLayout figures = visible(CssLayout.class, "DiscountStatisticsArea");
        // The figures load asynchronously. The loop runs queued UI tasks every 100 ms until six
        // labels appear or 100 tries, about 10 seconds, have passed.
        for (int i = 0; i < 100 && _find(figures, Label.class).size() < 6; i++) {
            Thread.sleep(100);
            MockVaadin.INSTANCE.runUIQueue(false);
        }
        // The label values carry HTML markup, and stripping the tags leaves plain text such as
        // "Всего чеков: 13".
        List<String> shown = _find(figures, Label.class).stream().map(label -> label.getValue().replaceAll("<[^>]+>", ""))
                .collect(Collectors.toList());
        assertTrue(shown.toString(), shown.contains(documents) && shown.contains(discount));

        click("statsBtn");
        URL framed = new URL(((ExternalResource) _get(BrowserFrame.class).getSource()).getURL());
        // the browser sends the address percent-encoded
        URI page = new URI(framed.getProtocol(), null, framed.getHost(), framed.getPort(), framed.getPath(), framed.getQuery(), null);
        HttpResponse<String> response = fetch(URI.create(page.toASCIIString()));
        assertEquals(200, response.statusCode());
        // Joining adjacent cells with ": " turns a label cell and its value cell into the same
        // "label: value" text as the on-screen figures. Every other tag becomes "|".
        String text = response.body().replaceAll("</td><td>", ": ").replaceAll("<[^>]+>", "|");
        assertTrue(text, text.contains("C03 статистика (код 2)") && text.contains(documents) && text.contains(discount));

        // Only the access token is swapped for one never issued. The otherwise identical request
        // must be refused with 403.
        URI otherToken = URI.create(page.toASCIIString().replaceFirst("accessToken=[^&]+", "accessToken=not-issued"));
        assertEquals(403, fetch(otherToken).statusCode());
    }

    @Test
    public void theEditorGeneratesACodeNoCampaignHasAndRefusesAnEmptyName() throws Exception {
        Sequence sequence = context.getBean(MongoTemplate.class).findById("SEQUENCE_CAMPAIGN_CODE", Sequence.class);
        // The next code the sequence would give out is worked out directly, starting at 1 when the
        // sequence document is absent. For example, a stored seq of 41 gives 42.
        long next = sequence == null ? 1 : sequence.getSeq() + 1;
        loginAs("admin");
        openSection("BONUS");
        click("addCampaignBtn");
        visible(TextField.class, "campaignNameText").setValue("GEN код вручную");
        _click(_get(Button.class, spec -> spec.withCaption("Код акции")));
        // A campaign is saved by hand with that next code. The generator must then skip past it,
        // so the generated code must exceed next.
        visible(TextField.class, "campaignCodeTxt").setValue(String.valueOf(next));
        click("saveCampaignBtn");

        click("addCampaignBtn");
        _click(_get(Button.class, spec -> spec.withCaption("Код акции")));
        click("generateCodeBtn");
        String generated = visible(TextField.class, "campaignCodeTxt").getValue();
        assertTrue(generated + " after " + next, Long.parseLong(generated) > next);

        // The row count is taken before the save, so the refused save can be shown to add no row.
        int campaigns = visible(Table.class, "campaignsTable").size();
        click("saveCampaignBtn");
        assertEquals("Поле ввода названия акции не заполнено. Заполните название акции.", lastNotification());
        assertEquals(campaigns, visible(Table.class, "campaignsTable").size());
    }

    @Test
    public void aCompositeCampaignNeedsANumericCodeAndACampaign() {
        loginAs("admin");
        openSection("BONUS");
        click("addCompositeCampaignBtn");
        Panel editor = visible(Panel.class, "CompositeCampaignRoot");
        _get(editor, TextField.class, spec -> spec.withId("compositeName")).setValue("D02 пустая");
        _click(_get(editor, Button.class, spec -> spec.withCaption("Код акции")));
        // "D02" is not numeric, and the editor refuses it with the empty-code message.
        _get(editor, TextField.class, spec -> spec.withId("campaignCodeTxt")).setValue("D02");
        click(editor, "saveBtn");
        assertEquals("Поле ввода кода акции не может быть пустым", lastNotification());
        // With a valid generated code the save gets further but is still refused because the
        // composite has no campaigns. No composite with this name may be stored.
        click(editor, "generateCodeBtn");
        click(editor, "saveBtn");
        assertEquals("Не добавлено ни одной акции", lastNotification());
        assertTrue(context.getBean(ICompositeCampaignApi.class).getCompositeCampaigns().stream()
                .map(CompositeCampaign::getCompositeName).noneMatch("D02 пустая"::equals));
    }

    /**
     * Creates a campaign in the section with the name and a generated code, renames it, then deletes it, each through
     * the section's table and editor, and checks the table and the stored campaign.
     */
    private void createEditAndDelete(String section, String name, Class<? extends ICampaignMongoBaseApi<?>> store)
            throws Exception {
        // The API type is chosen by the caller, so the same steps run against each campaign kind's
        // own store.
        ICampaignMongoBaseApi<?> campaigns = context.getBean(store);
        loginAs("admin");
        openSection(section);
        click("addCampaignBtn");
        visible(TextField.class, "campaignNameText").setValue(name);
        // The code field is shown only after "Код акции" is clicked. The generated code is read
        // back so that it can be compared with the stored one.
        _click(_get(Button.class, spec -> spec.withCaption("Код акции")));
        click("generateCodeBtn");
        String code = visible(TextField.class, "campaignCodeTxt").getValue();
        click("saveCampaignBtn");

        Table table = visible(Table.class, "campaignsTable");
        Campaign created = row(table, name);
        Campaign stored = campaigns.getCampaign(created.getId());
        // Joining name, code and state into one string lets one assertion report all three at
        // once. A new campaign must be stored as DRAFT.
        assertEquals(name + " " + code + " " + CampaignState.DRAFT, stored.getName() + " " + stored.getCode() + " " + stored.getState());

        table.select(created);
        click("editCampaignBtn");
        assertEquals(name, visible(TextField.class, "campaignNameText").getValue());
        visible(TextField.class, "campaignNameText").setValue(name + " изменена");
        click("saveCampaignBtn");
        Campaign edited = row(table, name + " изменена");
        // Editing must update the existing campaign rather than store a new one, so the id is
        // unchanged.
        assertEquals(created.getId(), edited.getId());
        assertEquals(name + " изменена", campaigns.getCampaign(created.getId()).getName());

        removeFromTable(table, edited);
        assertNull(campaigns.getCampaign(created.getId()));
        // The row must leave the table as well as the store.
        assertFalse(table.containsId(edited));
    }

    /** Creates, from the open campaign table, a composite of two new campaigns; returns its row. */
    private Campaign createComposite(String name, String first, String second) {
        click("addCompositeCampaignBtn");
        Panel editor = visible(Panel.class, "CompositeCampaignRoot");
        _get(editor, TextField.class, spec -> spec.withId("compositeName")).setValue(name);
        _click(_get(editor, Button.class, spec -> spec.withCaption("Код акции")));
        click(editor, "generateCodeBtn");
        addCampaignToComposite(editor, first);
        addCampaignToComposite(editor, second);
        click(editor, "saveBtn");
        // The composite appears in the table under its name prefixed with "Составная акция: ".
        return row(visible(Table.class, "campaignsTable"), "Составная акция: " + name);
    }

    private void addCampaignToComposite(Panel editor, String name) {
        click(editor, "addCampaignBtn");
        // The campaign form opens inside the composite editor. Saving it adds the campaign to the
        // composite's list instead of the section table.
        Panel campaignForm = visible(Panel.class, "CampaignRoot");
        _get(campaignForm, TextField.class, spec -> spec.withId("campaignNameText")).setValue(name);
        click(campaignForm, "saveCampaignBtn");
    }

    private static ConditionTemplate currencyConditionTemplate() {
        ConditionTemplate template = new ConditionTemplate();
        template.setId("C08");
        template.setName("C08 Оплата в валюте");
        template.setActive(true);
        template.setType(ConditionType.COMMON);
        // The expression refers to valut1 and sum1, and each gets a variable of the matching type.
        // The live-text items interleave fixed text with those variables, and that sequence is
        // what the condition filler shows.
        template.setExpression("cf.paymentSumByValut(${valut1}) > ${sum1}");
        template.addVariable("valut1", new TemplateVariable(VariableType.VALUT, "валюта"));
        template.addVariable("sum1", new TemplateVariable(VariableType.DOUBLE, "сумма"));
        template.addLiveTextItem("200", new TemplateVariable(VariableType.STATIC_TEXT, "Оплата в валюте"));
        template.addLiveTextItem("valut1", template.getVariables().get("valut1"));
        template.addLiveTextItem("201", new TemplateVariable(VariableType.STATIC_TEXT, "больше"));
        template.addLiveTextItem("sum1", template.getVariables().get("sum1"));
        return template;
    }

    /**
     * The search matches names exactly. When nothing matches, it fails with the sorted names of
     * all rows so the test output shows what the table held.
     */
    private static Campaign row(Table table, String name) {
        return table.getItemIds().stream().map(Campaign.class::cast).filter(campaign -> campaign.getName().equals(name))
                .findFirst().orElseThrow(() -> new AssertionError("no row " + name + " in " + names(table.getItemIds())));
    }

    private static List<String> names(Collection<?> campaigns) {
        return campaigns.stream().map(campaign -> ((Campaign) campaign).getName()).sorted().collect(Collectors.toList());
    }

    private static void click(String id) {
        _click(visible(Button.class, id));
    }

    private static void click(Component parent, String id) {
        _click(_get(parent, Button.class, spec -> spec.withId(id)));
    }

    /**
     * Karibu's _get fails unless exactly one component of the type with this id is found, so every
     * lookup also asserts uniqueness.
     */
    private static <T extends Component> T visible(Class<T> type, String id) {
        return _get(type, spec -> spec.withId(id));
    }

    private static HttpResponse<String> fetch(URI address) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(address).build(), HttpResponse.BodyHandlers.ofString());
    }

    // Generic helpers other areas could use

    /** Ticks the row's check box in the campaign table's first column, as the user does, and removes it, confirmed. */
    private static void removeFromTable(Table table, Object itemId) throws Exception {
        // The table does not keep the check box as a component. Calling the column generator
        // builds the same cell the table renders for this item.
        CheckBox box = (CheckBox) table.getColumnGenerator("checkBox").generateCell(table, itemId, "checkBox");
        setValueAsUser(box, true);
        click("removeCampaignBtn");
        _click(_get(Button.class, spec -> spec.withCaption("Да")));
        awaitLongOperations();
    }

    /** Sets a field's value as the browser does (a user-originated change). */
    private static <T> void setValueAsUser(AbstractField<T> field, T value) throws Exception {
        // Vaadin 8 keeps the two-argument setValue protected, and its flag marks the change as
        // user-originated. Reflection reaches that overload so listeners that check for user
        // changes react as they would to a click.
        Method setValue = AbstractField.class.getDeclaredMethod("setValue", Object.class, boolean.class);
        setValue.setAccessible(true);
        setValue.invoke(field, value, true);
    }
}
