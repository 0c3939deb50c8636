/*
 * Session-scoped screen that lists bonus accrual schedules in a paged grid. It lets the user add,
 * edit, delete and refresh schedules, run accruals by hand, open the history and pause or resume
 * the scheduler. Clara binds the template's components into the @UiField fields and then calls
 * claraReadyPhase, which builds the columns, data provider and pagination and attaches every
 * listener. Grid selection is mirrored into currentObject, which drives the edit and delete
 * buttons and the properties panel. Each successful save, update or delete is followed by a
 * planner recreate, so the scheduler works from the stored schedules.
 */
package su.obvaza.viewstate.impl.bonusautoaccrue.schedule;

import com.vaadin.data.ValueProvider;
import com.vaadin.event.selection.SelectionListener;
import com.vaadin.ui.Button;
import com.vaadin.ui.Grid;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.components.grid.ItemClickListener;

import java.io.Serializable;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.vaadin.dialogs.ConfirmDialog;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.IBonusImpactScheduleControllerApi;
import su.obvaza.loyalty.api.IBonusImpactsPlannerControllerApi;
import su.obvaza.loyalty.api.models.LoyaltyUser;
import su.obvaza.loyalty.api.models.Schedule;
import su.obvaza.loyalty.boot.webapp.ClaraWireCallback;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.freemarker.FreemarkerException;
import su.obvaza.loyalty.functionalinterfaces.SaveEvent;
import su.obvaza.viewstate.impl.SessionService;
import su.obvaza.viewstate.impl.SlidePanelService;
import su.obvaza.viewstate.impl.dataProviders.LazyListDataProvider;
import su.obvaza.viewstate.impl.utils.pagination.Pagination;
import su.obvaza.viewstate.impl.utils.pagination.PaginationResource;

@Component
@Scope(value = "session", proxyMode = ScopedProxyMode.NO)
@ClaraWired(templates = "bonus-schedule/bonus-impact-schedule-table-view.xml")
public class BonusImpactScheduleTableView implements ClaraWireCallback {

    private static final Logger log = LoggerFactory.getLogger(BonusImpactScheduleTableView.class);
    private static final String ERROR_MESSAGE = "Ошибка при выполнении запроса:";
    private static final String CURRENT_SCHEDULE_NOT_FOUND = "Сейчас нет запущенных автоначислений по расписанию";
    private static final String CURRENT_SCHEDULE_ERROR_MESSAGE = "Не удалось получить информацию о текущем автоначислении бонусов";
    /**
     * Returned by the static getSlideLocation, so it is reachable without an instance of this
     * view.
     */
    private static final SlidePanelService.Location slideLocation = SlidePanelService.Location.BONUS_IMPACT_SCHEDULE_TABLE;

    /**
     * Taken from the session once in claraReadyPhase and used by save, update, status and
     * pause/resume calls. Delete, planner recreate and data loading read SessionService.getUser()
     * again on each call.
     */
    private LoyaltyUser user;
    /**
     * Schedule selected in the grid, or null when nothing is selected; the edit and delete buttons
     * and the properties panel act on it.
     */
    private Schedule currentObject;

    @UiField("mainBonusScheduleRoot")
    private VerticalLayout rootComponent;

    @UiField
    private Button addScheduleBtn;
    @UiField
    private Button editScheduleBtn;
    @UiField
    private Button removeScheduleBtn;
    @UiField
    private Button updateSchedulesBtn;
    @UiField
    private Grid<Schedule> gridBonusSchedule;
    @UiField
    private Button manualExecuteBtn;
    @UiField
    private Button historyViewBtn;
    @UiField
    private Button runSchedulerBtn;
    @UiField
    private Panel propertiesPanel;

    @UiField
    private HorizontalLayout pageControlLayout;

    @UiField
    private Button runningScheduleInfoBtn;

    @Autowired
    @Lazy
    private BonusImpactScheduleEditView bonusScheduleEditView;
    @Autowired
    @Lazy
    private IBonusImpactScheduleControllerApi bonusImpactScheduleApi;
    @Autowired
    @Lazy
    private IBonusImpactsPlannerControllerApi bonusImpactsPlannerApi;
    @Autowired
    @Lazy
    private BonusSchedulePropertiesView schedulePropertiesView;
    @Autowired
    @Lazy
    private BonusImpactRunManualWindow bonusImpactManualWindow;
    @Autowired
    private AccountingScheduledImpactsHistoryTable accountingScheduledImpactsHistoryTable;
    /**
     * Used only by the data provider to count and page schedules; actions on single schedules go
     * through bonusImpactScheduleApi.
     */
    @Autowired
    private IBonusImpactScheduleControllerApi api;

    @Autowired
    private SchedulesApiChecker apiChecker;

    @Autowired
    private BonusSchedulePlannerApiChecker bonusSchedulePlannerApiChecker;
    @Autowired
    private RunningScheduleInfoWindow infoWindow;


    private Pagination pagination;

    private LazyListDataProvider<Schedule> dataProvider;
    /**
     * Fixed page size; the pagination's items-per-page control is hidden, so the user cannot
     * change it.
     */
    private static final int LIMIT = 15;
    /**
     * Index from the pagination's last page-change event, read by the data provider on each fetch;
     * starts at 0.
     */
    private int page;

    @Override
    public void claraReadyPhase() {
        createColumns();
        createDataProvider();
        createPagination();
        user = SessionService.getUser();
        gridBonusSchedule.deselectAll();
        // Single selection lets the selection listener treat the first selected item as the only
        // one.
        gridBonusSchedule.setSelectionMode(Grid.SelectionMode.SINGLE);

        // Used by the add dialog. If save throws, the error is shown and both the refresh and the
        // planner recreate are skipped, so the planner is only rebuilt after a stored change.
        SaveEvent<Schedule> savingEvent = (savedObject) -> {
            try {
                bonusImpactScheduleApi.save(savedObject, user);
                dataProvider.refreshAll();
                bonusImpactsPlannerApi.recreate(SessionService.getUser());
            } catch (Exception e){
                Notification.show(ERROR_MESSAGE + e.getMessage(), Notification.Type.ERROR_MESSAGE);
            }
        };

        // Shared by the edit button and grid double-click; updates by the edited object's own id.
        SaveEvent<Schedule> editEvent = (editedObject) -> {
            try {
                bonusImpactScheduleApi.update(editedObject.getId(), editedObject, user);
                dataProvider.refreshAll();
                bonusImpactsPlannerApi.recreate(SessionService.getUser());
            } catch (Exception e){
                Notification.show(ERROR_MESSAGE + e.getMessage(), Notification.Type.ERROR_MESSAGE);
            }
        };

        addScheduleBtn.addClickListener((Button.ClickListener & Serializable) click -> {
            bonusScheduleEditView.openToAdd(savingEvent);
        });

        editScheduleBtn.addClickListener((Button.ClickListener & Serializable) click -> {
            // Opens the editor on currentObject, the row last reported by the selection listener.
            bonusScheduleEditView.openToEdit(currentObject, editEvent);
        });

        removeScheduleBtn.addClickListener((Button.ClickListener & Serializable) click -> ConfirmDialog.show(UI.getCurrent(),
                "Подтверждение удаления",
                "Удалить расписание?",
                "Да",
                "Нет",
                (ConfirmDialog.Listener & Serializable) confirmEvent -> {
                    // Cancel does nothing. On confirm, the refresh and deselect in finally run
                    // even if delete or recreate failed; deselecting fires the selection listener,
                    // which clears currentObject, disables edit and delete and re-renders the
                    // properties.
                    if (confirmEvent.isConfirmed()) {
                        try {
                            bonusImpactScheduleApi.delete(currentObject.getId(), SessionService.getUser());
                            bonusImpactsPlannerApi.recreate(SessionService.getUser());
                        } catch (Exception e) {
                            Notification.show(ERROR_MESSAGE + e.getMessage(), Notification.Type.ERROR_MESSAGE);
                        } finally {
                            dataProvider.refreshAll();
                            gridBonusSchedule.deselectAll();
                        }
                    }
                }));

        updateSchedulesBtn.addClickListener((Button.ClickListener & Serializable) click -> {
            dataProvider.refreshAll();
        });

        manualExecuteBtn.addClickListener((Button.ClickListener & Serializable) click -> {
            bonusImpactManualWindow.showWindow();
        });

        gridBonusSchedule.addSelectionListener((SelectionListener<Schedule> & Serializable) selectionEvent -> {
            // getFirstSelectedItem is empty after a deselect, so currentObject becomes null and
            // both buttons are disabled.
            currentObject = selectionEvent.getFirstSelectedItem().orElse(null);

            editScheduleBtn.setEnabled(currentObject != null);
            removeScheduleBtn.setEnabled(currentObject != null);

            renderProperties();
        });

        gridBonusSchedule.addItemClickListener((ItemClickListener<Schedule> & Serializable) click -> {
            // Double-click edits the clicked item directly, which need not be currentObject.
            if (click.getMouseEventDetails().isDoubleClick()) {
                bonusScheduleEditView.openToEdit(click.getItem(), editEvent);
            }
        });

        historyViewBtn.addClickListener((Button.ClickListener & Serializable) click -> accountingScheduledImpactsHistoryTable.open());

        runSchedulerBtn.addClickListener(new RunButtonClickListener());

        propertiesPanel.setContent(schedulePropertiesView.getRootLayout());

        // Renders the panel once before any selection event, using currentObject as it stands
        // (null on first load).
        renderProperties();

    }

    /**
     * Resets the screen to the first page. Only if the API check passes does it set the run button
     * from the planner's current state; otherwise the button keeps its previous look.
     */
    public void initWorkingStateLayout(){
        pagination.setCurrentPage(0);
        if (!apiChecker.isApiAccessible(true))
            return;

        setStyleRunSchedulerBtn(bonusImpactsPlannerApi.getStatus(user));
    }

    /**
     * Only the terminal column gets a sort property; the other three are computed per row from the
     * schedule's cron expression and action id. The running-schedule info button is also wired
     * here.
     */
    private void createColumns() {
        gridBonusSchedule.addColumn((ValueProvider<Schedule, Object> & Serializable) item -> item.getTerminalId())
                .setCaption("Терминал")
                .setId("terminalId")
                .setSortProperty("terminalId");
        gridBonusSchedule.addColumn((ValueProvider<Schedule, Object> & Serializable) item -> CronExpressionType.getByExpression(item.getExpression()).getTitle())
                .setCaption("Периодичность начислений")
                .setId("cronExpression");
        gridBonusSchedule.addColumn((ValueProvider<Schedule, Object> & Serializable) item -> ActionIdType.getByExpression(item.getActionId()).getTitle())
                .setCaption("Выражение для ID операции")
                .setId("actionId");
        gridBonusSchedule.addColumn((ValueProvider<Schedule, Object> & Serializable) item -> CronNextExecutionTimeUtil.getNextExecutionTime(item.getExpression()))
                .setCaption("Следующее выполнение")
                .setId("nextExecutionTime");

        runningScheduleInfoBtn.addClickListener((Button.ClickListener & Serializable) event -> {
            try {
                // The checker throws when the planner status is UNKNOWN, so an unreachable planner
                // and any failure while fetching land in the same error notification. A null
                // current schedule means nothing is running now.
                bonusSchedulePlannerApiChecker.checkApi(user);
                Schedule currentSchedule = bonusImpactsPlannerApi.getCurrentSchedule(user);
                if (currentSchedule != null) {
                    infoWindow.setCurrentScheduleInfo(currentSchedule);
                    infoWindow.showWindow();
                } else {
                    Notification.show(CURRENT_SCHEDULE_NOT_FOUND, Notification.Type.HUMANIZED_MESSAGE);
                }
            } catch (Exception e) {
                Notification.show(CURRENT_SCHEDULE_ERROR_MESSAGE, Notification.Type.ERROR_MESSAGE);
            }
        });
    }

    private void createPagination() {
        // Pager starts at page 1 with LIMIT items per page. A page change stores the new index and
        // refreshes the grid, which reloads through the data provider.
        PaginationResource paginationResource = PaginationResource.newBuilder()
                .setPage(1)
                .setLimit(LIMIT)
                .build();

        pagination = new Pagination(paginationResource, true);
        pagination.setItemsPerPageVisible(false);
        pageControlLayout.addComponent(pagination);

        pagination.addPageChangeListener(event -> {
            page = event.pageIndex();
            dataProvider.refreshAll();
        });
    }

    private void createDataProvider() {
        // Each load first asks for the total count and pushes it to the pager, then fetches the
        // page at index page. Any failure is logged at debug level and the grid shows no rows; if
        // the count call itself failed, the pager keeps its previous total.
        dataProvider = new LazyListDataProvider<>(() -> {
            try {
                int count = api.getCount(SessionService.getUser()).intValue();
                pagination.setTotalCount(count);
                return api.getSchedulesByPage(page, LIMIT, SessionService.getUser());
            } catch (Exception e) {
                log.debug(e.getMessage());
                return Collections.emptyList();
            }
        });

        gridBonusSchedule.setDataProvider(dataProvider);

    }

    /**
     * Maps a planner state to the run button's icon, caption and tooltip: TERMINATED offers to
     * start, WORKING offers to stop. Any other state, including UNKNOWN, shows a warning with a
     * caption asking to check.
     */
    private void setStyleRunSchedulerBtn(Schedule.WorkingState status){
        switch (status){
            case TERMINATED:
                runSchedulerBtn.setStyleName("fail-icon");
                runSchedulerBtn.setCaption("Запустить");
                runSchedulerBtn.setDescription("Начисление по расписанию остановлено");
                break;
            case WORKING:
                runSchedulerBtn.setStyleName("success-icon");
                runSchedulerBtn.setCaption("Остановить");
                runSchedulerBtn.setDescription("Начисление по расписанию запущено");
                break;
            default:
                runSchedulerBtn.setStyleName("warning-icon");
                runSchedulerBtn.setCaption("Проверить");
                runSchedulerBtn.setDescription("Состояние неизвестно");
                break;
        }
    }

    /**
     * A template error is logged, and the label keeps its previous text because render sets it
     * only after processing succeeds.
     */
    private void renderProperties(){
        try {
            schedulePropertiesView.setSchedule(currentObject);
            schedulePropertiesView.render();
        } catch (FreemarkerException e) {
            log.error("Unable to render schedule template. Seems like template syntax error. {0}", e);
        }
    }

    public static SlidePanelService.Location getSlideLocation() {
        return slideLocation;
    }

    public VerticalLayout getRootComponent() {
        return rootComponent;
    }

    /** Toggles the scheduler between working and terminated states. */
    private class RunButtonClickListener implements Button.ClickListener {
        @Override
        public void buttonClick(Button.ClickEvent event) {
            // Reads the live status instead of trusting the button caption. Example: status
            // WORKING and pause returns true gives TERMINATED, so the caption offers to start;
            // pause returning false gives UNKNOWN. A status other than WORKING or TERMINATED shows
            // UNKNOWN without calling pause or resume.
            Schedule.WorkingState status = bonusImpactsPlannerApi.getStatus(user);
            if (status == Schedule.WorkingState.WORKING){
                setStyleRunSchedulerBtn(bonusImpactsPlannerApi.pause(user) ?
                        Schedule.WorkingState.TERMINATED
                        : Schedule.WorkingState.UNKNOWN);
            } else if (status == Schedule.WorkingState.TERMINATED){
                setStyleRunSchedulerBtn(bonusImpactsPlannerApi.resume(user) ?
                        Schedule.WorkingState.WORKING
                        : Schedule.WorkingState.UNKNOWN);
            } else {
                setStyleRunSchedulerBtn(Schedule.WorkingState.UNKNOWN);
            }
        }
    }
}
