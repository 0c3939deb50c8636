/*
 * Lists delivery gateway adapters in a grid and sends create, edit and delete actions to a REST
 * API and an edit controller. claraReadyPhase, which runs once the template components are bound,
 * builds the columns and puts a list-backed data provider behind a configurable filter. It also
 * registers the button, filter and form-callback listeners. activateViewState shows the root
 * layout in the container given through setTargetComponent and reloads the list. So the target
 * must be set and claraReadyPhase must have run before it. Every reload goes through
 * fetchAdapters, which turns caught errors into an empty list.
 */
package su.obvaza.viewstate.impl.administration.delivery;

import com.vaadin.data.HasValue;
import com.vaadin.data.ValueProvider;
import com.vaadin.data.provider.ConfigurableFilterDataProvider;
import com.vaadin.data.provider.ListDataProvider;
import com.vaadin.icons.VaadinIcons;
import com.vaadin.server.SerializablePredicate;
import com.vaadin.ui.Button;
import com.vaadin.ui.Grid;
import com.vaadin.ui.Notification;
import com.vaadin.ui.SingleComponentContainer;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.components.grid.SingleSelectionModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.web.client.RestClientException;
import org.springframework.web.context.WebApplicationContext;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.IAdapterRestApi;
import su.obvaza.loyalty.api.exceptions.ClientException;
import su.obvaza.loyalty.api.exceptions.DeliveryClientException;
import su.obvaza.loyalty.api.exceptions.DeliveryUnknownException;
import su.obvaza.loyalty.api.exceptions.ServerException;
import su.obvaza.loyalty.api.models.delivery.spec.VOEntity;
import su.obvaza.loyalty.api.models.delivery.vo.gateway.VOAdapter;
import su.obvaza.loyalty.api.models.delivery.vo.gateway.VOTemplateAdapter;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.viewstate.SingleComponentViewStateBuilder;
import su.obvaza.viewstate.impl.ConfirmDialog;

/**
 * <p>
 * Представление данных о подключениях
 * </p>
 *
 */
@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = WebApplicationContext.SCOPE_REQUEST)
@ClaraWired(templates = "external-gateway-settings-tab-view.xml")
public class ExternalGatewaySettingsTabView implements SingleComponentViewStateBuilder {
    private final static Logger log = LoggerFactory.getLogger(ExternalGatewaySettingsTabView.class);

    /**
     * Wrapper the grid reads through; filterCommand sets its predicate, and removeAdapter swaps in
     * a fresh wrapper around the same dataProvider.
     */
    private ConfigurableFilterDataProvider<VOAdapter, Void, SerializablePredicate<VOAdapter>> filterDataProvider;
    /**
     * Container that receives the root layout; it stays null until setTargetComponent is called.
     */
    private SingleComponentContainer target;
    private ListDataProvider<VOAdapter> dataProvider;
    /**
     * List handed to the data provider when claraReadyPhase builds it.
     */
    private List<VOAdapter> adapters;

    @UiField("ExternalGatewayLayoutRoot")
    private VerticalLayout externalGatewayLayoutRoot;

    @UiField
    private Grid<VOAdapter> adapterGrid;

    @UiField
    private Button addAdapterBtn;

    @UiField
    private Button editAdapterBtn;

    @UiField
    private Button removeAdapterBtn;

    @UiField
    private TextField nameFilter;

    @Lazy
    private IAdapterRestApi adapterRestApi;

    @Lazy
    private AdapterEditController adapterEditController;

    @Autowired
    public ExternalGatewaySettingsTabView(IAdapterRestApi adapterRestApi, AdapterEditController adapterEditController) {
        this.adapterRestApi = adapterRestApi;
        this.adapterEditController = adapterEditController;
    }

    @Override
    public void claraReadyPhase() {
        addAdapterBtn.setIcon(VaadinIcons.PLUS);
        editAdapterBtn.setIcon(VaadinIcons.EDIT);
        removeAdapterBtn.setIcon(VaadinIcons.CLOSE);

        // With single selection and deselection disabled, clicking the selected row again keeps it
        // selected, so edit and remove still find it through getSelectedItem.
        adapterGrid.setSelectionMode(Grid.SelectionMode.SINGLE);
        // запрещаем снимать выделение с выбранной строки
        ((SingleSelectionModel<VOAdapter>) adapterGrid.getSelectionModel()).setDeselectAllowed(false);

        // Each value provider is cast to an intersection with Serializable so that the lambdas can
        // be serialized along with the UI.
        adapterGrid.addColumn((ValueProvider<VOAdapter, Long> & Serializable) VOAdapter::getId)
                .setCaption("ID")
                .setHidable(true);
        adapterGrid.addColumn((ValueProvider<VOAdapter, String> & Serializable) VOEntity::getName)
                .setCaption("Наименование")
                .setHidable(false);
        // A null active flag is shown the same way as false.
        adapterGrid.addColumn((ValueProvider<VOAdapter, String> & Serializable) item -> {
            VOAdapter voAdapter = item;
            return voAdapter.getActive() == null ? "Нет" :
                    voAdapter.getActive() ? "Да" : "Нет";
        })
                .setCaption("Активен")
                .setHidable(true);
        // An adapter without a template adapter shows a fixed placeholder instead of failing on a
        // null.
        adapterGrid
                .addColumn((ValueProvider<VOAdapter, String> & Serializable) item -> {
                    VOAdapter entity = item;
                    VOTemplateAdapter templateAdapter = entity.getTemplateAdapter();
                    return templateAdapter == null ? "Неизвестно" : templateAdapter.getName();
                })
                .setCaption("Тип адаптера")
                .setHidable(true);

        adapters = new ArrayList<>();
        dataProvider = new ListDataProvider<>(adapters);

        // Filtering goes through this wrapper, so the predicate can change later without replacing
        // the grid's data provider.
        filterDataProvider = dataProvider.withConfigurableFilter();
        adapterGrid.setDataProvider(filterDataProvider);

        // Every action that talks to the server first checks isAccessServer and stops with an
        // error notification if that returns false.
        addAdapterBtn.addClickListener((Button.ClickListener & Serializable) event -> {
            if (!adapterRestApi.isAccessServer()){
                Notification.show("Сервер рассылок недоступен.", Notification.Type.ERROR_MESSAGE);
                return;
            }
            log.info("Open adapter view editor for create");
            adapterEditController.openCreate();
        });

        //actions
        editAdapterBtn.addClickListener((Button.ClickListener & Serializable) event -> editCommand());

        removeAdapterBtn.addClickListener((Button.ClickListener & Serializable) event -> removeCommand());

        // по названию
        nameFilter.addValueChangeListener((HasValue.ValueChangeListener & Serializable) event -> filterCommand());

        // обновляем гриды
        adapterEditController.setFormCallback(() -> {
            dataProvider.getItems().clear();
            dataProvider.getItems().addAll(fetchAdapters());
            adapterGrid.getDataProvider().refreshAll();
        });
    }

    @Override
    public void activateViewState() {
        log.info("Activate external gateway settings view");
        target.setContent(externalGatewayLayoutRoot);

        if (CollectionUtils.isEmpty(adapters)) {
            adapters = new ArrayList<>();
        }
        dataProvider.getItems().clear(); //очищаем ДП, чтобы в него не добавились старые подключения
        // refreshAll is needed after refilling, because changing the provider's items does not on
        // its own make the grid redraw.
        dataProvider.getItems().addAll(fetchAdapters());
        adapterGrid.getDataProvider().refreshAll();
    }

    //загружает список подключений
    private List<VOAdapter> fetchAdapters() {
        // This empty list is what the method returns whenever one of the caught exceptions is
        // thrown, because the assignment below then never happens.
        List<VOAdapter> adapters = new ArrayList<>();
        try {
            // The inner handlers only log delivery-specific exceptions. The outer handler catches
            // RestClientException and also warns the user.
            try {
                adapters = adapterRestApi.getEntities();
            } catch (DeliveryClientException e) {
                log.error("Client request failed", e);
            } catch (DeliveryUnknownException e) {
                log.error("Unknown error", e);
            }
        } catch (RestClientException e) {
            log.error("Error loading adapters", e);
            Notification.show("Ошибка при загрузке подключений", Notification.Type.WARNING_MESSAGE);
        }
        return adapters;
    }

    private void editCommand() {
        if (!adapterRestApi.isAccessServer()){
            Notification.show("Сервер рассылок недоступен.", Notification.Type.ERROR_MESSAGE);
            return;
        }
        log.info("Open adapter view editor for edit");
        // The grid row supplies only the id; the adapter is fetched again by id, so the editor
        // gets the server's current state rather than the copy shown in the list.
        VOAdapter selectedItem = getSelectedItem();
        if (selectedItem != null) {
            VOAdapter voAdapterToEdit = null;
            try {
                try {
                    voAdapterToEdit = adapterRestApi.getEntityById(selectedItem.getId());
                } catch (DeliveryClientException e) {
                    log.error("Client request failed", e);
                } catch (DeliveryUnknownException e) {
                    log.error("Unknown error", e);
                }
            } catch (RestClientException e) {
                log.warn("Failed to get adapter: {}", selectedItem.getId());
                log.warn("", e);
                return;
            }
            // voAdapterToEdit is still null when a delivery exception was caught or when the call
            // returned null. Either way the user sees the "possibly deleted" warning.
            if (voAdapterToEdit == null) {
                Notification.show("Выбранный адаптер не найде. Возможно, он был удален", Notification.Type.WARNING_MESSAGE);
            } else {
                adapterEditController.openEdit(voAdapterToEdit);
            }
        } else {
            Notification.show("Не выбрано подключение", Notification.Type.WARNING_MESSAGE);
        }
    }

    private void filterCommand() {
        // The predicate reads the field's value each time it runs. An empty value keeps every row.
        // Otherwise StringUtils.startsWith does a case-sensitive prefix match that is false for a
        // null name. For example, "Sm" keeps "Smtp" but drops "smtp".
        filterDataProvider.setFilter((SerializablePredicate<VOAdapter> & Serializable) item -> {
            VOAdapter voAdapter = item;
            if (nameFilter.getValue().isEmpty()) {
                return true;
            } else {
                return StringUtils.startsWith(voAdapter.getName(), nameFilter.getValue());
            }
        });
    }

    private void removeCommand() {
        if (!adapterRestApi.isAccessServer()){
            Notification.show("Сервер рассылок недоступен.", Notification.Type.ERROR_MESSAGE);
            return;
        }
        VOAdapter voAdapter = getSelectedItem();
        if (voAdapter != null) {
            try {
                // Deletion stops here when the server reports mailings that still use this
                // adapter.
                if (!adapterRestApi.isDeleteAllowed(voAdapter.getId())) {
                    Notification.show("Невозможно удалить подключение, так как существуют рассылки, использующие данное подключение",
                            Notification.Type.WARNING_MESSAGE);
                    return;
                }
            } catch (ClientException e) {
                log.error("Error while adapter removal check. ", e);
            }
            // Fallback text for the dialog when the adapter has no name.
            String name = (voAdapter.getName() != null) ? voAdapter.getName() : "не указано";
            // The delete itself is put off until the dialog's confirm listener runs, so
            // removeAdapter is called only after confirmation.
            ConfirmDialog dialog = new ConfirmDialog(
                    (Button.ClickListener & Serializable) event -> removeAdapter(voAdapter),
                    "Удаление подключения",
                    "Вы действительно хотите удалить подключение: " + name + "?");
            dialog.showWidow();
        } else {
            Notification.show("Не выбрано подключение", Notification.Type.WARNING_MESSAGE);
        }
    }

    private void removeAdapter(VOAdapter voAdapter) {
        try {
            try {
                // Delivery and server exceptions are caught inside so that the list is still
                // reloaded below; only a ServerException also tells the user.
                adapterRestApi.delete(voAdapter.getId());
            } catch (DeliveryClientException e) {
                log.error("Client request failed", e);
            } catch (DeliveryUnknownException e) {
                log.error("Unknown error", e);
            } catch (ServerException e) {
                log.error("Error while remove adapter from delivery service.", e);
                Notification.show("Не удалось удалить подключение, обратитесь к администратору",
                        Notification.Type.WARNING_MESSAGE);
            }
            dataProvider.getItems().clear(); //очищаем ДП, чтобы в него не добавились удаленные подключения
            dataProvider.getItems().addAll(fetchAdapters());
            // A new filter wrapper is built and handed to the grid before refreshAll is called.
            filterDataProvider = dataProvider.withConfigurableFilter();
            adapterGrid.setDataProvider(filterDataProvider);
            adapterGrid.getDataProvider().refreshAll();
        } catch (RestClientException e) {
            log.error("Can't delete adapter byId: {}", voAdapter.getId());
            log.error("", e);
            Notification.show("Не удалось удалить подключение", Notification.Type.WARNING_MESSAGE);
        }
    }

    private VOAdapter getSelectedItem() {
        // Returns null when no row is selected, and every caller checks for that.
        return adapterGrid.getSelectionModel().getFirstSelectedItem().orElse(null);
    }


    @Override
    public SingleComponentContainer getTargetComponent() {
        return target;
    }

    /**
     * Must be called before activateViewState, which puts the root layout into this container.
     */
    @Override
    public void setTargetComponent(SingleComponentContainer component) {
        target = component;
    }
}
