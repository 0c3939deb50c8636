/*
 * Shows the details of one loyalty campaign in a panel and, for active discount campaigns, loads
 * their statistics in the background. setInfo is the entry point: it clears the dynamic areas,
 * then fills either the common campaign view or the composite view with its list of child
 * campaigns. Statistics requests run on a small pool and carry the campaign code;
 * expectedCampaignId holds the code of the campaign on screen, so a late result for another
 * campaign is discarded. The setters for the filter, APIs and table builder must be called before
 * display or button clicks, because those paths read these fields.
 */
package su.obvaza.viewstate.impl.campaigninfo;

import com.vaadin.server.ExternalResource;
import com.vaadin.server.VaadinSession;
import com.vaadin.shared.ui.ContentMode;
import com.vaadin.ui.BrowserFrame;
import com.vaadin.ui.Button;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.CampaignStateChangerApi;
import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.ICampaignMongoBaseApi;
import su.obvaza.loyalty.api.IClickhouseRestApi;
import su.obvaza.loyalty.api.ICompositeCampaignApi;
import su.obvaza.loyalty.api.IFilterAwareCampaignApi;
import su.obvaza.loyalty.api.IPropertiesApi;
import su.obvaza.loyalty.api.IShopsControllerApi;
import su.obvaza.loyalty.api.IStatisticsUiApi;
import su.obvaza.loyalty.api.models.AdvertisingCampaign;
import su.obvaza.loyalty.api.models.BonusAutoAccrueCampaign;
import su.obvaza.loyalty.api.models.Campaign;
import su.obvaza.loyalty.api.models.CampaignFilter;
import su.obvaza.loyalty.api.models.CampaignState;
import su.obvaza.loyalty.api.models.LoyaltyUser;
import su.obvaza.loyalty.api.models.ShopGroupLabel;
import su.obvaza.loyalty.api.models.ShopInfo;
import su.obvaza.loyalty.api.models.ShopLabel;
import su.obvaza.loyalty.api.models.discountcampaignstatistics.DiscountCampaignStatistics;
import su.obvaza.loyalty.statistics.ui.dto.UserCredentials;
import su.obvaza.viewstate.ICampaignInfoView;
import su.obvaza.viewstate.ICampaignInfoWindowViewStateBuilder;
import su.obvaza.viewstate.ILoyaltyTableViewStateBuilder;
import su.obvaza.viewstate.events.EventManager;
import su.obvaza.viewstate.impl.CampaignFilterWindow;
import su.obvaza.viewstate.impl.LoyaltyTableService;
import su.obvaza.viewstate.impl.SessionService;
import su.obvaza.viewstate.impl.campaigninfo.cache.TagsCacheService;

/**
 * Abstract класс, реализующий общий функционал вывода данных об акции
 */
public abstract class CampaignInfoView implements ICampaignInfoView {

    /**
     * Stores the injected collaborators and creates the expected-id holder and the in-flight
     * request map, which are final and shared with worker threads. The executor is not built here:
     * it needs the injected pool size, so it is created in init after injection.
     */
    public CampaignInfoView(ICampaignDataApi restCampaignDataApi, CampaignFilterWindow campaignFilterWindow,
                            LoyaltyTableService loyaltyTableService, ICompositeCampaignApi compositeCampaignApi,
                            ICampaignInfoWindowViewStateBuilder campaignInfoViewStateBuilder,
                            IFilterAwareCampaignApi filterAwareCampaignApi, TagsCacheService tagsCacheService,
                            IClickhouseRestApi clickhouseRestApi, IShopsControllerApi shopsController,
                            IPropertiesApi propertiesApi, IStatisticsUiApi statisticsUiApi) {
        this.restCampaignDataApi = restCampaignDataApi;
        this.campaignFilterWindow = campaignFilterWindow;
        this.loyaltyTableService = loyaltyTableService;
        this.compositeCampaignApi = compositeCampaignApi;
        this.campaignInfoViewStateBuilder = campaignInfoViewStateBuilder;
        this.filterAwareCampaignApi = filterAwareCampaignApi;
        this.tagsCacheService = tagsCacheService;
        this.clickhouseRestApi = clickhouseRestApi;
        shopsRestApi = shopsController;
        this.propertiesApi = propertiesApi;
        this.statisticsUiApi = statisticsUiApi;
        expectedCampaignId = new AtomicReference<>();
        statisticsCurrentRequests = new ConcurrentHashMap<>();
    }

    private static final Logger log = LoggerFactory.getLogger(CampaignInfoView.class);
    /**
     * Seven placeholders, filled in order: base UI address, access token, campaign code, campaign
     * name, comma-joined shop ids, start date and end date. The base address is glued directly
     * before "discount_statistic", so it must end with a slash, as the default does.
     */
    private static final String STATISTIC_URL = "%sdiscount_statistic?accessToken=%s&discCode=%s&discName=%s&shopIds=%s&startDate=%s&endDate=%s";

    /**
     * Used as both the core and the maximum thread count of the statistics executor in init.
     */
    @Value("${statistic.request.pool.size:8}")
    private int statisticRequestPoolSize;

    @Value("${statistic.ui.url:http://localhost:48082/loyalty/discount-statistics/}")
    private String statisticUIUrl;

    /**
     * Controls only whether statsBtn is visible; the inline statistics panel is switched by the
     * "statistics.enable" property read through propertiesApi instead.
     */
    @Value("${statistic.enable:true}")
    private Boolean statisticEnable;

    protected CampaignFilter campaignFilter;
    protected CampaignStateChangerApi campaignStateChangeApi;
    protected ICampaignMongoBaseApi campaignApi;
    protected ILoyaltyTableViewStateBuilder tableViewStateBuilder;
    /**
     * The statistics button listener reads this field, so it must refer to the displayed campaign
     * before that button is clicked.
     */
    protected Campaign campaign;

    @UiField
    private CssLayout actualWithAll;
    @UiField
    private Label noCampaign;
    @UiField
    private Panel infoPanel;
    @UiField
    private Label campaignNameLbl;
    @UiField
    private Label campaignStatusLbl;
    @UiField
    private Label compositeCampaignNameLbl;
    @UiField
    private Label compositeInteractionType;
    @UiField
    private Label compositeActualWithAll;
    @UiField
    private VerticalLayout campaignsInComposite;
    @UiField
    protected Button toActiveBtn;
    @UiField
    protected Button toDraftBtn;
    @UiField
    protected Button toConfirmBtn;
    @UiField
    protected Button toCloseBtn;
    @UiField
    protected Button toDraftActiveBtn;
    @UiField
    protected Button campaignInfoBtn;
    @UiField
    protected Button draftToActiveBtn;
    @UiField
    protected Button draftToDraftActiveBtn;
    @UiField
    protected Button draftToConfirmDraftActiveBtn;
    @UiField
    private Label campaignFirstOrderLbl;
    @UiField
    private CssLayout campaignFirstOrder;

    @UiField(value = "ChangeStatusBtnsArea")
    protected CssLayout changeStatusBtnsArea;

    @UiField(value = "CampaignInfoRoot")
    private VerticalLayout campaignInfoRoot;

    @UiField("CompositeCampaignLayout")
    private VerticalLayout compositeCampaignLayout;

    @UiField(value = "ConditionArea")
    private CssLayout conditionArea;

    @UiField(value = "discountStatistics")
    private Panel discountStatisticsPanel;

    @UiField(value = "DiscountStatisticsArea")
    private CssLayout discountStatisticsArea;

    @UiField(value = "ResultArea")
    private CssLayout resultArea;

    @UiField(value = "TimeLimitArea")
    private CssLayout timeLimitArea;

    @UiField(value = "CampaignsTagsDynamicArea")
    private CssLayout campaignsTagsDynamicArea;

    @UiField(value = "tags")
    private Panel tagsArea;

    @UiField(value = "CampaignLayout")
    private VerticalLayout campaignLayout;

    @UiField
    private CssLayout minPriceIgnored;

    @UiField
    private Button statsBtn;

    //Слушатель изменения сущностей
    @Autowired
    protected EventManager eventManager;

    /**
     * ID ожидаемой акции для получения статистики
     */
    private final AtomicReference<String> expectedCampaignId;

    /**
     * Maps a campaign code to its pending statistics request, so that showing the same campaign
     * again does not start a second request while one is still running.
     */
    private final ConcurrentMap<String, Future<?>> statisticsCurrentRequests;

    /**
     * Created in init and stopped in shutdown.
     */
    private ExecutorService statisticsRequestExecutor;


    /**
     * Rest интерфейс, через который осуществляется взаимодействие с API кассы
     */
    protected final ICampaignDataApi restCampaignDataApi;

    /**
     * Окно предоставляющее расширенные настройки фильтров для дерева кампаний
     */
    protected final CampaignFilterWindow campaignFilterWindow;

    /**
     * Сервис содержащий методы для работы с таблицей кампаний
     */
    protected final LoyaltyTableService loyaltyTableService;

    /**
     * Api, для взаимодействия с Composite кампаниями
     */
    protected final ICompositeCampaignApi compositeCampaignApi;

    /**
     * Builder для создания представления информации по кампании
     */
    protected final ICampaignInfoWindowViewStateBuilder campaignInfoViewStateBuilder;

    /**
     * Сервисный класс работы с кампаниями по фильтру
     */
    private final IFilterAwareCampaignApi filterAwareCampaignApi;

    /**
     * Провайдер списка всех доступных тэгов и групп тэгов
     */
    private final TagsCacheService tagsCacheService;

    /**
     * Апи ClickHouse
     */
    private final IClickhouseRestApi clickhouseRestApi;

    private final IShopsControllerApi shopsRestApi;
    private final IPropertiesApi propertiesApi;
    private final IStatisticsUiApi statisticsUiApi;

    /**
     * Builds a fixed pool with a queue that holds one waiting task. When all threads are busy and
     * a task is already waiting, the rejection handler removes the waiting task, cancels it
     * without interrupting and queues the new one in its place. Example with pool size 8: eight
     * requests run, a ninth waits, and a tenth replaces the ninth. Tasks from submit are
     * FutureTasks, so the removed one is a Future; a cancelled one never runs its finally block,
     * but isDone reports true for it, so its code can be requested again.
     */
    @PostConstruct
    private void init() {
        statisticsRequestExecutor = new ThreadPoolExecutor(statisticRequestPoolSize, statisticRequestPoolSize,
                0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<>(1),
                (r, e) -> {
                    Runnable dropped = e.getQueue().poll();
                    if (dropped instanceof Future<?>) {
                        ((Future<?>) dropped).cancel(false);
                    }
                    e.execute(r);
                });
    }

    /**
     * Runs after Clara has bound the UiField components, so the buttons and labels exist here.
     * BooleanUtils.isTrue treats a null flag as false and hides the statistics button.
     */
    @Override
    public void claraReadyPhase() {
        campaignInfoBtn.addClickListener(new CampaignInfoButtonClickListener());
        campaignFirstOrderLbl.setContentMode(ContentMode.HTML);
        campaignFirstOrderLbl.setValue("Реклама отображается в первую очередь.");
        statsBtn.addClickListener(new DiscounStatisticButtonClickListener());
        statsBtn.setVisible(BooleanUtils.isTrue(statisticEnable));
    }


    /**
     * Each area is cleared first so nothing from the previously shown campaign remains. With a
     * null campaign only the noCampaign label is visible; a composite campaign shows only the
     * composite layout, any other type shows the common layout and info panel.
     */
    protected void setInfo(Campaign campaign) {
        timeLimitArea.removeAllComponents();
        campaignsTagsDynamicArea.removeAllComponents();

        conditionArea.removeAllComponents();
        resultArea.removeAllComponents();

        discountStatisticsArea.removeAllComponents();
        discountStatisticsPanel.setVisible(false);

        noCampaign.setVisible(campaign == null);
        campaignLayout.setVisible(campaign != null && campaign.getCampaignType() != Campaign.CampaignType.COMPOSITE);
        infoPanel.setVisible(campaign != null && campaign.getCampaignType() != Campaign.CampaignType.COMPOSITE);
        // Guarded against null, unlike the other bound fields.
        if (compositeCampaignLayout != null) {
            compositeCampaignLayout.setVisible(campaign != null && campaign.getCampaignType() == Campaign.CampaignType.COMPOSITE);
        }
        campaignFirstOrder.setVisible(false);
        if (campaign != null) {
            if (campaign.getCampaignType() == Campaign.CampaignType.COMPOSITE) {
                setCompositeCampaign(campaign);
            } else {
                showCommonCampaign(campaign);
            }
        }
    }

    /**
     * Fills name, status, ad order, time limit, tags and conditions, then optionally starts the
     * statistics request, and finally shows results and the two flags.
     */
    private void showCommonCampaign(Campaign campaign) {

        final StringBuilder name = new StringBuilder();
        // The name is HTML-escaped because the label renders HTML; the status text is inserted as
        // it is.
        name.append("<b>").append(StringEscapeUtils.escapeHtml4(campaign.getName())).append("</b>");
        campaignNameLbl.setContentMode(ContentMode.HTML);
        campaignNameLbl.setValue(name.toString());

        final StringBuilder statusStr = new StringBuilder();
        statusStr.append("Статус: ").append("<b>").append(campaign.getState().getValue()).append("</b>");
        campaignStatusLbl.setContentMode(ContentMode.HTML);
        campaignStatusLbl.setValue(statusStr.toString());

        if (campaign.getCampaignType() == Campaign.CampaignType.ADVERTISING) {
            // The cast holds because the type was checked just above; the first-order note shows
            // only for advertising campaigns with order FIRST.
            campaignFirstOrder.setVisible(((AdvertisingCampaign)campaign).getOrder() == AdvertisingCampaign.Order.FIRST);
        }

        loyaltyTableService.showTimeLimit(timeLimitArea, campaign);
        // Bonus auto-accrue campaigns hide the tags panel; all others show it.
        tagsArea.setVisible(BooleanUtils.isFalse(campaign instanceof BonusAutoAccrueCampaign));
        List<ShopGroupLabel> shopGroupLabels = tagsCacheService.getTagGroups();
        List<ShopLabel> shopLabels = tagsCacheService.getTags();
        // Merges the cached list of all tag groups with the campaign's own labels and then fills
        // in tag names from the cached tags before drawing them.
        List<ShopGroupLabel> tags = loyaltyTableService.mergeShopGroupLabel(shopGroupLabels, campaign.getShopGroupLabels());
        loyaltyTableService.updateNameShopLabel(tags, shopLabels);
        loyaltyTableService.showTagsGroup(campaignsTagsDynamicArea, tags);
        loyaltyTableService.showCondition(conditionArea, campaign);

        // Set for every common campaign before any request is started, so a request still running
        // for an earlier campaign sees a different code and drops its result.
        expectedCampaignId.set(campaign.getCode());

        // Boolean.parseBoolean returns false for null or any text other than "true" in any case,
        // so a missing property disables the panel. Only active discount campaigns get statistics.
        if (Boolean.parseBoolean(propertiesApi.getProperties("statistics.enable").get("statistics.enable")) &&
                campaign.getCampaignType() == Campaign.CampaignType.DISCOUNT &&
                campaign.getState() == CampaignState.ACTIVE) {
            discountStatisticsPanel.setVisible(true);

            // Captured on the request thread because the worker thread has no current session or
            // UI of its own.
            VaadinSession currentVaadinSession = VaadinSession.getCurrent();
            UI currentUi = UI.getCurrent();

            LocalDate dateEnd = campaign.getEnd() != null ? campaign.getEnd().toInstant().atZone(ZoneId.systemDefault()).toLocalDate() : null;
            LocalDate currentDate = LocalDate.now();
            // The end of the window is the campaign end date if the campaign ended before today,
            // otherwise today. Example: end five days ago gives that day; end tomorrow or no end
            // gives today.
            final LocalDate dTime = dateEnd != null && dateEnd.isBefore(currentDate) ? dateEnd : currentDate;
            LocalDate beginDate = campaign.getBegin() != null ? campaign.getBegin().toInstant().atZone(ZoneId.systemDefault()).toLocalDate() : null;
            // The start is the begin date only when it lies in the last 30 days up to today,
            // otherwise null. Example: begun 10 days ago gives that day; begun 45 days ago or
            // begins tomorrow gives null.
            final LocalDate dateStart = beginDate != null && !beginDate.isAfter(currentDate) && beginDate.isAfter(currentDate.minusDays(30)) ? beginDate : null;
            discountStatisticsPanel.setCaption(String.format("Статистика: (%s)", dTime.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))));

            discountStatisticsArea.removeAllComponents();
            // A loading label stays until the worker replaces it; if a request for this code is
            // already running, that request does the replacing.
            discountStatisticsArea.addComponent(new Label("Загрузка статистики..."));

            // A new request starts only when none is recorded for this code or the recorded one
            // has finished or was cancelled.
            if (!statisticsCurrentRequests.containsKey(campaign.getCode()) ||
                    statisticsCurrentRequests.get(campaign.getCode()).isDone()) {

                Future<?> statisticsCurrentRequest = statisticsRequestExecutor.submit(() -> {
                    // Lets the API call on the worker thread see the user's Vaadin session.
                    VaadinSession.setCurrent(currentVaadinSession);
                    try {
                        final DiscountCampaignStatistics discountCampaignStatistics = clickhouseRestApi.getDiscountCampaignStatistics(
                                campaign.getCode(), dTime, dateStart);

                        // The result is drawn only if this campaign is still the one on screen;
                        // UI.access runs the update under the session lock, as Vaadin requires for
                        // changes from other threads.
                        if (Objects.equals(campaign.getCode(), expectedCampaignId.get())) {
                            currentUi.access(() -> {
                                discountStatisticsArea.removeAllComponents();
                                loyaltyTableService.showDiscountCampaignStatistics(discountStatisticsArea, discountCampaignStatistics);
                            });
                        }

                    } catch (RuntimeException e) {
                        // Errors are logged and shown only for the campaign still on screen;
                        // failures for a campaign the user has left are dropped silently.
                        if (Objects.equals(campaign.getCode(), expectedCampaignId.get())) {
                            log.error("Ошибка получения статистики для акции {}: {}", campaign.getCode(), e.getMessage(), e);
                            currentUi.access(() -> {
                                discountStatisticsArea.removeAllComponents();
                                discountStatisticsArea.addComponent(new Label("Не удалось загрузить статистику"));
                            });
                        }
                    } finally {
                        // Removes the entry whatever the outcome. If the task ends before the put
                        // below runs, the put records a finished future, which the isDone check
                        // above then ignores.
                        statisticsCurrentRequests.remove(campaign.getCode());
                    }
                });

                statisticsCurrentRequests.put(campaign.getCode(), statisticsCurrentRequest);
            }
        }

        loyaltyTableService.showResults(resultArea, campaign);
        // Shown only for campaigns that are not inside a composite campaign.
        actualWithAll.setVisible(campaign.getActualWithAll() && (campaign.getCompositeParentId() == null));
        minPriceIgnored.setVisible(campaign.getMinPriceIgnored());
    }

    /**
     * Logs in to the statistics UI with the session user's name and password to get a token,
     * builds the page address and opens it in a modal window. If login throws, an error
     * notification is shown and no window opens.
     */
    private void openDetailStatisticsWindow(String discCode, String discName, String dateStart, String dateEnd, List<String> shopIds) {
        final LoyaltyUser user = SessionService.getUser();
        String token = null;
        try {
            token = statisticsUiApi.login(new UserCredentials(user.getUserName(), user.getPassword()));
        } catch (RuntimeException exception) {
            log.error("Не удалось получить токен для доступа к сервису статистики");
            Notification.show("Ошибка доступа к сервису статистики", Notification.Type.ERROR_MESSAGE);
            return;
        }
        // Only the campaign name goes through escapeQueryValue; shop ids are joined with commas.
        String url = String.format(STATISTIC_URL, statisticUIUrl, token, discCode, escapeQueryValue(discName), String.join(",", shopIds), dateStart, dateEnd);

        final BrowserFrame browser = new BrowserFrame("", new ExternalResource(url, "statisticData"));
        browser.setSizeFull();

        final Window window = new Window();

        window.setModal(true);
        window.setResizable(false);
        window.setContent(browser);

        window.center();
        window.setWidth("70%");
        window.setHeight("80%");

        UI.getCurrent().addWindow(window);
        // The intersection cast makes the lambda listener Serializable, so it can be stored with
        // the session like the other components.
        window.addCloseListener((Window.CloseListener & Serializable) event -> {
            UI.getCurrent().removeWindow(window);
        });
    }

    /** Escapes what would split or cut the query; the browser percent-encodes the rest (spaces, Cyrillic) itself. */
    private static String escapeQueryValue(String value) {
        return value == null ? null
                : value.replace("%", "%25").replace("&", "%26").replace("#", "%23").replace("+", "%2B");
    }

    /**
     * Shows the composite campaign's name and interaction type, then lists its children with their
     * status and any draft.
     */
    public void setCompositeCampaign(Campaign campaign) {

        StringBuilder builder = new StringBuilder();
        builder.append("<b>").append(StringEscapeUtils.escapeHtml4(campaign.getName())).append("</b>");
        compositeCampaignNameLbl.setContentMode(ContentMode.HTML);
        compositeCampaignNameLbl.setValue(builder.toString());

        builder = new StringBuilder();
        // The interaction type is fetched again by id, because the Campaign passed in does not
        // carry it.
        builder.append("Взаимодействие внутри акции: ").append(compositeCampaignApi.getCompositeCampaignById(campaign.getId()).getCompositeInteractionType().getName());
        compositeInteractionType.setContentMode(ContentMode.HTML);
        compositeInteractionType.setValue(builder.toString());

        // The shared filter is narrowed to this parent only for this query and then reset to null,
        // so later searches with the same filter are not limited to these children.
        campaignFilter.setCompositeParentId(campaign.getId());
        List<Campaign> listChildren = filterAwareCampaignApi.findCampaigns(campaignFilter);
        campaignFilter.setCompositeParentId(null);

        campaignsInComposite.removeAllComponents();
        Label label;

        if (listChildren != null) {
            for (Campaign child : listChildren) {
                // Children in DRAFT_ACTIVE or TO_CONFIRM_DRAFT_ACTIVE state are not listed; each
                // other child gets two labels, a styled name line and a status line.
                if (child.getState() != CampaignState.DRAFT_ACTIVE && child.getState() != CampaignState.TO_CONFIRM_DRAFT_ACTIVE) {
                    label = new Label();
                    campaignsInComposite.addComponent(label);
                    label.setContentMode(ContentMode.HTML);
                    label.addStyleName("cmp-label");
                    label.setValue("Акция: <b>" + StringEscapeUtils.escapeHtml4(child.getName()) + "</b>");

                    Campaign draft = loyaltyTableService.getDraft(child.getId(), campaignFilter);

                    switch (child.getState()) {
                        // An active child that has a draft gets its own style, so it stands apart
                        // from an active child without one.
                        case ACTIVE: if (draft != null) {
                            label.addStyleName("cmp-active-draft");
                        } else {
                            label.addStyleName("cmp-active");
                        } break;
                        case CLOSE: label.addStyleName("cmp-close"); break;
                        case DRAFT: label.addStyleName("cmp-draft"); break;
                        case DRAFT_ACTIVE: label.addStyleName("cmp-draft"); break;
                        case END_TIME: label.addStyleName("cmp-endTime"); break;
                        case TO_CONFIRM: label.addStyleName("cmp-toConfirm"); break;
                        case TO_CONFIRM_DRAFT_ACTIVE: label.addStyleName("cmp-toConfirm"); break;
                    }

                    label = new Label();
                    campaignsInComposite.addComponent(label);
                    label.setContentMode(ContentMode.HTML);
                    // Eight non-breaking spaces indent the status line under the name line.
                    label.setValue("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;статус: " + child.getState().getValue());
                    if (draft != null){
                        label.setValue(label.getValue() + "<br/>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;с черновиком: " + StringEscapeUtils.escapeHtml4(draft.getName()));
                    }
                }
            }
        }
        compositeActualWithAll.setVisible(campaign.getActualWithAll());
    }

    /**
     * Удалить выбранную акцию из таблицы акций
     *
     * @return True - Удачное удаление
     */
    protected boolean removeSelectedCampaignFromContainer() {
        // Delegates to the table builder, so setTableViewStateBuilder must have been called; the
        // same holds for the two methods below.
        return tableViewStateBuilder.removeSelectedCampaignFromContainer();
    }

    /**
     * Заменить акцию в таблице, которую пользователь выбрал, на переданную.
     */
    protected void replaceSelectedCampaignWithNewCampaign(Campaign campaign) {
        tableViewStateBuilder.replaceSelectedCampaignWithNewCampaign(campaign);
    }

    /**
     * Обновить данные акции в таблице.
     */
    protected void updateCampaign(Campaign campaign) {
        tableViewStateBuilder.updateCampaign(campaign);
    }

    /**
     * Supplies the campaign that the info button opens in the editing window.
     */
    protected abstract Campaign getCurrentCampaign();

    /**
     * Lets running statistics requests finish for up to 5 seconds, then interrupts them. If this
     * thread is interrupted while waiting, it still forces the stop and sets its interrupt flag
     * again so callers can see it.
     */
    @PreDestroy
    public void shutdown() {
        statisticsRequestExecutor.shutdown();
        try {
            if (!statisticsRequestExecutor.awaitTermination(5, TimeUnit.SECONDS)) {
                log.error("Executor не завершил работу за 5 секунд, принудительно останавливает через shutdownNow()");
                statisticsRequestExecutor.shutdownNow();
            }
        } catch (InterruptedException e) {
            log.error("Поток был прерван во время ожидания завершения работы ({}), вызываем shutdownNow()", e.getMessage());
            statisticsRequestExecutor.shutdownNow();
            Thread.currentThread().interrupt(); // восстанавливаем статус прерывания
        }
    }

    /**
     * The filter is shared and mutable: setCompositeCampaign changes its parent id for a moment
     * and also passes it to getDraft.
     */
    public void setCampaignFilter(CampaignFilter campaignFilter) {
        this.campaignFilter = campaignFilter;
    }

    public void setCampaignStateChangeApi(CampaignStateChangerApi campaignStateChangeApi) {
        this.campaignStateChangeApi = campaignStateChangeApi;
    }

    public void setCampaignApi(ICampaignMongoBaseApi campaignApi) {
        this.campaignApi = campaignApi;
    }

    public void setTableViewStateBuilder(ILoyaltyTableViewStateBuilder tableViewStateBuilder) {
        this.tableViewStateBuilder = tableViewStateBuilder;
    }

    public CssLayout getChangeStatusBtnsArea() {
        return changeStatusBtnsArea;
    }

    public VerticalLayout getCampaignInfoRoot() {
        return campaignInfoRoot;
    }

    /**
     * Обработчик нажатия на кнопку открытия расширенных настроек для редактирования выбранной акции
     */
    private class CampaignInfoButtonClickListener implements Button.ClickListener {

        /**
         * Stops with a tray message when the cash server cannot be reached, and with a notice when
         * the campaign no longer exists on the server. Otherwise the builder gets the API and the
         * synced campaign before activate, which relies on both.
         */
        @Override
        public void buttonClick(Button.ClickEvent event) {
            if (!restCampaignDataApi.isAccessServer()) {
                Notification.show("Нет связи с кассовым сервером. Обратитесь к администратору.",
                        Notification.Type.TRAY_NOTIFICATION);
                return;
            }

            Campaign syncedCampaign = loyaltyTableService.syncCampaignState(campaignApi, getCurrentCampaign());
            if (syncedCampaign == null) {
                Notification.show("Выбранная акция не найдена. Возможно она была удалена другим пользователем");
                return;
            }
            campaignInfoViewStateBuilder.setCampaignApi(campaignApi);
            campaignInfoViewStateBuilder.setCurrentCampaign(syncedCampaign);
            campaignInfoViewStateBuilder.activate();
        }
    }

    /**
     * Opens the detailed statistics page for the campaign in the campaign field, for the shops its
     * tag groups cover.
     */
    private class DiscounStatisticButtonClickListener implements Button.ClickListener {

        @Override
        public void buttonClick(Button.ClickEvent event) {
            final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
            // Shop ids come from the campaign's tag groups plus the default shop for the session
            // user.
            final List<String> shopIds = shopsRestApi.getShopsByGroupLabelsWithDefaultShop(campaign.getShopGroupLabels(), SessionService.getUser())
                    .stream()
                    .map(ShopInfo::getId)
                    .collect(Collectors.toList());
            final LocalDate currentDate = LocalDate.now();
            final LocalDate campaignBeginDate = campaign.getBegin() == null
                    ? currentDate.minusDays(30)
                    : campaign.getBegin().toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
            final LocalDate campaignEndDate = campaign.getEnd() == null
                    ? currentDate
                    : campaign.getEnd().toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
            // Missing dates are filled from the other one with a 30-day span. Begin null and end
            // set: from end minus 30 days to end. Begin set and end null: from begin to begin plus
            // 30 days. Both null: from today minus 30 days to today. Both set: begin to end.
            final LocalDate statisticQueryStart = campaign.getBegin() == null && campaign.getEnd() != null ? campaignEndDate.minusDays(30) : campaignBeginDate;
            final LocalDate statisticQueryEnd = campaign.getEnd() == null && campaign.getBegin() != null ? campaignBeginDate.plusDays(30) : campaignEndDate;

            openDetailStatisticsWindow(
                    campaign.getCode(),
                    campaign.getName(),
                    statisticQueryStart.format(formatter),
                    statisticQueryEnd.format(formatter),
                    shopIds
            );
        }
    }
}
