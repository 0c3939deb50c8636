/*
 * Shows a paged history of scheduled accounting impacts for the session user in a slide-out panel.
 * After the Clara template binds the fields, claraReadyPhase builds the grid columns, a lazy data
 * provider and the pager. The pager's listener stores the chosen page index and refreshes the
 * provider. On each fetch the provider asks the API for the total count, passes it back to the
 * pager, and then requests one page of LIMIT rows. open() resets the pager, places the root layout
 * in the target slide panel and expands it, while close() only collapses that panel.
 */
package su.obvaza.viewstate.impl.bonusautoaccrue.schedule;

import com.vaadin.data.ValueProvider;
import com.vaadin.ui.Button;
import com.vaadin.ui.Grid;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Panel;
import com.vaadin.ui.VerticalLayout;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.springframework.web.context.WebApplicationContext;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.IAccountScheduledImpactControllerApi;
import su.obvaza.loyalty.api.models.AccountingScheduledImpact;
import su.obvaza.loyalty.boot.webapp.ClaraWireCallback;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.viewstate.impl.SessionService;
import su.obvaza.viewstate.impl.SlidePanelService;
import su.obvaza.viewstate.impl.dataProviders.LazyListDataProvider;
import su.obvaza.viewstate.impl.utils.pagination.Pagination;
import su.obvaza.viewstate.impl.utils.pagination.PaginationResource;

@Component
@Scope(value = WebApplicationContext.SCOPE_SESSION, proxyMode = ScopedProxyMode.NO)
@ClaraWired(templates = "bonus-schedule/accounting-scheduled-impacts-history-table.xml")
public class AccountingScheduledImpactsHistoryTable implements ClaraWireCallback {

    /**
     * Used in open() to find the target panel and to expand it, and in close() to collapse it;
     * getSlideLocation exposes it without an instance.
     */
    private static final SlidePanelService.Location slideLocation = SlidePanelService.Location.ACCOUNT_SCHEDULED_IMPACT_TABLE;

    @UiField("bonusScheduledImpactHistoryRoot")
    private VerticalLayout rootComponent;

    @UiField
    private Button updateBtn;

    @UiField
    private Button cancelBtn;

    @UiField
    private Grid<AccountingScheduledImpact> historyTable;

    @UiField
    private HorizontalLayout pageControlLayout;
    @Autowired
    private SlidePanelService slidePanelService;

    @Autowired
    @Lazy
    private IAccountScheduledImpactControllerApi api;

    /**
     * Assigned in open() from whatever location was expanded just before this panel.
     */
    private  SlidePanelService.Location oldLocation;

    private Pagination pagination;

    private LazyListDataProvider<AccountingScheduledImpact> dataProvider;

    /**
     * Page size shared by the pager resource and every getByPage call, so the pager's page count
     * and the fetched rows agree.
     */
    private static final int LIMIT = 15;

    /**
     * Page index last reported by the pager (0 until the first change); the provider's fetch reads
     * it, so it has to be set before refreshAll runs.
     */
    private int page;

    @Override
    public void claraReadyPhase() {
        // The provider must exist before createPagination, because the page-change listener added
        // there calls dataProvider.refreshAll().
        createColumns();
        createDataProvider();
        createPagination();
        // Single-row selection with nothing selected at start.
        historyTable.setSelectionMode(Grid.SelectionMode.SINGLE).deselectAll();

        // Refresh re-runs the fetch, which reloads both the total count and the current page; the
        // Serializable intersection casts let Vaadin serialize the listeners with the session.
        updateBtn.addClickListener((Button.ClickListener & Serializable) click -> dataProvider.refreshAll());
        cancelBtn.addClickListener((Button.ClickListener & Serializable) event -> close());

    }

    public void open() {
        // Each opening puts the pager back at index 0.
        pagination.setCurrentPage(0);
        Panel pan = slidePanelService.getTargetPanel(slideLocation);
        pan.setContent(getRootComponent());
        // Read before setExpanded, otherwise it would record this panel's own location instead of
        // the previous one.
        oldLocation = slidePanelService.getCurrentExpanded();
        slidePanelService.setExpanded(slideLocation, true);
    }

    private void createColumns() {


        // A fresh formatter is built for every row; the pattern yields a local timestamp with a
        // literal T and no zone.
        historyTable.addColumn((ValueProvider<AccountingScheduledImpact, String> & Serializable) impact ->
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(impact.getDate())
        ).setCaption("Дата").setId("date").setWidth(180);

        historyTable.addColumn(
                (ValueProvider<AccountingScheduledImpact, String> & Serializable)
                        AccountingScheduledImpact::getActionId).setCaption("Идентификатор операции").setId("actionId");

        historyTable.addColumn(
                (ValueProvider<AccountingScheduledImpact, String> & Serializable)
                        AccountingScheduledImpact::getCardNumber).setCaption("Номер карты").setId("cardNumber");

        // The raw amount is shifted two decimal places, so a stored 12345 is displayed as 123.45.
        historyTable.addColumn(
                (ValueProvider<AccountingScheduledImpact, BigDecimal> & Serializable) impact ->
                        new BigDecimal(impact.getAmount()).movePointLeft(2)).setCaption("Начисленные баллы").setId(
                "amount").setWidth(180);

        historyTable.addColumn(
                (ValueProvider<AccountingScheduledImpact, String> & Serializable)
                        AccountingScheduledImpact::getCampaignName).setCaption("Название акции").setId("campaignName");

        historyTable.addColumn(
                (ValueProvider<AccountingScheduledImpact, String> & Serializable)
                        AccountingScheduledImpact::getCampaignId
                       ).setCaption("Идентификатор акции").setId("campaignId").setWidth(190);
    }

    private void createDataProvider() {
        // The supplier runs on every refresh and makes two API calls, count first and then the
        // page, both scoped to the session user.
        dataProvider = new LazyListDataProvider<>(
                () -> {
                    // The count is narrowed to int with intValue() before it reaches the pager.
                    int count = api.getCount(
                            SessionService.getUser()).intValue();
                    // Keeps the pager's page buttons in line with the server-side total each time
                    // data is reloaded.
                    pagination.setTotalCount(count);
                    return api.getByPage(page, LIMIT, SessionService.getUser());
                }

        );

        historyTable.setDataProvider(dataProvider);
    }

    private void createPagination() {
        PaginationResource paginationResource = PaginationResource
                .newBuilder()
                .setPage(1)
                .setLimit(LIMIT)
                .build();

        pagination = new Pagination(paginationResource, true);
        // The per-page selector is hidden, so the page size stays fixed at LIMIT.
        pagination.setItemsPerPageVisible(false);
        pageControlLayout.addComponent(pagination);
        pagination.addPageChangeListener(event -> {
            // The index is stored before the refresh so that the fetch requests the newly chosen
            // page.
            page = event.pageIndex();
            dataProvider.refreshAll();
        });
    }

    private void close() {
        // Only collapses the panel; the root layout stays set as the panel's content.
        slidePanelService.setExpanded(slideLocation, false);
    }

    public static SlidePanelService.Location getSlideLocation() {
        return slideLocation;
    }

    public VerticalLayout getRootComponent() {
        return rootComponent;
    }
}
