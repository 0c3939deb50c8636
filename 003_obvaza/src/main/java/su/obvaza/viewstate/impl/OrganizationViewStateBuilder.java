/*
 * Session-scoped slide-panel form, bound from a Clara template, for searching organizations and
 * picking several of them. claraReadyPhase wires buttons, the pill panel, grid columns and the
 * name filter once; activateViewState then reloads every organization from the server, redraws
 * pills for the current selection and expands the ORGANIZATION panel. An organization sits either
 * in the grid set or in the selection map: the "+" button moves it from the grid to a pill, and
 * closing a pill fetches it again and puts it back in the grid. save passes a copy of the
 * selection to the callback, and close drops the selection and collapses the panel, so callers
 * restore a selection through setOrganizations before activating.
 */
package su.obvaza.viewstate.impl;

import com.vaadin.data.HasValue;
import com.vaadin.data.ValueProvider;
import com.vaadin.data.provider.ListDataProvider;
import com.vaadin.server.SerializableComparator;
import com.vaadin.server.SerializablePredicate;
import com.vaadin.ui.AbsoluteLayout;
import com.vaadin.ui.Button;
import com.vaadin.ui.Grid;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.SingleComponentContainer;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.renderers.ComponentRenderer;
import com.vaadin.ui.themes.ValoTheme;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.LoyaltyUser;
import su.obvaza.loyalty.api.models.cards.Organization;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.vaadin.ui.components.SelectedItemsLayout;
import su.obvaza.viewstate.OrganizationView;

/**
 * Окно - поиск и выбор организации.
 */
@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
@ClaraWired(templates = "organization-form.xml")
public class OrganizationViewStateBuilder implements OrganizationView {

    private static final Logger log = LoggerFactory.getLogger(OrganizationViewStateBuilder.class);

    @UiField("OrganizationForm")
    private AbsoluteLayout organizationForm;

    @UiField
    private Grid<Organization> organizationGrid;
    @UiField
    private Button cancelOrganizationBtn;
    @UiField
    private Button saveOrganizationBtn;
    // Контейнер-обертка для пилюль с выбранными организациями
    @UiField
    private Panel cssPanelHolder;
    // Текстовое поле фильтра поиска по имени
    @UiField
    private TextField filterField;
    // Подпись поиска, состояние про данные
    @UiField
    private Label organizationTitleLbl;
    // Основная часть формы: заголовок + таблица данных
    @UiField
    private VerticalLayout organizationContent;
    // кнопки для отмены и сохранения данных
    @UiField
    private HorizontalLayout organizationFooter;

    /**
     * Only stored and returned here; no method of this class reads it otherwise.
     */
    private SingleComponentContainer targetContainer;
    /**
     * Set through setCallback; save calls it without a null check, so it must be set before the
     * user presses save.
     */
    private OrganizationViewCallback callback;
    /**
     * Taken once in claraReadyPhase and passed to every data API call that follows.
     */
    private LoyaltyUser user;
    // панель для навешивания выделенных пилюль с организациями
    private SelectedItemsLayout selectedComponentLayout;
    // выбранные идентификаторы организации
    private Map<String, Organization> organizationIds;
    // кэш данных всех организаций
    private LinkedHashSet<Organization> organizations;
    // прокладка между данными и таблицей
    private ListDataProvider<Organization> organizationListDataProvider;

    //Service
    private final ICampaignDataApi campaignDataApi;
    private final SlidePanelService slidePanelService;
    private final SessionService sessionService;

    @Autowired
    public OrganizationViewStateBuilder(ICampaignDataApi campaignDataApi, @Lazy SlidePanelService slidePanelService, SessionService sessionService) {
        this.campaignDataApi = campaignDataApi;
        this.slidePanelService = slidePanelService;
        this.sessionService = sessionService;
    }

    /**
     * Runs once after the template fields are bound; it creates selectedComponentLayout and
     * organizations, so it must run before activateViewState.
     */
    @Override
    public void claraReadyPhase() {
        // ccылка на пользователя, который зашел в сессию
        user = sessionService.getUser();

        cancelOrganizationBtn.addClickListener((Button.ClickListener & Serializable) event -> close());

        saveOrganizationBtn.addClickListener((Button.ClickListener & Serializable) event -> save());

        // настройка обертки данных которые выбираются
        selectedComponentLayout = new SelectedItemsLayout();
        selectedComponentLayout.setSizeFull();
        // Pill keys are organization codes, the same keys addItemToUI and the "+" button use. The
        // null guard covers pills closed after close() has reset the selection. If the lookup
        // fails, only an error is logged, and the organization stays out of the grid until the
        // next activation reloads it.
        selectedComponentLayout.setClosePillCallback(cfg -> {
            if (organizationIds == null) {
                return;
            }
            organizationIds.remove(cfg.getKey());
            log.debug("Organization removed: {}", cfg.getKey());
            try {
                Organization organization = campaignDataApi.getOrganization(user, cfg.getKey());
                if (!ObjectUtils.isEmpty(organization)) {
                    // organizations is a LinkedHashSet, so the returned item goes to the end of
                    // the grid order; an equal item already present is not added twice.
                    organizations.add(organization);
                    organizationListDataProvider.refreshAll();
                    organizationGrid.select(organization);
                }
            } catch (ServiceLoyaltyException e) {
                log.error("Error find organization {}", cfg.getKey());
            }
        });
        cssPanelHolder.setContent(selectedComponentLayout);

        // иницилизация структуры данных для таблицы
        organizations = new LinkedHashSet<>();
        // ListDataProvider uses the set itself as its backing collection, so any change to
        // organizations shows in the grid after refreshAll.
        organizationListDataProvider = new ListDataProvider<>(organizations);
        organizationGrid.setDataProvider(organizationListDataProvider);
        organizationGrid.setSelectionMode(Grid.SelectionMode.SINGLE);

        // заполнение колонок данными
        organizationGrid
                .addColumn((ValueProvider<Organization, Object> & Serializable) Organization::getName)
                .setComparator((SerializableComparator<Organization> & Serializable) (o1, o2) -> o1.getName().compareTo(o2.getName()))
                .setCaption("Название организации")
                .setHidable(false);

        organizationGrid.addColumn((ValueProvider<Organization, Object> & Serializable) Organization::getCode)
                .setCaption("Код организации")
                .setHidable(false)
                .setComparator((SerializableComparator<Organization> & Serializable) (o1, o2) -> o1.getCode().compareTo(o2.getCode()));

        // добавление столбца для кнопки "выбора": стили, действия
        Grid.Column<Organization, HorizontalLayout> selectOrganizationCollumn = organizationGrid.addColumn((ValueProvider<Organization, HorizontalLayout> & Serializable) value -> {
            // Each row gets its own "+" button; the style name built from hashCode is different
            // for each button instance.
            final Organization organization = value;
            // layout для кнопки выбора
            HorizontalLayout components = new HorizontalLayout();
            components.setSpacing(false);

            // кнопка для добавления очередного выбора - вешается как последняя пилюлька
            Button button = new Button("+");
            button.addStyleName(ValoTheme.BUTTON_SMALL);
            button.addStyleName("group-select-btn");
            button.addStyleName("addBtn-" + button.hashCode());
            button.addClickListener((Button.ClickListener & Serializable) clickEvent -> {
                // The pill is drawn and the row is removed from the grid before the selection map
                // is updated.
                addItemToUI(organization, false);

                // The map is created lazily because close() sets it to null; a LinkedHashMap keeps
                // click order, and save's copy keeps that order too.
                if (organizationIds == null) {
                    organizationIds = new LinkedHashMap<>();
                }
                // Keyed by code, so picking two organizations with the same code keeps only the
                // later one.
                organizationIds.put(organization.getCode(), organization);

            });
            components.addComponent(button);
            return components;
        }, new ComponentRenderer());
        selectOrganizationCollumn.setCaption("Выбрать").setHidable(false);
        selectOrganizationCollumn.setSortProperty("choose");
        // The column shows buttons rather than data, so sorting is switched off for it.
        selectOrganizationCollumn.setSortable(false);

        // Filtering is applied again on every change of the text field.
        filterField.addValueChangeListener((HasValue.ValueChangeListener<String> & Serializable) event -> filterTextChange(event.getValue()));
    }


    @Override
    public void activateViewState() {
        // The data is reloaded before the form is put into the panel and expanded, so the panel
        // never shows data from an earlier opening.
        log.debug("Organization select form activated");
        initDataControls();
        slidePanelService.getTargetPanel(SlidePanelService.Location.ORGANIZATION).setContent(organizationForm);
        slidePanelService.setExpanded(SlidePanelService.Location.ORGANIZATION, true);
    }

    // Перезагрузка таблицы с данными
    // Загрузка всех организаций и восстановление пилюль ранее выбранных организаций
    private void initDataControls() {
        // очищения поля с фильтрами
        selectedComponentLayout.removeAllComponents();
        // Clearing the field fires its change listener when it held text, which removes the grid
        // filter.
        filterField.clear();
        // These controls are enabled again here because a failed load earlier may have disabled
        // them.
        organizationContent.setEnabled(true);
        organizationFooter.setEnabled(true);
        // загрузка данных с сервера
        organizations.clear();
        try {
            organizations.addAll(
                    campaignDataApi.findAllOrganization(user));
            // The grid is refreshed before the pills are restored; addItemToUI refreshes it once
            // more for each selected item it removes.
            organizationListDataProvider.refreshAll();

            // element exists before load layout
            if (organizationIds != null) {
                // Each selected organization becomes a pill and is removed from the grid; the fail
                // flag is set when the loaded list has no equal item. Example: selection {A, B}
                // and server list {A, C} gives a normal pill A, a failed pill B, and a grid
                // showing only C.
                organizationIds.values().forEach(organization -> addItemToUI(organization, !organizations.contains(organization)));
            }
            // не удалось получить список организаций
        } catch (ServiceLoyaltyException e) {
            // On failure the grid and footer are disabled and an error panel takes the pill area,
            // so no selection pills are drawn.
            log.error("Can`t get organization", e);
            organizationContent.setEnabled(false);
            organizationFooter.setEnabled(false);
            Label label = new Label("Ошибка при загрузке организаций");
            label.setDescription("Произошла ошибка при получении организаций с сервера.");
            label.addStyleName("paddingNoGroup");

            Panel panel = new Panel();
            panel.setSizeFull();
            label.addStyleName("colorNotification");

            panel.setContent(label);
            selectedComponentLayout.addComponent(panel);
        }
    }

    /**
     * Добавить новую выбранную организцию на экран пользователя. Именно данная процедура
     * отрисовывает Pill добавленной организации.
     *
     * @param organization Выбранная организация (бизнес-объект)
     * @param fail         Признак ошибки, отобразить панель с ошибкой
     */
    private void addItemToUI(Organization organization, Boolean fail) {
        // The pill entry pairs the code (later the close key) with the display name.
        selectedComponentLayout.createPill(
                new AbstractMap.SimpleEntry<>(organization.getCode(), organization.getName()), fail);
        organizations.remove(organization);
        organizationListDataProvider.refreshAll();
        log.debug("Organization selected:{}", organization);
    }


    @Override
    public Map<String, Organization> getOrganizations() {
        // Returns the live map, or null after close().
        return organizationIds;
    }

    @Override
    public void setOrganizations(Map<String, Organization> organizationMap) {
        // The caller's entries are copied into a new HashMap, so later changes to the caller's map
        // are not seen; null or empty input gives an empty map rather than null. Unlike the
        // LinkedHashMap used by the "+" button, this map keeps no order.
        this.organizationIds = new HashMap<>();
        if (!CollectionUtils.isEmpty(organizationMap)) {
            organizationIds.putAll(organizationMap);
        }
    }

    // Установка фильтра на текущие найденные данные по заданному поисковому тексту
    private void filterTextChange(String search) {
        // Case-sensitive substring match on the name: "Shop" matches "Big Shop" but not "big
        // shop". Empty or null text leaves the grid unfiltered.
        organizationListDataProvider.clearFilters();
        if (!StringUtils.isEmpty(search)) {
            organizationListDataProvider.addFilter(
                    (SerializablePredicate<Organization> & Serializable) item -> item.getName().contains(search));
        }
    }

    private void save() {
        // A null or empty selection shows a warning and keeps the panel open.
        if (CollectionUtils.isEmpty(organizationIds)) {
            Notification.show("Не выбраны организации!", Notification.Type.WARNING_MESSAGE);
            log.debug("Null elements the organization.");
        } else {
            // A copy is passed because close() right after sets the field to null.
            callback.exec(new LinkedHashMap<>(organizationIds));
            log.debug("Saving the organization: {}", organizationIds);
            close();
        }
    }

    private void close() {
        // With the selection dropped, the next activation shows no pills unless setOrganizations
        // is called first.
        organizationIds = null;
        slidePanelService.setExpanded(SlidePanelService.Location.ORGANIZATION, false);
    }


    @Override
    public SingleComponentContainer getTargetComponent() {
        return targetContainer;
    }

    @Override
    public void setTargetComponent(SingleComponentContainer component) {
        this.targetContainer = component;
    }

    @Override
    public void setCallback(OrganizationViewCallback callback) {
        this.callback = callback;
    }
}
