/*
 * Builds and drives a session-wide Vaadin grid of deliveries whose grid field Clara binds from a
 * template; claraReadyPhase then adds the columns, header filters and selection listener. Header
 * filter changes are gathered in one shared map keyed by filter identifier, and the whole map is
 * pushed to a configurable filter wrapper over the delivery data provider. Selecting a row looks
 * up the delivery's child draft over REST and hands both to the info controllers, the side panel
 * and the control-button callback. updateStateTableAndShowInfo is passed to the info controllers
 * as their callback to reload lookups, refresh rows and re-show the selection.
 * setEnabledControlBtn must run before the first selection is shown.
 */
package su.obvaza.viewstate.impl.delivery;

import com.vaadin.data.HasValue;
import com.vaadin.data.ValueProvider;
import com.vaadin.data.provider.ConfigurableFilterDataProvider;
import com.vaadin.data.provider.ListDataProvider;
import com.vaadin.event.LayoutEvents;
import com.vaadin.ui.Grid;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.ItemCaptionGenerator;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.components.grid.HeaderRow;
import com.vaadin.ui.components.grid.SingleSelectionModel;
import com.vaadin.ui.renderers.ComponentRenderer;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestClientException;
import org.springframework.web.context.WebApplicationContext;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.IDeliveryRestApi;
import su.obvaza.loyalty.api.exceptions.DeliveryClientException;
import su.obvaza.loyalty.api.exceptions.DeliveryUnknownException;
import su.obvaza.loyalty.api.models.delivery.DeliveryState;
import su.obvaza.loyalty.api.models.delivery.spec.VOEntity;
import su.obvaza.loyalty.api.models.delivery.vo.VODelivery;
import su.obvaza.loyalty.api.models.delivery.vo.VODeliveryType;
import su.obvaza.loyalty.api.models.delivery.vo.gateway.VOAdapter;
import su.obvaza.loyalty.boot.webapp.ClaraWireCallback;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.vaadin.ui.components.grid.filter.GridComboBoxFilter;
import su.obvaza.loyalty.vaadin.ui.components.grid.filter.GridDateFilter;
import su.obvaza.loyalty.vaadin.ui.components.grid.filter.GridFilter;
import su.obvaza.loyalty.vaadin.ui.components.grid.filter.GridTextFilter;
import su.obvaza.loyalty.vaadin.ui.components.grid.filter.model.AdapterFilter;
import su.obvaza.loyalty.vaadin.ui.components.grid.filter.model.BaseFilter;
import su.obvaza.loyalty.vaadin.ui.components.grid.filter.model.DeliveryTypeFilter;
import su.obvaza.viewstate.impl.campaigninfo.SideInfoPanel;

/**
 * Session scope without a proxy gives each HTTP session its own instance, so the grid, the filter
 * map and the lookup lists persist for that session.
 */
@Component
@Scope(value = WebApplicationContext.SCOPE_SESSION, proxyMode = ScopedProxyMode.NO)
@ClaraWired(templates = "delivery/delivery-table.xml")
public class DeliveryTableController implements ClaraWireCallback {
    private static final Logger log = LoggerFactory.getLogger(DeliveryTableController.class);
    /**
     * Shared log messages for the two delivery API exception types handled throughout the class.
     */
    private static final String CLIENT_REQUEST_FAILED = "Client request failed";
    private static final String UNKNOWN_ERROR = "Unknown error";

    /**
     * Clara injects this field from the template, so it is only usable from claraReadyPhase
     * onward.
     */
    @UiField
    private Grid<VODelivery> deliveryGrid;

    /**
     * The five states whose deliveries the data provider is asked to list; DRAFT_ACTIVE and
     * CONFIRM_DRAFT_ACTIVE are not among them, though they still appear as row styles when a
     * draft's state is shown.
     */
    private Set<DeliveryState> deliveryStates;
    /**
     * Wraps deliveryDataProvider and receives the whole filters map as its filter value each time
     * a header filter changes.
     */
    private ConfigurableFilterDataProvider configurableFilterDataProvider;
    /**
     * Associates each filterable column with the header filter component placed in its cell.
     */
    private Map<Grid.Column, GridFilter> mapFilters;
    /**
     * Replaced on each successful reload; when a fetch fails the previous list stays, which is
     * null if the very first fetch failed.
     */
    private ListDataProvider<VODeliveryType> deliveryTypeDataProvider;
    private ListDataProvider<VOAdapter> adapterDataProvider;
    /**
     * Points at updateStateTableAndShowInfo once claraReadyPhase has run, and is passed to both
     * info controllers.
     */
    private AbstractDeliveryInfoController.UpdateDeliveriesCallback updateDeliveriesCallback;
    /**
     * Supplied from outside via setEnabledControlBtn and called at the end of every successful
     * showDelivery.
     */
    private EnabledControlBtn enabledControlBtn;

    private final DeliveryDataProvider deliveryDataProvider;
    private final DeliveryInfoController deliveryInfoController;
    private final DeliveryDraftInfoController deliveryDraftInfoController;
    private final IDeliveryRestApi deliveryRestApi;
    private final SideInfoPanel sideInfoPanel;

    /**
     * Active filter values keyed by filter identifier such as "deliveryName" or "beginDate"; the
     * same map instance is handed to the data provider on every change.
     */
    private final Map<String, BaseFilter> filters;

    @Autowired
    public DeliveryTableController(
            DeliveryDataProvider deliveryDataProvider,
            IDeliveryRestApi deliveryRestApi,
            @Lazy DeliveryInfoController deliveryInfoController,
            @Lazy DeliveryDraftInfoController deliveryDraftInfoController,
            SideInfoPanel sideInfoPanel
    ) {
        this.deliveryDataProvider = deliveryDataProvider;
        this.deliveryRestApi = deliveryRestApi;
        this.deliveryInfoController = deliveryInfoController;
        this.deliveryDraftInfoController = deliveryDraftInfoController;
        this.sideInfoPanel = sideInfoPanel;
        filters = new HashMap<>();
        deliveryStates = new HashSet<>();
        deliveryStates.addAll(Arrays.asList(
                DeliveryState.DRAFT,
                DeliveryState.CONFIRM,
                DeliveryState.ACTIVE,
                DeliveryState.CLOSE,
                DeliveryState.END_TIME));
    }

    /**
     * Runs once Clara has bound the template fields; every grid setup step lives here because
     * deliveryGrid is not available earlier.
     */
    @Override
    public void claraReadyPhase() {
        //Set delivery states to show
        deliveryDataProvider.setDeliveryStates(deliveryStates);

        // Both callbacks resend the full map, so filters combine: after typing a name and then
        // picking a begin date the provider receives two entries, and clearing the name leaves
        // only the date entry.
        GridFilter.FilterChangeListener filterChangeListener = new GridFilter.FilterChangeListener() {
            @Override
            public void filterClear(String identificator) {
                filters.remove(identificator);
                configurableFilterDataProvider.setFilter(filters);
            }

            @Override
            public void filterChange(GridFilter gridFilter, String identificator, BaseFilter baseFilter) {
                filters.put(identificator, baseFilter);
                configurableFilterDataProvider.setFilter(filters);
            }
        };

        // The lookup lists must be loaded before the combo box filters below are created, because
        // each filter receives the provider object held in the field at that moment; later reloads
        // assign new objects to the fields, not to the filters.
        updateAdapters();
        updateDeliveryTypes();

        // Created after the listener is defined but before any filter can fire, since the listener
        // reads this field only when invoked.
        configurableFilterDataProvider = deliveryDataProvider.withConfigurableFilter();
        mapFilters = new HashMap<>();

        deliveryGrid.setSelectionMode(Grid.SelectionMode.SINGLE);
        ((SingleSelectionModel<VODelivery>) deliveryGrid.getSelectionModel()).setDeselectAllowed(false);

        // Id column is available through the column menu but starts hidden.
        deliveryGrid.addColumn(VOEntity::getId)
                .setCaption("Идентификатор")
                .setHidable(true)
                .setHidden(true)
                .setSortable(false);

        // Each row is rendered as a component: a type marker label, a state marker label and the
        // name; building it makes one getDeliveryWithParentId REST call per rendered row.
        Grid.Column<VODelivery, HorizontalLayout> deliveryNameColumn = deliveryGrid.addColumn(
        (ValueProvider<VODelivery, HorizontalLayout>) delivery -> {
            HorizontalLayout components = new HorizontalLayout();
            components.setSpacing(false);
            Label type = new Label();
            type.addStyleName("delivery-label-type");
            type.addStyleName(getStyleTypeDelivery(delivery.getDeliveryType()));
            components.addComponent(type);

            Label state = new Label();
            state.addStyleName("delivery-label-state");
            VODelivery draftDelivery = null;
            try {
                draftDelivery = deliveryRestApi.getDeliveryWithParentId(delivery.getId());
            } catch (DeliveryClientException e) {
                log.error(CLIENT_REQUEST_FAILED, e);
            } catch (DeliveryUnknownException e) {
                log.error(UNKNOWN_ERROR, e);
            }
            DeliveryState deliveryState = delivery.getDeliveryState();
            // While the parent is not closed or expired, an existing draft's state is shown
            // instead; for example an ACTIVE parent whose draft is CONFIRM gets the "toConfirm"
            // style, while a CLOSE parent keeps "close".
            if (draftDelivery != null && deliveryState != DeliveryState.CLOSE
                    && deliveryState != DeliveryState.END_TIME) {
                deliveryState = draftDelivery.getDeliveryState();
            }
            // Guard needed because switching on a null enum throws a NullPointerException.
            if (deliveryState != null) {
                state.addStyleName(getStyleStateDelivery(deliveryState));
            }
            components.addComponent(state);

            // Clicks landing on the component layout select the row explicitly, so selection goes
            // through the same listener as an ordinary row click.
            components.addLayoutClickListener((LayoutEvents.LayoutClickListener)
                    event -> deliveryGrid.select(delivery));

            Label value = new Label();
            value.setValue(delivery.getDeliveryName());
            components.addComponent(value);

            return components;
        }, new ComponentRenderer());

        deliveryNameColumn.setCaption("Название").setHidable(false);
        // Only the name column is sortable; the data provider receives "deliveryName" as the sort
        // property.
        deliveryNameColumn.setSortProperty("deliveryName");
        deliveryNameColumn.setSortable(true);

        HeaderRow headerRow = deliveryGrid.appendHeaderRow();
        // Each filter identifier matches the property it filters and becomes its key in the
        // filters map.
        GridTextFilter filterDeliveryName = new GridTextFilter("deliveryName", filterChangeListener);
        mapFilters.put(deliveryNameColumn, filterDeliveryName);
        headerRow.getCell(deliveryNameColumn).setComponent(filterDeliveryName);

        Grid.Column<VODelivery, LocalDate>  deliveryBeginDateColumn = deliveryGrid.addColumn(
                (ValueProvider<VODelivery, LocalDate>) VODelivery::getBeginDate);
        deliveryBeginDateColumn.setCaption("Действует от");
        deliveryBeginDateColumn.setSortable(false);
        deliveryBeginDateColumn.setHidable(false);
        // Date filters report through the same listener under "beginDate" and "endDate".
        GridDateFilter filterBeginDate = new GridDateFilter("beginDate", filterChangeListener);
        mapFilters.put(deliveryBeginDateColumn, filterBeginDate);
        headerRow.getCell(deliveryBeginDateColumn).setComponent(filterBeginDate);

        Grid.Column<VODelivery, LocalDate> deliveryEndDateColumn = deliveryGrid.addColumn(
                (ValueProvider<VODelivery, LocalDate>) VODelivery::getEndDate);
        deliveryEndDateColumn.setCaption("Дествует до");
        deliveryEndDateColumn.setSortable(false);
        deliveryEndDateColumn.setHidable(false);
        GridDateFilter filterEndDate = new GridDateFilter("endDate", filterChangeListener);
        mapFilters.put(deliveryEndDateColumn, filterEndDate);
        headerRow.getCell(deliveryEndDateColumn).setComponent(filterEndDate);

        Grid.Column<VODelivery, String> adapterColumn = deliveryGrid.addColumn(
        (ValueProvider<VODelivery, String>) voDelivery -> {
            // A missing adapter shows "Не определен", an adapter without a name shows "Не указан";
            // the delivery type column below follows the same rule.
            if (voDelivery.getAdapter() == null) {
                return "Не определен";
            } else {
                return voDelivery.getAdapter().getName() == null ? "Не указан" : voDelivery.getAdapter().getName();
            }
        });
        adapterColumn.setHidable(true);
        adapterColumn.setSortable(false);
        adapterColumn.setCaption("Внешний шлюз");
        ItemCaptionGenerator<VOAdapter> captionAdapterGenerator = VOEntity::getName;
        // The combo lists the adapters loaded by updateAdapters, captioned by entity name, and
        // reports its choice as an AdapterFilter.
        GridComboBoxFilter<VOAdapter> filterAdapter = new GridComboBoxFilter<>("adapter", filterChangeListener,
                adapterDataProvider, AdapterFilter.class, captionAdapterGenerator);
        mapFilters.put(adapterColumn, filterAdapter);
        headerRow.getCell(adapterColumn).setComponent(filterAdapter);

        Grid.Column<VODelivery, String> deliveryTypeColumn = deliveryGrid.addColumn(
        (ValueProvider<VODelivery, String>) voDelivery -> {
            if (voDelivery.getDeliveryType() == null) {
                return "Не определен";
            } else {
                return voDelivery.getDeliveryType().getName() == null ? "Не указан" : voDelivery.getDeliveryType().getName();
            }
        });
        deliveryTypeColumn.setHidable(true);
        deliveryTypeColumn.setSortable(false);
        deliveryTypeColumn.setCaption("Тип рассылки");
        ItemCaptionGenerator<VODeliveryType> captionGenerator = VOEntity::getName;
        GridComboBoxFilter<VODeliveryType> filterDeliveryType = new GridComboBoxFilter<>("deliveryType", filterChangeListener,
                deliveryTypeDataProvider, DeliveryTypeFilter.class, captionGenerator);
        mapFilters.put(deliveryTypeColumn, filterDeliveryType);
        headerRow.getCell(deliveryTypeColumn).setComponent(filterDeliveryType);
        // The filtering wrapper, not the raw provider, feeds the grid, so header filters reach the
        // query.
        deliveryGrid.setDataProvider(configurableFilterDataProvider);

        updateDeliveriesCallback = this::updateStateTableAndShowInfo;
        // Fires on user clicks and also on programmatic setValue, including the one in
        // updateStateTableAndShowInfo.
        deliveryGrid.asSingleSelect().addValueChangeListener((HasValue.ValueChangeListener<VODelivery>)
                event -> {
                    VODelivery selectDelivery = event.getValue();
                    showDeliveryInThread(selectDelivery);
                }
        );
    }

    /**
     * Despite its name, the Runnable runs directly on the calling thread; a failing
     * getDeliveryWithParentId here is not caught and propagates to the caller.
     */
    private void showDeliveryInThread(VODelivery selectDelivery) {
        VODelivery finalSelectDelivery = selectDelivery;
        VODelivery draftDelivery = selectDelivery == null
                ? null
                : deliveryRestApi.getDeliveryWithParentId(selectDelivery.getId());

        Runnable runnableShowDelivery = () -> showDelivery(
                deliveryInfoController,
                deliveryDraftInfoController,
                sideInfoPanel,
                enabledControlBtn,
                finalSelectDelivery,
                draftDelivery,
                updateDeliveriesCallback
        );
        runnableShowDelivery.run();
    }

    /**
     * Shows the main delivery first and stops on any API error after a notification, leaving the
     * draft view, side panel and buttons untouched. The draft view is shown only for an ACTIVE
     * delivery with a draft. Example: an ACTIVE selection whose draft is DRAFT shows both views,
     * opens the side panel and passes the draft to the buttons; a DRAFT selection without a child
     * hides the panel and passes itself.
     */
    private static void showDelivery(
            DeliveryInfoController deliveryInfoController,
            DeliveryDraftInfoController deliveryDraftInfoController,
            SideInfoPanel sideInfoPanel,
            EnabledControlBtn enabledControlBtn,
            VODelivery selectDelivery,
            VODelivery draftDelivery,
            AbstractDeliveryInfoController.UpdateDeliveriesCallback updateDeliveriesCallback
    ) {
        try {
            deliveryInfoController.showDelivery(selectDelivery, updateDeliveriesCallback);
        } catch (DeliveryClientException e) {
            log.error(CLIENT_REQUEST_FAILED, e);
            Notification.show("Неверный запрос: " + e.getLocalizedMessage(), Notification.Type.ERROR_MESSAGE);
            return;
        } catch (DeliveryUnknownException e) {
            log.error(UNKNOWN_ERROR, e);
            Notification.show("Неизвестная ошибка: " + e.getLocalizedMessage(), Notification.Type.ERROR_MESSAGE);
            return;
        }

        if (selectDelivery != null && selectDelivery.getDeliveryState() == DeliveryState.ACTIVE && draftDelivery != null) {
            try {
                deliveryDraftInfoController.showDelivery(draftDelivery, updateDeliveriesCallback);
            } catch (DeliveryClientException e) {
                log.error(CLIENT_REQUEST_FAILED, e);
                Notification.show("Неверный запрос: " + e.getLocalizedMessage(), Notification.Type.ERROR_MESSAGE);
                return;
            } catch (DeliveryUnknownException e) {
                Notification.show("Неизвестная ошибка: " + e.getLocalizedMessage(), Notification.Type.ERROR_MESSAGE);
                log.error(UNKNOWN_ERROR, e);
                return;
            }
        }
        // The side panel opens only for a draft that is not ACTIVE, CLOSE or END_TIME.
        EnumSet<DeliveryState> states = EnumSet.of(DeliveryState.ACTIVE, DeliveryState.CLOSE, DeliveryState.END_TIME);
        sideInfoPanel.showPanel((draftDelivery != null && !states.contains(draftDelivery.getDeliveryState())));
        // When a draft exists the buttons act on it rather than on the selected parent; with no
        // selection they receive null.
        if (draftDelivery != null) {
            selectDelivery = draftDelivery;
        }
        enabledControlBtn.update(selectDelivery);
    }

    /**
     * The inner catch handles the delivery API's own exceptions and the outer one handles
     * RestClientException from the HTTP layer; any failure keeps the previous list.
     */
    private void updateDeliveryTypes() {
        try {
            List<VODeliveryType> deliveryTypes;
            try {
                deliveryTypes = deliveryRestApi.getAllDeliveryTypes();
            } catch (DeliveryClientException e) {
                log.error(CLIENT_REQUEST_FAILED, e);
                return;
            } catch (DeliveryUnknownException e) {
                log.error(UNKNOWN_ERROR, e);
                return;
            }
            deliveryTypeDataProvider = new ListDataProvider<>(deliveryTypes);
        } catch (RestClientException e) {
            log.error("Update failed", e);
        }
    }

    /**
     * Same pattern as updateDeliveryTypes, applied to the adapter list.
     */
    private void updateAdapters() {
        try {
            List<VOAdapter> adapters;
            try {
                adapters = deliveryRestApi.getAllAdapters();
            } catch (DeliveryClientException e) {
                log.error(CLIENT_REQUEST_FAILED, e);
                return;
            } catch (DeliveryUnknownException e) {
                log.error(UNKNOWN_ERROR, e);
                return;
            }
            adapterDataProvider = new ListDataProvider<>(adapters);
        } catch (RestClientException e) {
            log.error("Update failed", e);
        }
    }

    /**
     * Reloads the lookup lists, re-queries the grid rows, then re-fetches the selected delivery by
     * id so the selection holds current server data before showing it.
     */
    public void updateStateTableAndShowInfo() {
        updateAdapters();
        updateDeliveryTypes();
        deliveryDataProvider.refreshAll();
        VODelivery selectDelivery = deliveryGrid.asSingleSelect().getValue();
        if (selectDelivery != null) {
            //Delivery can be updated
            try {
                VODelivery newSelect = null;
                try {
                    // On a delivery API error newSelect stays null, so the grid selection is
                    // cleared and nothing is shown as selected afterwards.
                    newSelect = deliveryRestApi.getDeliveryById(selectDelivery.getId());
                } catch (DeliveryClientException e) {
                    log.info("{} {}", CLIENT_REQUEST_FAILED, e.getLocalizedMessage());
                } catch (DeliveryUnknownException e) {
                    log.error(UNKNOWN_ERROR, e);
                }
                deliveryGrid.asSingleSelect().setValue(newSelect);
                selectDelivery = newSelect;
            } catch (RestClientException ex) {
                log.warn("No item in grid {}", ex.getLocalizedMessage());
            }
        }
        showDeliveryInThread(selectDelivery);
    }

    /**
     * Maps a state to a CSS class for the row marker; CONFIRM and CONFIRM_DRAFT_ACTIVE share
     * "toConfirm", and any other state yields null.
     */
    private static String getStyleStateDelivery(DeliveryState deliveryState) {
        String style = null;
        switch (deliveryState) {
            case DRAFT:
                style = "draft";
                break;
            case CONFIRM:
                style = "toConfirm";
                break;
            case ACTIVE:
                style = "active";
                break;
            case DRAFT_ACTIVE:
                style = "active-draft";
                break;
            case CONFIRM_DRAFT_ACTIVE:
                style = "toConfirm";
                break;
            case CLOSE:
                style = "close";
                break;
            case END_TIME:
                style = "endTime";
                break;
            default:
                break;
        }
        return style;
    }

    /**
     * Maps the delivery type's kind to a CSS class; a missing type, a missing kind or an unlisted
     * kind yields null.
     */
    private static String getStyleTypeDelivery(VODeliveryType deliveryType) {
        String style = null;
        if (deliveryType == null || deliveryType.getType() == null) {
            return style;
        }
        switch (deliveryType.getType()) {
            case EXPIRING_BONUS_TYPE:
                style = "expiring_bonus";
                break;
            case EVENT_TYPE:
                style = "event_bonus";
                break;
            case INFORMATION_DELIVERY_TYPE:
                style = "information_delivery";
                break;
        }
        return style;
    }

    public Grid<VODelivery> getDeliveryGrid() {
        return deliveryGrid;
    }

    /**
     * Callback that updates the control buttons for the delivery now in focus, which may be the
     * draft or null.
     */
    public interface EnabledControlBtn {
        void update(VODelivery delivery);
    }

    /**
     * Must be called before the first selection is shown, since showDelivery calls update on this
     * value.
     */
    public void setEnabledControlBtn(EnabledControlBtn enabledControlBtn) {
        this.enabledControlBtn = enabledControlBtn;
    }

    /**
     * Exposes the provider that the grid's filter wrapper delegates to, for callers that need to
     * refresh or reconfigure it.
     */
    public DeliveryDataProvider getDeliveryDataProvider() {
        return deliveryDataProvider;
    }
}
