/*
 * Base controller for a paged table of history-change records, bound from a Clara template, with a
 * diff view for the selected record. claraReadyPhase runs once the template fields are injected;
 * it builds the table container, reads the session user and wires the buttons and the
 * double-click. A subclass calls open with a close callback, stores its own entity, then calls
 * updateHistoryChangeTable. That method asks the subclass for one page of records, maps each one
 * to a VOHistoryChange with Dozer, and puts back the earlier selection if it is still present.
 * Subclasses supply the title, the access check, the fetch and the field-name map that the diff
 * view uses.
 */
package su.obvaza.viewstate.impl.cards.historychanges;

import com.vaadin.ui.Button;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.UI;
import com.vaadin.v7.data.Container;
import com.vaadin.v7.event.ItemClickEvent;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.Table;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.dozer.DozerBeanMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.models.LoyaltyUser;
import su.obvaza.loyalty.api.models.cards.HistoryChange;
import su.obvaza.loyalty.boot.webapp.ClaraWireCallback;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.vaadin.utils.tablehelper.VaadinTableManager;
import su.obvaza.viewstate.impl.SessionService;
import su.obvaza.viewstate.impl.SlidePanelService;
import su.obvaza.viewstate.impl.cards.vo.VOHistoryChange;
import su.obvaza.viewstate.impl.longresuest.LongRequestService;

@ClaraWired(templates = "cards--history-change-table.xml")
public abstract class AbstractHistoryChangeController implements ClaraWireCallback {
    private static final Logger log = LoggerFactory.getLogger(AbstractHistoryChangeController.class);

    /**
     * Set by open and run when the cancel button is clicked; while it is still null, cancel does
     * nothing.
     */
    protected HistoryChangeCallback callback;
    /**
     * Subclasses pass page and PAGE_SIZE to their API query. A negative page is reset to 0 just
     * before each fetch.
     */
    protected static final int PAGE_SIZE = 15;
    protected int page = 0;
    @UiField("historyChangeRoot")
    private VerticalLayout historyChangeRoot;
    @UiField("cancelBtn")
    private Button cancelBtn;
    @UiField("titleLbl")
    private Label titleLbl;
    @UiField("historyChangeTable")
    private Table historyChangeTable;
    @UiField("viewHistoryChange")
    private Button viewHistoryChange;
    @UiField("updateHistoryChangeTable")
    private Button updateHistoryChangeTable;
    @Autowired
    @Lazy
    protected ICampaignDataApi restCampaignDataApi;
    /**
     * Holds VOHistoryChange beans that are their own item ids, so the table value is the selected
     * bean itself.
     */
    protected Container container;
    protected LoyaltyUser loyaltyUser;
    /**
     * Written by the subclass fetchData and keeps the most recently fetched page.
     */
    protected List<HistoryChange> historyChanges;

    @Autowired
    protected DozerBeanMapper dozerBeanMapper;
    @Autowired
    @Lazy
    private DiffViewController diffViewController;
    @Autowired
    @Lazy
    protected LongRequestService longRequestService;
    @Autowired
    private SlidePanelService slidePanelService;
    @Autowired
    private SessionService sessionService;

    @Override
    public void claraReadyPhase() {
        // This must run before any update, because updateHistoryChangeTable adds rows to this
        // container.
        container = VaadinTableManager.processTableAndBeanType(historyChangeTable, VOHistoryChange.class);
        // The user is read once here, and subclasses pass it to every API call.
        loyaltyUser = sessionService.getUser();

        cancelBtn.addClickListener((Button.ClickListener & Serializable) event -> {
            if (callback != null) {
                callback.exec();
            }
        });

        // A double-click on a row does the same as the view button.
        historyChangeTable.addItemClickListener((ItemClickEvent.ItemClickListener & Serializable) event -> {
            if (event.isDoubleClick()) {
                viewHistoryChange();
            }
        });

        viewHistoryChange.addClickListener((Button.ClickListener & Serializable) event -> viewHistoryChange());

        updateHistoryChangeTable.addClickListener((Button.ClickListener & Serializable) event -> updateHistoryChangeTable());
    }

    private void viewHistoryChange() {
        // A selection whose item is no longer in the container is cleared, so the cast below sees
        // either a current row or null.
        if (!container.containsId(historyChangeTable.getValue())) {
            historyChangeTable.setValue(null);
        }

        VOHistoryChange clickedChange = (VOHistoryChange) historyChangeTable.getValue();
        if (clickedChange == null) {
            Notification.show("Не выбрана запись для просмотра", Notification.Type.WARNING_MESSAGE);
            return;
        }

        // The panel content is set before opening and expanding it. The close action handed to the
        // diff view collapses the same panel.
        Panel pan = slidePanelService.getTargetPanel(SlidePanelService.Location.CARDS_VIEW_HISTORY_CHANGE);
        pan.setContent(diffViewController.getDiffViewRoot());
        diffViewController.open(clickedChange, getNamesField(), () -> slidePanelService.setExpanded(SlidePanelService.Location.CARDS_VIEW_HISTORY_CHANGE, false));
        slidePanelService.setExpanded(SlidePanelService.Location.CARDS_VIEW_HISTORY_CHANGE, true);
    }

    public void updateHistoryChangeTable() {
        log.debug("Update HistoryChangeTable");

        // The subclass check runs before any request. Its Boolean result is unboxed here, so a
        // null return would throw.
        if (!isApiAccessible()) {
            return;
        }

        // Every table change is wrapped in currentUI.access so it runs under the session lock. The
        // selection is read first so it can be put back once the table is reloaded.
        longRequestService.run(UI.getCurrent(), "Обновление списка карт", (currentUI, longOperation) -> {
            VOHistoryChange currentChange = (VOHistoryChange) historyChangeTable.getValue();
            currentUI.access(historyChangeTable::removeAllItems);

            if (page < 0) {
                page = 0;
            }

            List<HistoryChange> domainHistoryChange = fetchData();

            // On a null or empty result the table stays cleared and only a notification is shown.
            if (domainHistoryChange == null || domainHistoryChange.isEmpty()) {
                currentUI.access(() -> Notification.show("История не найдена"));
                return;
            }

            currentUI.access(() -> domainHistoryChange.stream()
                    .map(change -> dozerBeanMapper.map(change, VOHistoryChange.class))
                    .forEach(container::addItem));

            currentUI.access(() -> {
                // A freshly mapped bean matches the old selection only if VOHistoryChange equality
                // treats the two as equal.
                if (container.containsId(currentChange)) {
                    historyChangeTable.setValue(currentChange);
                }
            });
        });
    }

    /**
     * Sets the callback and title but loads nothing. Subclass open methods set their entity and
     * then call updateHistoryChangeTable.
     */
    protected void open(HistoryChangeCallback callback) {
        this.callback = callback;
        titleLbl.setValue(getTitleLbl());
    }

    public abstract String getTitleLbl();

    public VerticalLayout getHistoryChangeRoot() {
        return historyChangeRoot;
    }

    public abstract Boolean isApiAccessible();

    /**
     * Returning null or an empty list makes the table show no history, with a notice.
     */
    public abstract List<HistoryChange> fetchData();

    /**
     * Keys are lowerCamel field names and values are their display labels. The map is passed to
     * the diff view.
     */
    public abstract Map<String, String> getNamesField();

    public interface HistoryChangeCallback {
        void exec();
    }
}
