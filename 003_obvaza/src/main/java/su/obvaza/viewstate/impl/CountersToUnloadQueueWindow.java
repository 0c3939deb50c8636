/*
 * Shows a modal, session-scoped window that lists counters waiting to be sent to the counter
 * server and lets the user reload or send them. claraReadyPhase runs once the template fields are
 * bound and wires the grid columns and the three buttons; showWindow reloads the data before
 * opening. refreshData rebuilds the list from two sources on each call and replaces dataProvider,
 * which the unload handler reads, so the list shown is exactly the list that gets sent.
 */
package su.obvaza.viewstate.impl;

import com.vaadin.data.ValueProvider;
import com.vaadin.data.provider.ListDataProvider;
import com.vaadin.ui.Button;
import com.vaadin.ui.Grid;
import com.vaadin.ui.Notification;
import com.vaadin.ui.VerticalLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.springframework.web.context.WebApplicationContext;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.ICampaignMetaInfoApi;
import su.obvaza.loyalty.api.ICounterToUnloadMongoRepositoryApi;
import su.obvaza.loyalty.api.IDiscountUnloadApi;
import su.obvaza.loyalty.api.models.CampaignMetaInfo;
import su.obvaza.loyalty.api.models.CounterToUnload;
import su.obvaza.loyalty.boot.webapp.ClaraWireCallback;
import su.obvaza.loyalty.boot.webapp.ClaraWired;

/**
 * Окно с информацией по счетчикам для выгрузки.
 *
 */
@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = WebApplicationContext.SCOPE_SESSION)
@ClaraWired(templates = "lm-counters-unload-queue-window.xml")
public class CountersToUnloadQueueWindow extends BaseModalWindow implements ClaraWireCallback {

    private static final Logger log = LoggerFactory.getLogger(CountersToUnloadQueueWindow.class);

    /**
     * Разметка модального окна.
     */
    @UiField
    private VerticalLayout content;
    /**
     * Грид с списком счетчиков для выгрузки.
     */
    @UiField
    private Grid<CounterToUnload> countersToUnloadGrid;

    /**
     * Кнопка обновления списка в окне.
     */
    @UiField
    private Button countersScan;
    /**
     * Кнопка запуска выгрузки актуальных счетчиков в окне.
     */
    @UiField
    private Button countersUnload;
    /**
     * Кнопка закрытия окна.
     */
    @UiField
    private Button closeBtn;
    /**
     * Репозиторий счетчиков для выгрузки в MongoDB.
     */
    @Autowired
    private ICounterToUnloadMongoRepositoryApi counterToUnloadMongoRepositoryApi;
    /**
     * API для работы с информацией по лоялти-кампаниям.
     */
    @Autowired
    private ICampaignMetaInfoApi campaignMetaInfoApi;
    /**
     * API для работы с выгрузкой счетчков на сервер.
     */
    @Autowired
    private IDiscountUnloadApi discountUnloadApi;
    /**
     * Провайдер данных грида счетчиков.
     */
    private ListDataProvider<CounterToUnload> dataProvider;

    /**
     * Runs after Clara has injected the UiField components, so every field used here is non-null.
     * The intersection casts with Serializable make the lambdas serializable, because Vaadin keeps
     * listeners in serializable session state.
     */
    @Override
    public void claraReadyPhase() {
        setHeight("50%");
        createCountersGrid();
        closeBtn.addClickListener((Button.ClickListener & Serializable) e -> close());
        countersScan.addClickListener((Button.ClickListener & Serializable) e -> refreshData());
        // The unload handler needs dataProvider to have been built by refreshData, and showWindow
        // does that before the window is shown. Any exception leaves the list unchanged and is
        // only logged and shown as a warning.
        countersUnload.addClickListener((Button.ClickListener & Serializable) e -> {
            try {
                // A new ArrayList copy is passed, so the API gets a separate list from the one the
                // grid displays.
                discountUnloadApi.exchangeCounters(new ArrayList<>(dataProvider.getItems()));
                Notification.show("Выгрузка прошла успешно", Notification.Type.TRAY_NOTIFICATION);
                // Reloading after success shows what is still queued in the two sources.
                refreshData();
            } catch (Exception ex) {
                log.error("Manual counters unloading error", ex);
                Notification.show("Выгрузка не удалась. Обратитесь к администратору.", Notification.Type.WARNING_MESSAGE);
            }
        });
    }

    /**
     * Refreshes before super.showWindow so the window never opens with stale data or a null
     * provider.
     */
    @Override
    public void showWindow() {
        refreshData();
        super.showWindow();
    }

    @Override
    protected com.vaadin.ui.Component getWindowContent() {
        return content;
    }

    @Override
    protected String getWindowTitle() {
        return "Счетчики для выгрузки на сервер счетчиков";
    }

    /**
     * Adds two text columns: the counter id and the counter name.
     */
    private void createCountersGrid() {
        countersToUnloadGrid
                .addColumn((ValueProvider<CounterToUnload, String> & Serializable) record -> record.getId())
                .setCaption("Id счетчика");
        countersToUnloadGrid
                .addColumn((ValueProvider<CounterToUnload, String> & Serializable) record -> record.getCounterName())
                .setCaption("Название счетчика");
    }

    /**
     * Rebuilds the list from scratch on each call: first all counters from the MongoDB repository,
     * then the counters of every campaign.
     */
    private void refreshData() {
        List<CounterToUnload> countersToUnload = new ArrayList<>();
        countersToUnload.addAll(counterToUnloadMongoRepositoryApi.getCounters());
        // Campaign counters are flattened and collected into a Set. This drops repeats among
        // campaigns, by CounterToUnload equality, but the result is not checked against the
        // repository entries added above, and the Set gives no fixed order.
        countersToUnload.addAll(campaignMetaInfoApi.getCampaignsMetaInfo().stream()
                .map(CampaignMetaInfo::getCounters)
                .flatMap(Collection::stream)
                .collect(Collectors.toSet()));
        // A fresh provider replaces the old one, so the grid and the unload handler see the same
        // new list.
        dataProvider = new ListDataProvider<>(countersToUnload);
        countersToUnloadGrid.setDataProvider(dataProvider);
        // Unload is disabled when both sources return nothing, for example 0 repository counters
        // and no campaigns.
        countersUnload.setEnabled(CollectionUtils.isNotEmpty(dataProvider.getItems()));
    }
}
