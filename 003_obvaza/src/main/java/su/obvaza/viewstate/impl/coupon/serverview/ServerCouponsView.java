/*
 * Backs a session-scoped Vaadin screen that lists coupons from the coupon server in a filterable
 * grid. It also shows the selected coupon's details, rendered from a Freemarker template. Clara
 * injects the layout components, then claraReadyPhase builds the columns, header filter widgets,
 * buttons and listeners; activateViewState later puts the root layout into the target container
 * and reloads the data. Header filters write into one shared map that both drives the grid's data
 * provider and scopes the bulk deletion, which runs as a pausable, stoppable long operation on its
 * own ForkJoinPool. Selecting a row renders its details and shows only the state buttons allowed
 * for its status; those buttons call the coupon API and reselect the reloaded coupon.
 */
package su.obvaza.viewstate.impl.coupon.serverview;

import com.vaadin.data.HasValue;
import com.vaadin.data.ValueProvider;
import com.vaadin.data.provider.ConfigurableFilterDataProvider;
import com.vaadin.data.provider.ListDataProvider;
import com.vaadin.data.provider.Query;
import com.vaadin.server.Sizeable;
import com.vaadin.server.VaadinSession;
import com.vaadin.ui.Button;
import com.vaadin.ui.Grid;
import com.vaadin.ui.Grid.Column;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.HorizontalSplitPanel;
import com.vaadin.ui.ItemCaptionGenerator;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.SingleComponentContainer;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.components.grid.HeaderRow;

import java.io.Serializable;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ForkJoinTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;
import org.vaadin.teemu.clara.binder.annotation.Permission;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.ICouponDataApi;
import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.coupons.Coupon;
import su.obvaza.loyalty.api.models.coupons.Coupon.CouponStatus;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.freemarker.FreemarkerException;
import su.obvaza.loyalty.freemarker.IFreemarkerService;
import su.obvaza.loyalty.vaadin.ui.components.grid.filter.GridComboBoxFilter;
import su.obvaza.loyalty.vaadin.ui.components.grid.filter.GridDateFilter;
import su.obvaza.loyalty.vaadin.ui.components.grid.filter.GridFilter;
import su.obvaza.loyalty.vaadin.ui.components.grid.filter.GridTextFilter;
import su.obvaza.loyalty.vaadin.ui.components.grid.filter.model.BaseFilter;
import su.obvaza.loyalty.vaadin.ui.components.grid.filter.model.CouponStatusFilter;
import su.obvaza.viewstate.IServerCouponsView;
import su.obvaza.viewstate.impl.ConfirmDialog;
import su.obvaza.viewstate.impl.SlidePanelService;
import su.obvaza.viewstate.impl.SlidePanelService.Location;
import su.obvaza.viewstate.impl.coupon.CouponService;
import su.obvaza.viewstate.impl.longresuest.ExecutionLongRunnable;
import su.obvaza.viewstate.impl.longresuest.LongOperation;
import su.obvaza.viewstate.impl.longresuest.LongRequestService;

/**
 * Spring session scope gives each user session its own instance, so the filter map, button lists
 * and selection handled here are not shared between users.
 */
@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
@ClaraWired(templates = "server-coupons-form.xml")
public class ServerCouponsView implements IServerCouponsView {
  private static final Logger                                            log                      =
      LoggerFactory.getLogger(ServerCouponsView.class);
  private static final DateTimeFormatter                                 DATE_TIME_FORMATTER      =
      DateTimeFormatter.ofPattern("yyyy-MM-dd' 'HH:mm:ss");
  private static final DateTimeFormatter                                 DATE_FORMATTER           =
      DateTimeFormatter.ofPattern("yyyy-MM-dd");
  /**
   * HTML markup shown in infoLbl when renderViewCoupon receives no coupon; INFO_COUPON_LBL below
   * replaces it once a coupon is shown.
   */
  private static final String                                            NO_SELECT_COUPON_LBL     = "<div style=\"padding-left: 10px; color: #203435; font-size: 15pt; font-weight: bold;\">Не выбран купон для отображения</div>";
  private static final String                                            INFO_COUPON_LBL          = "<div style=\"color: #203435; font-size: 15pt; font-weight: bold;\">Информация о купоне</div>";

  private SlidePanelService.Location                                     currentLocation             = Location.COUPON_SERVER;
  /**
   * Container set by setTargetComponent; activateViewState dereferences it, so it must be set
   * before the view is activated.
   */
  private SingleComponentContainer                                       target;
  /**
   * Optional callback; the cancel button calls close on it only when it is non-null.
   */
  private ServerCouponsViewCallback                                      compositeCampaignCallback;
  private ConfigurableFilterDataProvider                                 configurableCouponFilterDataProvider;
  /**
   * Column filters keyed by the identificator each filter widget was created with, such as
   * "number" or "state". The same map instance is handed to the grid's filter provider and used to
   * build every deletion query, so deletion targets exactly what the grid is filtered to.
   */
  private final Map                                     <String, BaseFilter> filters;
  /**
   * Maps each grid column to its header filter widget; filled once in claraReadyPhase.
   */
  private Map<Column, GridFilter>                                        mapFilters;
  /**
   * Allowed manual transitions: a coupon's current status maps to the statuses it may move to, and
   * a status with no entry cannot be changed through the state buttons.
   */
  private final static Map<CouponStatus, List<CouponStatus>>             statusChanged            =
      new EnumMap<>(CouponStatus.class);
  /**
   * For each current status, the state buttons renderViewCoupon makes visible. It is built in
   * claraReadyPhase to match statusChanged, so ACTIVE shows the button that moves to PAID and PAID
   * shows the one that moves to ACTIVE.
   */
  private final Map<CouponStatus, List<Button>>                          btnsState                =
      new EnumMap<>(CouponStatus.class);
  /**
   * Every state button, so renderViewCoupon can hide all of them before showing the ones for the
   * selected status.
   */
  private final List<Button>                                             listBtnState             = new ArrayList<>();


  // BEGIN CLARA INJECTIONS

  @UiField("ServerCouponsForm")
  private VerticalLayout                                                 rootPanel;
  @UiField("cancelServerCouponsBtn")
  private Button                                                         cancelBtn;
  @UiField("couponsTable")
  private Grid<Coupon>                                                   couponsTable;
  @UiField("properties")
  private Label                                                          properties;
  @UiField("ServerCouponsMain")
  private HorizontalSplitPanel                                           serverCouponsMain;
  @UiField
  private Button                                                         multiCreateBtn;
  @Permission
  @UiField("removeCouponsBtn")
  private Button                                                         removeCouponsBtn;
  @UiField
  private HorizontalLayout                                               stateBtnLayout;
  @UiField
  private Label                                                          infoLbl;

  /**
   * Display captions for coupon statuses, looked up through valueOf(CouponStatus.name()); a
   * CouponStatus constant with no same-named constant here would make valueOf throw
   * IllegalArgumentException.
   */
  private enum RusCouponStatus {
    ACTIVE {
      @Override
      public String toString() {
        return "Активен";
      }
    },
    RESERVED {
      @Override
      public String toString() {
        return "Зарезервирован";
      }
    },
    PAID {
      @Override
      public String toString() {
        return "Погашен";
      }
    }
  }

  // END CLARA INJECTIONS

  private final SlidePanelService                                        slidePanelService;

  private final IFreemarkerService                                       freemarkerService;
  private final ICouponDataApi                                           couponDataApi;
  private final CouponDataProvider                                       couponDataProvider;
  private final MultiCouponCreatorController                             multiCouponCreatorController;
  private final CouponService                                            couponService;
  /**
   * Field-injected rather than constructor-injected, so it is available only after Spring finishes
   * wiring the bean; it is used only when a deletion starts.
   */
  @Autowired
  private LongRequestService                                             longRequestService;

  static {
    statusChanged.put(CouponStatus.ACTIVE, Arrays.asList(CouponStatus.PAID));
    statusChanged.put(CouponStatus.PAID, Arrays.asList(CouponStatus.ACTIVE));
  }

  @Autowired
  public ServerCouponsView(CouponDataProvider couponDataProvider, @Lazy SlidePanelService slidePanelService,
      IFreemarkerService freemarkerService, ICouponDataApi couponDataApi,
      MultiCouponCreatorController multiCouponCreatorController, @Lazy CouponService couponService) {
    this.couponDataProvider = couponDataProvider;
    this.slidePanelService = slidePanelService;
    this.freemarkerService = freemarkerService;
    this.couponDataApi = couponDataApi;
    this.multiCouponCreatorController = multiCouponCreatorController;
    this.couponService = couponService;
    this.filters = new HashMap<>();
  }

  @Override
  public void setTargetComponent(SingleComponentContainer component) {
    target = component;
  }

  @Override
  public SingleComponentContainer getTargetComponent() {
    return target;
  }

  @Override
  public SlidePanelService.Location getServerCouponsViewLocation() {
    return Location.COUPON_SERVER;
  }

  /**
   * Requires setTargetComponent and the Clara injection to have run. It shows the root layout,
   * resets the split to 60 percent for the grid, reloads the data and puts the detail pane back
   * into its no-selection state.
   */
  @Override
  public void activateViewState() {
    target.setContent(rootPanel);
    serverCouponsMain.setSplitPosition(60, Sizeable.Unit.PERCENTAGE);
    couponDataProvider.refreshAll();
    renderViewCoupon(null);
  }

  @Override
  public void claraReadyPhase() {
    // Selection changes render details only while couponService reports coupon mode; otherwise the
    // detail pane keeps its previous content.
    couponsTable.asSingleSelect().addValueChangeListener((HasValue.ValueChangeListener<Coupon> & Serializable) event -> {
      if (!couponService.isCouponMode())
        return;

      renderViewCoupon(event.getValue());
    });
    Grid.Column<Coupon, String> numberColumn = couponsTable.addColumn((ValueProvider<Coupon, String> & Serializable) coupon -> coupon.getNumber());
    numberColumn.setCaption("Номер").setHidable(false);
    // Coupons with no state show a fixed placeholder caption, so the column never calls name() on
    // a null state.
    Grid.Column<Coupon, String> stateColumn = couponsTable.addColumn((ValueProvider<Coupon, String> & Serializable) coupon -> {
      if (coupon.getState() == null) {
        return "Не указано";
      }
      return RusCouponStatus.valueOf(coupon.getState().name()).toString();
    });
    stateColumn.setCaption("Статус купона").setHidable(false);
    Grid.Column<Coupon, String> maskColumn = couponsTable.addColumn((ValueProvider<Coupon, String> & Serializable) coupon -> coupon.getMask());
    maskColumn.setCaption("Маска");
    // The campaign id column starts hidden but the user can show it; its header filter is created
    // either way.
    Grid.Column<Coupon, String> campaignIdColumn = couponsTable
        .addColumn((ValueProvider<Coupon, String> & Serializable) coupon -> coupon.getCampaignId());
    campaignIdColumn.setCaption("ИД акции").setHidden(true).setHidable(true);
    Grid.Column<Coupon, String> dateBegColumn = couponsTable.addColumn((ValueProvider<Coupon, String> & Serializable) coupon -> coupon.getDateBeg() == null
        ? "Не указано"
        : coupon.getDateBeg().format(DATE_FORMATTER));
    dateBegColumn.setCaption("Начало действия").setHidden(false).setHidable(true);
    Grid.Column<Coupon, String> dateEndColumn = couponsTable.addColumn((ValueProvider<Coupon, String> & Serializable) coupon -> coupon.getDateEnd() == null
        ? "Не указано"
        : coupon.getDateEnd().format(DATE_FORMATTER));
    dateEndColumn.setCaption("Окончание действия").setHidden(false).setHidable(true);
    // The usage date uses the date-and-time pattern, while the begin and end dates use the
    // date-only pattern.
    Grid.Column<Coupon, String> dateUsedColumn = couponsTable.addColumn((ValueProvider<Coupon, String> & Serializable) coupon -> coupon.getDateUsed() == null
        ? "Не использован"
        : coupon.getDateUsed().format(DATE_TIME_FORMATTER));
    dateUsedColumn.setCaption("Дата использования").setHidden(true).setHidable(true);

    // The grid gets this configurable wrapper rather than couponDataProvider itself, so the
    // setFilter calls below reach the grid, while refreshAll on couponDataProvider still reloads
    // it.
    configurableCouponFilterDataProvider = couponDataProvider.withConfigurableFilter();
    // Both callbacks change the shared filters map and then pass it to setFilter again, so the
    // grid query always carries the full current set of column filters. Clearing a filter removes
    // its key rather than storing an empty value.
    GridFilter.FilterChangeListener filterChangeListener = new GridFilter.FilterChangeListener() {
      @Override
      public void filterClear(String identificator) {
        filters.remove(identificator);
        configurableCouponFilterDataProvider.setFilter(filters);
      }

      @Override
      public void filterChange(GridFilter gridFilter, String identificator, BaseFilter baseFilter) {
        filters.put(identificator, baseFilter);
        configurableCouponFilterDataProvider.setFilter(filters);
      }
    };
    mapFilters = new HashMap<>();
    GridTextFilter filterNumberCoupon = new GridTextFilter("number", filterChangeListener);
    mapFilters.put(numberColumn, filterNumberCoupon);
    GridTextFilter filterMaskCoupon = new GridTextFilter("mask", filterChangeListener);
    mapFilters.put(maskColumn, filterMaskCoupon);
    GridTextFilter filterCampaignIdCoupon = new GridTextFilter("campaignId", filterChangeListener);
    mapFilters.put(campaignIdColumn, filterCampaignIdCoupon);
    GridDateFilter filterDateBeginCampaign = new GridDateFilter("dateBeg", filterChangeListener);
    mapFilters.put(dateBegColumn, filterDateBeginCampaign);
    GridDateFilter filterDateEndCampaign = new GridDateFilter("dateEnd", filterChangeListener);
    mapFilters.put(dateEndColumn, filterDateEndCampaign);
    // The status filter offers every CouponStatus constant, captioned through RusCouponStatus, so
    // each constant needs a same-named caption or rendering the combo box items fails.
    ListDataProvider couponStatusListDataProvider = new ListDataProvider(Arrays.asList(CouponStatus.values()));
    ItemCaptionGenerator captionGenerator = (ItemCaptionGenerator<CouponStatus> & Serializable) couponStatus -> RusCouponStatus
        .valueOf(couponStatus.name()).toString();
    GridComboBoxFilter<CouponStatus> filterCouponStatus = new GridComboBoxFilter("state", filterChangeListener, couponStatusListDataProvider,
        CouponStatusFilter.class, captionGenerator);

    couponsTable.setDataProvider(configurableCouponFilterDataProvider);
    mapFilters.put(stateColumn, filterCouponStatus);
    // One extra header row holds the filter widgets, each in the cell of the column it filters.
    HeaderRow filterRow = couponsTable.appendHeaderRow();
    filterRow.getCell(numberColumn).setComponent(filterNumberCoupon);
    filterRow.getCell(stateColumn).setComponent(filterCouponStatus);
    filterRow.getCell(maskColumn).setComponent(filterMaskCoupon);
    filterRow.getCell(campaignIdColumn).setComponent(filterCampaignIdCoupon);
    filterRow.getCell(dateBegColumn).setComponent(filterDateBeginCampaign);
    filterRow.getCell(dateEndColumn).setComponent(filterDateEndCampaign);
    // Cancel clears the selection, collapses this view's slide panel and notifies the callback if
    // one is set.
    cancelBtn.addClickListener((Button.ClickListener & Serializable) event -> {
      couponsTable.deselectAll();
      slidePanelService.setExpanded(Location.COUPON_SERVER, false);
      if (compositeCampaignCallback != null)
        compositeCampaignCallback.close();
    });
    // Opens the multi-create panel; the accept and reject handlers both collapse the panel and
    // reload the grid, so the list reflects any coupons created whichever way the dialog ends.
    multiCreateBtn.addClickListener((Button.ClickListener & Serializable) event -> {
      if (!couponService.isCouponMode())
        return;

      Panel pan = slidePanelService.getTargetPanel(Location.MULTI_CREATE_COUPON);
      pan.setContent(multiCouponCreatorController.getMultiCouponCreatorRoot());
      multiCouponCreatorController.open(new MultiCouponCreatorController.CloseEventHandler() {
        @Override
        public void accept() {
          slidePanelService.setExpanded(Location.MULTI_CREATE_COUPON, false);
          couponDataProvider.refreshAll();
        }

        @Override
        public void reject() {
          slidePanelService.setExpanded(Location.MULTI_CREATE_COUPON, false);
          couponDataProvider.refreshAll();
        }
      });
      slidePanelService.setExpanded(Location.MULTI_CREATE_COUPON, true);
    });

    // Guards run in order: an empty filtered list stops first, then a missing filter, so deletion
    // never runs with no filter at all. If the filtered set holds active coupons the user must
    // confirm, and confirming passes isForce true; otherwise deletion starts at once with isForce
    // false.
    removeCouponsBtn.addClickListener((Button.ClickListener & Serializable) event -> {
      if (!couponService.isCouponMode())
        return;

      if (couponDataProvider.getCount(new Query(filters)) == 0) {
        Notification.show("Список пустой", Notification.Type.WARNING_MESSAGE);
        return;
      }

      if (filters.isEmpty()) {
        Notification.show("Фильтр не настроен", Notification.Type.WARNING_MESSAGE);
        return;
      }

      if (couponDataProvider.isHasActiveCoupons(new Query(filters))) {
        ConfirmDialog removeDialog = new ConfirmDialog((Button.ClickListener & Serializable) event1 -> removeCoupinsOk(true),
            "Удаление купонов", "В списке присутствуют купоны в статусе \"Активный\". Продолжить операцию удаления?");
        removeDialog.showWidow();
      } else
        removeCoupinsOk(false);
    });

    Button activateCoupon = new Button("Активировать купон");
    activateCoupon.addClickListener((Button.ClickListener & Serializable) event -> changeStateCoupon(CouponStatus.ACTIVE));
    activateCoupon.addStyleName("small");
    activateCoupon.addStyleName("btn-highlight-white");
    Button deactivateCoupon = new Button("Погасить купон");
    deactivateCoupon.addClickListener((Button.ClickListener & Serializable) event -> changeStateCoupon(CouponStatus.PAID));
    deactivateCoupon.addStyleName("small");
    deactivateCoupon.addStyleName("btn-highlight-black");

    btnsState.put(CouponStatus.ACTIVE, Arrays.asList(deactivateCoupon));
    btnsState.put(CouponStatus.PAID, Arrays.asList(activateCoupon));

    listBtnState.add(activateCoupon);
    listBtnState.add(deactivateCoupon);

    stateBtnLayout.addComponent(activateCoupon);
    stateBtnLayout.addComponent(deactivateCoupon);
  }

  /**
   * Deletes every coupon matching the current filters as a long operation; LongRequestService
   * drives the runnable built here, calling execute and possibly pause, resume and stopRunnable.
   */
  private void removeCoupinsOk(boolean isForce) {
    // A fresh pool per deletion, so stopRunnable shuts down only this run and the loop can use
    // isShutdown as its stop signal.
    ForkJoinPool forkJoinPool = new ForkJoinPool();
    // Shared between pause/resume and the worker loop, which run on different threads, hence
    // atomic.
    final AtomicBoolean needWait = new AtomicBoolean(false);
    AtomicReference<ForkJoinTask> forkJoinTask = new AtomicReference<>();
    ExecutionLongRunnable longRunnable = new ExecutionLongRunnable() {
      @Override
      public void execute(final UI currentUI, LongOperation longOperation) {
        // The pool thread has no current Vaadin session, so the task installs the UI's session for
        // the data-provider calls and restores whatever was current before in finally.
        forkJoinTask.set(forkJoinPool.submit(() -> {
          VaadinSession capturedSession = VaadinSession.getCurrent();
          try {
            VaadinSession.setCurrent(currentUI.getSession());
            boolean couponsIsExist = true;
            int countOfCoupons = couponDataProvider.getCountCouponsByFilter(new Query(filters));

            // Deletes in rounds until nothing matches or a round removes nothing. For example, 500
            // matching coupons drop to 200, so the loop continues; if the next round still leaves
            // 200, the counts are equal and the loop ends instead of retrying forever.
            while (couponsIsExist) {
              // While paused, the worker checks once a second; a shutdown also ends the wait, so a
              // paused run can still be stopped.
              while (needWait.get() && !forkJoinPool.isShutdown()) {
                try {
                  TimeUnit.SECONDS.sleep(1);
                } catch (InterruptedException e1) {
                  log.warn("", e1);
                  Thread.currentThread().interrupt();
                }
              }
              if (forkJoinPool.isShutdown())
                break;
              couponDataProvider.removeCoupons(new Query(filters), isForce);
              int countOfCouponsAfterRemove = couponDataProvider.getCountCouponsByFilter(new Query(filters));
              couponsIsExist = countOfCouponsAfterRemove > 0 && countOfCoupons != countOfCouponsAfterRemove;
              countOfCoupons = countOfCouponsAfterRemove;
              // A stop that arrives during a round ends the loop after that round instead of
              // starting another.
              if (forkJoinPool.isShutdown())
                couponsIsExist = false;
            }
          } finally {
            VaadinSession.setCurrent(capturedSession);
          }
        }));
        // execute blocks here until the worker ends, so refreshAll below runs after deletion
        // finishes, whether it completed, was stopped or failed.
        try {
          forkJoinTask.get()
                      .get();
        } catch (InterruptedException ex) {
          log.error("", ex);
          Thread.currentThread().interrupt();
        } catch (ExecutionException ex) {
          log.error("", ex);
        }
        couponDataProvider.refreshAll();
      }

      @Override
      public void stopRunnable() {
        log.debug("Shutdown forkPoolTask");
        // shutdown does not interrupt the running task; the worker sees isShutdown between rounds
        // and exits.
        forkJoinPool.shutdown();
      }

      @Override
      public void pause() {
        needWait.set(true);
      }

      @Override
      public void resume() {
        needWait.set(false);
      }
    };
    longRequestService.run(UI.getCurrent(), "Удаление купонов", longRunnable, true);
  }

  /**
   * Changes the selected coupon's status through the coupon API, then reloads the coupon by number
   * and reselects it. Nothing happens when the current status has no entry in statusChanged, and a
   * target status that is not allowed only shows a notification.
   */
  private void changeStateCoupon(CouponStatus newState) {
    Coupon coupon = couponsTable.asSingleSelect()
                                .getValue();
    if (ObjectUtils.isEmpty(coupon)) {
      Notification.show("Купон не выбран", Notification.Type.WARNING_MESSAGE);
      return;
    }
    CouponStatus currentState = coupon.getState();
    // The else below belongs to the inner if, so the API call is made only for an allowed
    // transition.
    if (statusChanged.get(currentState) != null)
      if (!statusChanged.get(currentState)
                        .contains(newState))
        Notification.show(
            "Нельзя перевести купон из статуса: " + RusCouponStatus.valueOf(currentState.name()) + " в статус: "
                + RusCouponStatus.valueOf(newState.name()));
      else {
        // A failed status change is only logged at debug level; the coupon is still reloaded, so
        // the grid shows whatever state the server holds.
        try {
          switch (newState) {
            case ACTIVE:
              couponDataApi.activateCoupon(coupon.getNumber());
              break;
            case PAID:
              couponDataApi.deactivateCoupon(coupon.getNumber());
              break;
            default:
              log.warn("Coupon state has next state {}, {}", CouponStatus.ACTIVE, CouponStatus.PAID);
          }
        } catch (ServiceLoyaltyException e) {
          log.debug("Error change state coupon", e);
        }
        Coupon newCoupon = null;
        try {
          newCoupon = couponDataApi.getCouponByNumber(coupon.getNumber());
        } catch (ServiceLoyaltyException e) {
          log.debug("", e);
        }

        // The grid is refreshed and the coupon reselected only when the reload returned a coupon.
        if (!ObjectUtils.isEmpty(newCoupon)) {
          couponDataProvider.refreshAll();
          couponsTable.select(newCoupon);
          couponsTable.scrollToEnd();
        }
      }
  }

  @Override
  public void setServerCouponsViewCallback(ServerCouponsViewCallback callback) {
    this.compositeCampaignCallback = callback;
  }

  /**
   * Renders the detail pane for the given coupon, or the placeholder when it is null.
   */
  public void renderViewCoupon(Coupon coupon) {
    Map<String, Object> ctx = new HashMap<>();
    String props = null;
    // All state buttons are hidden first, so a null coupon, a lost server connection or a status
    // with no entry leaves none visible.
    listBtnState.forEach(button -> button.setVisible(false));
    if (coupon == null) {
      infoLbl.setValue(NO_SELECT_COUPON_LBL);
      properties.setValue(null);
      return;
    } else {
      infoLbl.setValue(INFO_COUPON_LBL);
    }
    // When the coupon server is unreachable the header has already switched to the info caption,
    // but no buttons or properties are shown, only an error notification.
    if (!couponDataApi.isAccessServer()) {
      Notification.show("Нет связи с сервером купонов", Notification.Type.ERROR_MESSAGE);
      return;
    }
    // Shows only the buttons for this status; a status with no entry in btnsState, including a
    // null state, shows none.
    if (!CollectionUtils.isEmpty(btnsState.get(coupon.getState())))
      btnsState.get(coupon.getState())
               .forEach(button -> button.setVisible(true));

    try {
      ctx.put("coupon", coupon);
      // The template receives the coupon and its status caption under these keys; a null state
      // gets a fixed fallback caption.
      ctx.put("statusCoupon",
          coupon.getState() == null ? "Неизвестно" : RusCouponStatus.valueOf(coupon.getState().name()).toString());
      props = freemarkerService.processTemplate(ctx, "coupon-properties-template.ftl");
    } catch (FreemarkerException ex) {
      // On a template failure the method returns after logging, so the properties label keeps its
      // earlier value.
      log.warn("", ex);
      return;
    }

    properties.setWidth("100%");
    properties.setValue(props);
  }

  /**
   * Lets the owner of this view react when the user cancels it.
   */
  public interface ServerCouponsViewCallback extends Serializable {
    void close();
  }

} // ServerCouponsView
