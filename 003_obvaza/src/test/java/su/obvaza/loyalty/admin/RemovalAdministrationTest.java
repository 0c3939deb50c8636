/*
 * Checks batch removal of old campaigns in two ways. The first uses a search filter and removes
 * either the ticked rows or every row found. The second uses a scheduled job that deletes
 * campaigns older than a set number of days. closedCampaign stores each test campaign, with its
 * own catalog, straight through the Mongo APIs before the UI is opened. The filter test checks
 * that the campaign's catalog is removed with it and that the result grid follows each removal.
 * The schedule test polls the store until the job has run and then switches the schedule off.
 */
package su.obvaza.loyalty.admin;

import static com.github.mvysny.kaributesting.v8.GridKt._findAll;
import static com.github.mvysny.kaributesting.v8.LocatorJ._click;
import static com.github.mvysny.kaributesting.v8.LocatorJ._get;
import static com.github.mvysny.kaributesting.v8.LocatorJ._setValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static su.obvaza.loyalty.admin.FormatsAdministrationTest.openAdminTab;

import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Grid;
import com.vaadin.ui.Label;
import com.vaadin.ui.Window;
import com.vaadin.v7.ui.CheckBox;
import com.vaadin.v7.ui.DateField;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.VerticalLayout;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import su.obvaza.loyalty.LoyaltyUITest;
import su.obvaza.loyalty.api.ICatalogMongoApi;
import su.obvaza.loyalty.api.IDiscountCampaignMongoBaseApi;
import su.obvaza.loyalty.api.ILoyaltyGenerateIdApi;
import su.obvaza.loyalty.api.IPropertiesApi;
import su.obvaza.loyalty.api.models.Campaign;
import su.obvaza.loyalty.api.models.CampaignState;
import su.obvaza.loyalty.api.models.DiscountCampaign;
import su.obvaza.loyalty.api.models.VOPartialCampaign;
import su.obvaza.loyalty.api.models.catalogs.Catalog;
import su.obvaza.viewstate.impl.RemovalCronValue;

/**
 * Administration: batch removal of old campaigns, by a filter and on a schedule (AD11).
 */
public class RemovalAdministrationTest extends LoyaltyUITest {

    @Autowired
    private IDiscountCampaignMongoBaseApi discountCampaignApi;

    @Autowired
    private ICatalogMongoApi catalogMongoApi;

    @Autowired
    private ILoyaltyGenerateIdApi generateIdApi;

    @Autowired
    private IPropertiesApi propertiesApi;

    @Test
    public void ad11RemovesTheChosenAndThenAllTheCampaignsFoundByTheFilter() {
        // Three closed campaigns that end a month apart, all before the finish-day limit set in
        // the filter below.
        Campaign chosen = closedCampaign("AD11 фильтр 1", LocalDate.of(2001, 3, 1));
        Campaign other = closedCampaign("AD11 фильтр 2", LocalDate.of(2001, 4, 1));
        Campaign third = closedCampaign("AD11 фильтр 3", LocalDate.of(2001, 5, 1));
        // The catalog id is kept to check that removing the campaign removes its catalog too.
        String catalogId = chosen.getCampaignCatalogs().iterator().next().getId();
        loginAs("admin");
        openSection("ADMIN");
        openAdminTab("CampaignBatchRemovalTab");

        // The status and type filters are ticked by caption inside their layouts. The v7 DateField
        // takes a java.util.Date.
        check("statusFormLayout", "Прервана");
        check("campaignTypeFormLayout", "Скидки");
        _get(DateField.class, spec -> spec.withId("campaignFinishedDate")).setValue(date(LocalDate.of(2001, 12, 31)));
        _click(_get(Button.class, spec -> spec.withId("searchTargetCampaignsBtn")));
        Grid<VOPartialCampaign> found = _get(Grid.class, spec -> spec.withId("targetCampaignTable"));
        // containsAll rather than equals, because other stored campaigns that match the filter may
        // be found as well.
        assertTrue(ids(found).containsAll(List.of(chosen.getId(), other.getId())));

        // The row is ticked through the check box in the Выбрать column, not through grid
        // selection. The confirm window then reports 1 campaign out of those found.
        tick(found, chosen);
        _click(_get(Button.class, spec -> spec.withId("removeSelectedTargetCampaignsBtn")));
        Window confirm = _get(Window.class, spec -> spec.withCaption("Удаление акций"));
        assertTrue(_get(confirm, com.vaadin.v7.ui.Label.class).getValue().startsWith("В акциях с типом \"Скидки\" будет удалено 1 из "));
        _click(_get(confirm, Button.class, spec -> spec.withId("acceptButton")));
        assertEquals("Акции успешно удалены", lastNotification());
        // Only the ticked campaign and its catalog are gone; the other campaign stays both in the
        // store and in the grid.
        assertNull(discountCampaignApi.getCampaign(chosen.getId()));
        assertNull(catalogMongoApi.getCatalog(catalogId));
        assertNotNull(discountCampaignApi.getCampaign(other.getId()));
        assertTrue(ids(found).contains(other.getId()));

        tick(found, other);
        // Remove-all takes every campaign the filter found, ticked or not, so the third campaign
        // goes too and the grid ends empty.
        _click(_get(Button.class, spec -> spec.withId("removeAllTargetCampaignsBtn")));
        _click(_get(_get(Window.class, spec -> spec.withCaption("Удаление акций")), Button.class, spec -> spec.withId("acceptButton")));
        assertNull(discountCampaignApi.getCampaign(other.getId()));
        assertNull(discountCampaignApi.getCampaign(third.getId()));
        assertTrue(ids(found).isEmpty());
    }

    @Test
    public void ad11RemovesOldCampaignsOnTheSchedule() throws InterruptedException {
        Campaign old = closedCampaign("AD11 расписание", LocalDate.of(1985, 6, 1));
        loginAs("admin");
        openSection("ADMIN");
        openAdminTab("CampaignBatchRemovalTab");

        // The age limit is 10000 days. The old campaign must have ended further back than that for
        // the job to delete it.
        _get(TextField.class, spec -> spec.withId("schedulingRemovalCampaignTextField")).setValue("10000");
        _setValue(_get(ComboBox.class, spec -> spec.withId("chooseTime")), RemovalCronValue.CUSTOM);
        // The custom Quartz expression fires every second, so the job runs shortly after
        // scheduling is switched on.
        _get(TextField.class, spec -> spec.withId("timeQuartz")).setValue("* * * * * ?");
        // The next-run label must show a day-month-year time stamp once the expression has been
        // accepted.
        assertTrue(_get(Label.class, spec -> spec.withId("nextTimeLabel")).getValue().matches("\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d:\\d\\d"));
        CheckBox scheduled = _get(CheckBox.class, spec -> spec.withId("schedulingRemovalCampaignCheckbox"));
        // Ticking the check box stores the settings, and the day count is read back from the
        // properties right afterwards.
        scheduled.setValue(true);
        assertEquals("10000", propertiesApi.getProperties("removalCampaign.quantityDays").get("removalCampaign.quantityDays"));
        // Polls every 100 ms for up to about 10 seconds and stops as soon as the campaign is gone.
        // The null assertion after the loop fails if the job has not run in that time.
        for (int i = 0; i < 100 && discountCampaignApi.getCampaign(old.getId()) != null; i++) {
            Thread.sleep(100);
        }
        // The schedule is switched off before the assertions, so a failed assertion does not leave
        // the job running. The stored enable flag must then read false.
        scheduled.setValue(false);
        assertNull(discountCampaignApi.getCampaign(old.getId()));
        assertEquals("false", propertiesApi.getProperties("removalCampaign.enable").get("removalCampaign.enable"));
    }

    /** A discount campaign, interrupted, that ended on the given day; it has a catalog. */
    private Campaign closedCampaign(String name, LocalDate end) {
        // The catalog gets an id from the catalog sequence before it is saved, and the campaign
        // then refers to it.
        Catalog catalog = Catalog.builder().name(name + " каталог").build();
        catalog.setCatalogId(generateIdApi.generateId("SEQUENCE_CATALOG"));
        catalogMongoApi.saveCatalog(catalog);
        DiscountCampaign campaign = new DiscountCampaign();
        campaign.setName(name);
        // CLOSE state, with the begin day one month before the end day. The filter finds these
        // campaigns under the interrupted status.
        campaign.setState(CampaignState.CLOSE);
        campaign.setBegin(date(end.minusMonths(1)));
        campaign.setEnd(date(end));
        campaign.getCampaignCatalogs().add(catalog);
        discountCampaignApi.saveCampaign(campaign);
        return campaign;
    }

    private static Date date(LocalDate day) {
        // Midnight at the start of the day in the system default zone, as a java.util.Date.
        return Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /** Ticks the check box of the filter with this caption. */
    private static void check(String layoutId, String caption) {
        // Filters are v7 check boxes inside a v7 VerticalLayout with the given id, and the caption
        // picks one of them.
        _get(_get(VerticalLayout.class, spec -> spec.withId(layoutId)), CheckBox.class, spec -> spec.withCaption(caption)).setValue(true);
    }

    /** Ticks the campaign's row in the «Выбрать» column of the found campaigns. */
    private static void tick(Grid<VOPartialCampaign> found, Campaign campaign) {
        // The Выбрать column's value provider builds a Vaadin 8 check box for a row, and setting
        // it to true ticks that row. get() fails the test if the column or the row is missing.
        Grid.Column<VOPartialCampaign, ?> select = found.getColumns().stream()
                .filter(column -> "Выбрать".equals(column.getCaption())).findFirst().get();
        VOPartialCampaign row = _findAll(found).stream().filter(c -> c.getId().equals(campaign.getId())).findFirst().get();
        ((com.vaadin.ui.CheckBox) select.getValueProvider().apply(row)).setValue(true);
    }

    private static List<String> ids(Grid<VOPartialCampaign> grid) {
        // Ids of all rows the grid holds now, in grid order.
        return _findAll(grid).stream().map(VOPartialCampaign::getId).collect(Collectors.toList());
    }
}
