/*
 * Drives the schedule tab of the bonus auto-accrual section through Karibu locators, which find
 * Vaadin components by id or caption. It checks results in both the UI grids and the stored data,
 * which it reads through API beans from the application context. Each test saves its own active
 * campaign under a random name, and removeCampaigns deletes them afterwards. Tests that start an
 * accrual poll the planner until it is idle before reading the accrual history.
 */
package su.obvaza.loyalty.checker;

import static com.github.mvysny.kaributesting.v8.LocatorJ._click;
import static com.github.mvysny.kaributesting.v8.LocatorJ._get;
import static com.github.mvysny.kaributesting.v8.LocatorJ._setValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.github.mvysny.kaributesting.v8.GridKt;
import com.vaadin.data.provider.Query;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Grid;
import com.vaadin.ui.Label;
import com.vaadin.ui.Panel;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.TextField;
import com.vaadin.ui.Window;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.vaadin.addons.ComboBoxMultiselect;

import su.obvaza.loyalty.LoyaltyUITest;
import su.obvaza.loyalty.api.IAccountScheduledImpactControllerApi;
import su.obvaza.loyalty.api.IBonusAutoAccrueCampaignMongoBaseApi;
import su.obvaza.loyalty.api.IBonusImpactScheduleControllerApi;
import su.obvaza.loyalty.api.IBonusImpactsPlannerControllerApi;
import su.obvaza.loyalty.api.models.AccountingScheduledImpact;
import su.obvaza.loyalty.api.models.BonusAutoAccrueCampaign;
import su.obvaza.loyalty.api.models.CampaignResultImpact;
import su.obvaza.loyalty.api.models.CampaignState;
import su.obvaza.loyalty.api.models.DiscountRate;
import su.obvaza.loyalty.api.models.Schedule;
import su.obvaza.viewstate.impl.bonusautoaccrue.schedule.ActionIdType;
import su.obvaza.viewstate.impl.bonusautoaccrue.schedule.CronExpressionType;
import su.obvaza.viewstate.impl.bonusautoaccrue.schedule.RunningScheduleInfoWindow;

/**
 * Bonus auto-accrual schedules (BA2-BA4): the tab "Расписание" of the tile "Автоначисление бонусов".
 */
public class AccrualSchedulesTest extends LoyaltyUITest {

    /**
     * Every campaign saved by activeAccrualCampaign, kept so that removeCampaigns can delete it.
     */
    private final List<BonusAutoAccrueCampaign> campaigns = new ArrayList<>();

    /** The test's campaigns are removed, so that other accruals do not take them. */
    @After
    public void removeCampaigns() {
        campaigns.forEach(campaign -> context.getBean(IBonusAutoAccrueCampaignMongoBaseApi.class).removeCampaign(campaign.getId()));
    }

    @Test
    public void ba2ScheduleIsCreatedEditedAndDeleted() {
        // The random suffix makes the terminal id unique, so scheduleRow and stored find only this
        // test's schedule among all others.
        String terminal = "BA2-" + unique();
        BonusAutoAccrueCampaign campaign = activeAccrualCampaign(terminal);
        openScheduleTab();

        _click(_get(Button.class, spec -> spec.withId("addScheduleBtn")));
        _setValue(_get(TextField.class, spec -> spec.withId("terminalId")), terminal);
        ComboBoxMultiselect<BonusAutoAccrueCampaign> campaignBox = _get(ComboBoxMultiselect.class, spec -> spec.withId("campaigns"));
        campaignBox.select(campaign);
        // Only the terminal and a campaign are set, so the assertions below show the defaults: the
        // DAILY expression and the DATETIME action id.
        _click(_get(Button.class, spec -> spec.withId("saveBtn")));

        Schedule saved = scheduleRow(terminal);
        // Column 1 of the formatted row shows the title of the cron type, while the store keeps
        // its expression.
        assertEquals(CronExpressionType.DAILY.getTitle(), GridKt._getFormattedRow(scheduleGrid(), saved).get(1));
        Schedule stored = stored(terminal);
        assertEquals(CronExpressionType.DAILY.getExpression(), stored.getExpression());
        assertEquals(ActionIdType.DATETIME.getExpression(), stored.getActionId());
        assertEquals(List.of(campaign.getName()), stored.getCampaigns().stream().map(BonusAutoAccrueCampaign::getName).collect(Collectors.toList()));

        scheduleGrid().select(saved);
        _click(_get(Button.class, spec -> spec.withId("editScheduleBtn")));
        // Switches the selected schedule to YEARLY through the editor's expression combo box.
        _setValue(_get(ComboBox.class, spec -> spec.withId("expressionSchedule")), CronExpressionType.YEARLY);
        _click(_get(Button.class, spec -> spec.withId("saveBtn")));

        assertEquals(CronExpressionType.YEARLY.getTitle(), GridKt._getFormattedRow(scheduleGrid(), scheduleRow(terminal)).get(1));
        assertEquals(CronExpressionType.YEARLY.getExpression(), stored(terminal).getExpression());
        // The same id before and after the edit shows that saving updates the schedule instead of
        // adding a new one.
        assertEquals(saved.getId(), stored(terminal).getId());

        scheduleGrid().select(scheduleRow(terminal));
        _click(_get(Button.class, spec -> spec.withId("removeScheduleBtn")));
        // Confirms the removal in the dialog through its "Да" button.
        _click(_get(Button.class, spec -> spec.withCaption("Да")));

        assertTrue(GridKt._findAll(scheduleGrid()).stream().noneMatch(schedule -> terminal.equals(schedule.getTerminalId())));
        // A single page of Integer.MAX_VALUE rows reads every stored schedule at once.
        assertTrue(context.getBean(IBonusImpactScheduleControllerApi.class).getSchedulesByPage(0, Integer.MAX_VALUE, null)
                .stream().noneMatch(schedule -> terminal.equals(schedule.getTerminalId())));
    }

    @Test
    public void ba3PlannerIsPausedAndResumedAndAccruesByHand() throws InterruptedException {
        String terminal = "BA3-" + unique();
        BonusAutoAccrueCampaign campaign = activeAccrualCampaign(terminal);
        IBonusImpactsPlannerControllerApi planner = context.getBean(IBonusImpactsPlannerControllerApi.class);
        openScheduleTab();

        Button run = _get(Button.class, spec -> spec.withId("runSchedulerBtn"));
        Schedule.WorkingState before = planner.getStatus(null);
        // The caption names the action the button will take: "Остановить" while the planner is
        // WORKING, otherwise "Запустить".
        assertEquals(before == Schedule.WorkingState.WORKING ? "Остановить" : "Запустить", run.getCaption());
        _click(run);
        assertNotEquals(before, planner.getStatus(null));
        assertEquals(before == Schedule.WorkingState.WORKING ? "Запустить" : "Остановить", run.getCaption());
        // The second click returns the planner to its starting state, so later tests find it as
        // they expect.
        _click(run);
        assertEquals(before, planner.getStatus(null));

        _click(_get(Button.class, spec -> spec.withId("runningScheduleInfoBtn")));
        // With nothing running, the info button only shows a notification.
        assertEquals("Сейчас нет запущенных автоначислений по расписанию", lastNotification());

        _click(_get(Button.class, spec -> spec.withId("manualExecuteBtn")));
        Window window = _get(Window.class, spec -> spec.withCaption("Автоначисление бонусов вручную"));
        _setValue(_get(window, TextField.class, spec -> spec.withId("terminalId")), terminal);
        // With MANUAL, the typed text becomes the action id; using the terminal id lets
        // history(terminal, campaign) find this run.
        _setValue(_get(window, ComboBox.class, spec -> spec.withId("actionId")), ActionIdType.MANUAL);
        _setValue(_get(window, TextField.class, spec -> spec.withId("actionIdTextField")), terminal);
        _click(_get(window, Button.class, spec -> spec.withId("runBtn")));

        assertEquals("Запущен расчет бонусов запущен", lastNotification());
        // Waits until the run has finished, so the history holds its accruals.
        awaitAccrual();
        assertTrue(history(terminal, campaign).stream()
                .anyMatch(impact -> "7770000000001".equals(impact.getCardNumber()) && impact.getAmount() == 150));
    }

    @Test
    public void ba4HistoryShowsTheScheduledAccruals() throws InterruptedException {
        String action = "BA4-" + unique();
        BonusAutoAccrueCampaign campaign = activeAccrualCampaign(action);
        // Starts an accrual directly through the planner API with this action id; true means the
        // run was started.
        assertTrue(context.getBean(IBonusImpactsPlannerControllerApi.class).executeImpact(action, "BA4", new String[0], null));
        awaitAccrual();
        openScheduleTab();

        _click(_get(Button.class, spec -> spec.withId("historyViewBtn")));
        Grid<AccountingScheduledImpact> table = _get(Grid.class, spec -> spec.withId("historyTable"));
        // Keeps only this operation's rows of this campaign, and from each keeps formatted columns
        // 1 to 5.
        List<List<String>> rows = GridKt._findAll(table).stream()
                .filter(impact -> action.equals(impact.getActionId()) && campaign.getId().equals(impact.getCampaignId()))
                .map(impact -> GridKt._getFormattedRow(table, impact).subList(1, 6))
                .collect(Collectors.toList());

        String newestCard = history(action, campaign).get(0).getCardNumber();
        // The first table row is compared with the first history entry, so the table must list
        // this operation's accruals in the same order as the API. The "1.50" is the sum set in
        // activeAccrualCampaign.
        assertEquals(List.of(action, newestCard, "1.50", action, campaign.getId()), rows.get(0));
    }

    @Test
    public void runningScheduleInfoNamesItsPeriod() {
        openScheduleTab();
        Schedule running = new Schedule();
        running.setExpression(CronExpressionType.WEEKLY.getExpression());
        running.setActionId(ActionIdType.DATE.getExpression());
        running.setCountEndPoints(4L);
        running.setCountProcessedEndPoints(1L);
        // The window bean is fed a schedule that is never saved, so the test reads only how the
        // window labels the cron expression.
        RunningScheduleInfoWindow info = context.getBean(RunningScheduleInfoWindow.class);
        info.setCurrentScheduleInfo(running);
        info.showWindow();

        assertEquals(CronExpressionType.WEEKLY.getTitle(), _get(Label.class, spec -> spec.withId("cronExpression")).getValue());
    }

    /**
     * Logs in as admin on every call, then selects the schedule tab by its panel id.
     */
    private void openScheduleTab() {
        loginAs("admin");
        openSection("BONUS_AUTO_ACCRUE");
        _get(TabSheet.class, spec -> spec.withId("mainTabSheet")).setSelectedTab(_get(Panel.class, spec -> spec.withId("scheduleTab")));
    }

    /** An active auto-accrual campaign of this name that accrues 1.50 bonuses. */
    private BonusAutoAccrueCampaign activeAccrualCampaign(String name) {
        DiscountRate rate = new DiscountRate();
        rate.setType(DiscountRate.RateType.SUM);
        // A SUM rate with expression "1.50"; the history row of ba4 shows this value.
        rate.setCalculateExpression("1.50");
        CampaignResultImpact impact = new CampaignResultImpact();
        impact.setRate(rate);
        BonusAutoAccrueCampaign campaign = new BonusAutoAccrueCampaign();
        campaign.setName(name);
        campaign.setState(CampaignState.ACTIVE);
        campaign.getResults().add(impact);
        // Saved before any UI step, and tracked at once so that cleanup removes it even when the
        // test fails.
        context.getBean(IBonusAutoAccrueCampaignMongoBaseApi.class).saveCampaign(campaign);
        campaigns.add(campaign);
        return campaign;
    }

    @SuppressWarnings("unchecked")
    private static Grid<Schedule> scheduleGrid() {
        return _get(Grid.class, spec -> spec.withId("gridBonusSchedule"));
    }

    private static Schedule scheduleRow(String terminal) {
        // Fails with a message naming the terminal when the grid has no such row.
        return GridKt._findAll(scheduleGrid()).stream().filter(schedule -> terminal.equals(schedule.getTerminalId()))
                .findFirst().orElseThrow(() -> new AssertionError("no schedule " + terminal + " in the table"));
    }

    private Schedule stored(String terminal) {
        // orElseThrow throws NoSuchElementException when nothing with this terminal is stored.
        return context.getBean(IBonusImpactScheduleControllerApi.class).getSchedulesByPage(0, Integer.MAX_VALUE, null)
                .stream().filter(schedule -> terminal.equals(schedule.getTerminalId())).findFirst().orElseThrow();
    }

    /** The stand-in's accrual history of this operation and campaign, newest first. */
    private List<AccountingScheduledImpact> history(String actionId, BonusAutoAccrueCampaign campaign) {
        // Filters on both the action id and the campaign id, since other tests' runs share the
        // same history.
        return context.getBean(IAccountScheduledImpactControllerApi.class).getByPage(0, Integer.MAX_VALUE, null).stream()
                .filter(impact -> actionId.equals(impact.getActionId()) && campaign.getId().equals(impact.getCampaignId()))
                .collect(Collectors.toList());
    }

    /** Waits until the planner stand-in has no running accrual. */
    private void awaitAccrual() throws InterruptedException {
        IBonusImpactsPlannerControllerApi planner = context.getBean(IBonusImpactsPlannerControllerApi.class);
        // Polls at most 100 times at 100 ms, about 10 seconds, while getCurrentSchedule reports a
        // running schedule.
        for (int i = 0; i < 100 && planner.getCurrentSchedule(null) != null; i++) {
            Thread.sleep(100);
        }
        // If the run is still going after the wait, the test fails here instead of reading partial
        // history.
        assertEquals(null, planner.getCurrentSchedule(null));
    }

    private static String unique() {
        // The first 8 characters of a random UUID, which is enough to tell test runs apart.
        return UUID.randomUUID().toString().substring(0, 8);
    }
}
