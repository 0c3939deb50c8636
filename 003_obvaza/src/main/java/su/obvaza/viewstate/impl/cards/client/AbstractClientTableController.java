/*
 * Builds a Vaadin client grid from a Clara template and handles client removal. claraReadyPhase
 * must run before any other method: it reads the session user, adds seven columns, gives each a
 * filter, and connects the grid to a configurable filter view of ClientDataProvider. All filters
 * report to one listener, which keeps the shared filters map and pushes it back into the provider
 * after each change. The organization column and the organization combo filter both read
 * casheOrganization, which is reloaded from the campaign API on every lookup. removeClient picks a
 * plain or card-aware confirmation dialog, and the matching OK handler deletes the client,
 * refreshes the grid and clears the selection.
 */
package su.obvaza.viewstate.impl.cards.client;

import com.vaadin.data.HasValue;
import com.vaadin.data.ValueProvider;
import com.vaadin.data.provider.ConfigurableFilterDataProvider;
import com.vaadin.data.provider.ListDataProvider;
import com.vaadin.data.provider.Query;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Grid;
import com.vaadin.ui.ItemCaptionGenerator;
import com.vaadin.ui.Notification;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.components.grid.ColumnVisibilityChangeListener;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.dozer.DozerBeanMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.util.CollectionUtils;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.ICardDataApi;
import su.obvaza.loyalty.api.IPropertiesApi;
import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.LoyaltyUser;
import su.obvaza.loyalty.api.models.cards.Card;
import su.obvaza.loyalty.api.models.cards.Organization;
import su.obvaza.loyalty.boot.webapp.ClaraWireCallback;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.vaadin.ui.components.ExtendedGrid;
import su.obvaza.loyalty.vaadin.ui.components.grid.filter.GridComboBoxFilter;
import su.obvaza.loyalty.vaadin.ui.components.grid.filter.GridDateFilter;
import su.obvaza.loyalty.vaadin.ui.components.grid.filter.GridFilter;
import su.obvaza.loyalty.vaadin.ui.components.grid.filter.GridTextFilterWithLike;
import su.obvaza.loyalty.vaadin.ui.components.grid.filter.model.BaseFilter;
import su.obvaza.loyalty.vaadin.ui.components.grid.filter.model.OrganizationFilter;
import su.obvaza.viewstate.impl.ConfirmDialog;
import su.obvaza.viewstate.impl.CustomSingleSelectionModelImpl;
import su.obvaza.viewstate.impl.SessionService;
import su.obvaza.viewstate.impl.SlidePanelService;
import su.obvaza.viewstate.impl.cards.vo.VOCard;
import su.obvaza.viewstate.impl.cards.vo.VOClient;
import su.obvaza.viewstate.impl.longresuest.LongRequestService;

@ClaraWired(templates = "cards--client-table-controller.xml")
public abstract class AbstractClientTableController implements ClaraWireCallback {
    private static final Logger log = LoggerFactory.getLogger(AbstractClientTableController.class);
    /**
     * Placeholder shown when a client field has no value; the last name, name and patronymic
     * columns use it only for null, while the phone, code word and organization columns also use
     * it for an empty string.
     */
    private static final String NO_VALUE = "Не указано значение";

    /**
     * Stays null until claraReadyPhase reads it from the session; every API call in this class
     * passes it on.
     */
    protected LoyaltyUser loyaltyUser;
    @UiField("ClientSearch")
    protected VerticalLayout clientSearch;
    @UiField
    private VerticalLayout clientTableRoot;
    @UiField
    private ExtendedGrid<VOClient> clientGrid;
    @UiField
    private Button clientFilterBtn;


    protected final ICampaignDataApi restCampaignDataApi;
    protected final DozerBeanMapper dozerBeanMapper;
    protected final SlidePanelService slidePanelService;
    protected final ClientApiChecker clientApiChecker;
    protected final LongRequestService longRequestService;

    private final ConfirmDialogRemoveClient confirmDialogRemoveClient;
    private final ClientDataProvider clientDataProvider;
    private final IPropertiesApi propertiesApi;
    private final ICardDataApi cardDataApi;

    /**
     * Maps a filter property key to its active filter; the same map instance is handed to the data
     * provider after each change.
     */
    private final Map<String, BaseFilter> filters;
    /**
     * Maps columns to their filters so the visibility listener can find the filter to reset when a
     * column is hidden.
     */
    private Map<Grid.Column, GridFilter> mapFilters;

    /**
     * Kept as a field so checkVisibleOrganization can show or hide it after setup.
     */
    private Grid.Column<VOClient, String> organizationCodeCollumn;

    /**
     * Maps organization code to organization; the organization column and the combo filter both
     * read it, and updateCasheOrganozation rebuilds it.
     */
    private final Map<String, Organization> casheOrganization;
    private ConfigurableFilterDataProvider configurableFilterDataProvider;

    public AbstractClientTableController(@Lazy ICampaignDataApi restCampaignDataApi, @Lazy DozerBeanMapper dozerBeanMapper,
                                         @Lazy SlidePanelService slidePanelService, @Lazy ClientApiChecker clientApiChecker, @Lazy LongRequestService longRequestService,
                                         @Lazy ConfirmDialogRemoveClient confirmDialogRemoveClient, @Lazy ClientDataProvider clientDataProvider,
                                         @Lazy IPropertiesApi propertiesApi, ICardDataApi cardDataApi) {
        this.restCampaignDataApi = restCampaignDataApi;
        this.dozerBeanMapper = dozerBeanMapper;
        this.slidePanelService = slidePanelService;
        this.clientApiChecker = clientApiChecker;
        this.longRequestService = longRequestService;
        this.confirmDialogRemoveClient = confirmDialogRemoveClient;
        this.clientDataProvider = clientDataProvider;
        this.propertiesApi = propertiesApi;
        this.cardDataApi = cardDataApi;
        filters = new HashMap<>();
        casheOrganization = new HashMap<>();
    }


    /**
     * Sets up the grid once the template is ready; the column, filter and data provider wiring
     * below depends on this order, and removal or checkVisibleOrganization need it to have run
     * first.
     */
    @Override
    public void claraReadyPhase() {
        loyaltyUser = SessionService.getUser();
        clientGrid.setSizeFull();
        clientGrid.setSelectionMode(Grid.SelectionMode.SINGLE);
        // Replaces the selection model created by setSelectionMode with a custom single-selection
        // one; removal reads the selection through asSingleSelect.
        clientGrid.setSelectionModel(new CustomSingleSelectionModelImpl<>());
        //---Логика__Таблицы__Клиентов---
        Grid.Column<VOClient, String> clientLastNameColumn = clientGrid.addColumn((ValueProvider<VOClient, String> & Serializable) item -> {
            VOClient client = (VOClient) item;
            // defaultString swaps only null, so an empty last name shows as a blank cell rather
            // than the placeholder.
            return StringUtils.defaultString(client.getLastname(), NO_VALUE);
        }).setSortProperty("lastName")
                .setCaption("Фамилия")
                .setHidable(true);

        //---Логика__Таблицы__Имя---
        Grid.Column<VOClient, String> clientNameCollumn = clientGrid.addColumn((ValueProvider<VOClient, String> & Serializable) item -> {
            VOClient e = (VOClient)item;
            return StringUtils.defaultString(e.getName(), NO_VALUE);
        });
        // This column cannot be hidden, so the visibility listener never resets the name filter.
        clientNameCollumn.setCaption("Имя").setHidable(false);
        clientNameCollumn.setSortProperty("name");


        //---Отчленное__Отчество---
        Grid.Column<VOClient, String> clientPatronymicColumn = clientGrid.addColumn((ValueProvider<VOClient, String> & Serializable) item -> {
            VOClient client = (VOClient) item;
            return StringUtils.defaultString(client.getPatronymic(), NO_VALUE);
        });
        clientPatronymicColumn.setSortProperty("patronymic").setCaption("Отчество").setHidable(true);

        //---------Номер-Телефона------------------
        Grid.Column<VOClient, String> numberCollumn = clientGrid.addColumn((ValueProvider<VOClient, String> & Serializable) item -> {
            VOClient client = (VOClient) item;
            // A null phone number and an empty one both show the placeholder.
            return (client.getPhoneNumber() == null || client.getPhoneNumber().isEmpty())
                    ? NO_VALUE : client.getPhoneNumber();
        });
        numberCollumn.setCaption("Номер телефона").setHidable(true);
        numberCollumn.setSortProperty("number");

        //-----------Дата-рождения-----------------
        Grid.Column<VOClient, String> birthdayCollumn = clientGrid.addColumn((ValueProvider<VOClient, String> & Serializable) item -> {
            VOClient client = (VOClient) item;
            // A new formatter on each call means no SimpleDateFormat instance is shared between
            // rows; a birthday of 5 March 1990 renders as "05.03.1990".
            DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
            // A null client gives "-", a client without a birthday gives the placeholder, and
            // anything else gives the formatted date.
            return client == null ? "-"
                    : client.getBirthday() == null ? NO_VALUE
                    : df.format(client.getBirthday());
        });
        birthdayCollumn.setCaption("День рождения").setHidable(true);

        //----------------Кодовое-слово------------------------
        Grid.Column<VOClient, String> codeWordCollumn = clientGrid.addColumn((ValueProvider<VOClient, String> & Serializable) item -> {
            VOClient client = (VOClient) item;
            return (client.getCodeWord() == null || client.getCodeWord().isEmpty())
                    ? NO_VALUE : client.getCodeWord();
        });
        codeWordCollumn.setCaption("Кодовое слово").setHidable(true);

        // Every rendered row calls findOrganization, which reloads the whole organization list
        // first. A code missing from the result shows "Не найдено", an organization with a null
        // name shows "Имя не указано", and a null or empty code shows the placeholder.
        organizationCodeCollumn = clientGrid.addColumn((ValueProvider<VOClient, String> & Serializable) item -> {
            VOClient client = (VOClient) item;
            if (client.getOrganizationCode() != null && !client.getOrganizationCode().isEmpty()) {
                Organization organization = findOrganization(client.getOrganizationCode());
                if (organization == null) {
                    return "Не найдено";
                } else {
                    return organization.getName() != null ? organization.getName() : "Имя не указано";
                }
            } else {
                return NO_VALUE;
            }
        });

        // When the user hides a column, its filter is reset so hidden columns stop narrowing the
        // rows; mapFilters is read when the event fires, after claraReadyPhase has filled it.
        clientGrid.addColumnVisibilityChangeListener((Serializable & ColumnVisibilityChangeListener) event -> {
            if (event.isHidden()) {
                GridFilter filter = mapFilters.get(event.getColumn());
                if (filter != null) {
                    filter.resetFilter();
                }
            }
        } );

        organizationCodeCollumn.setCaption("Организация").setHidable(true);

        //-------------------------Блок__фильтрации-----------------------------------------

        configurableFilterDataProvider = this.clientDataProvider.withConfigurableFilter();

        // One listener serves every filter. A change stores the filter under its property key, and
        // a clear removes that key; either way the whole map is set on the provider again, which
        // makes the grid reload. For example, typing in the last-name filter puts an entry under
        // "lastName", and clearing it removes that entry.
        GridFilter.FilterChangeListener filterChangeListener = new GridFilter.FilterChangeListener() {
            @Override
            public void filterClear(String key) {
                filters.remove(key);
                configurableFilterDataProvider.setFilter(filters);
            }

            @Override
            public void filterChange(GridFilter source, String properties, BaseFilter newFilter) {
                filters.put(properties, newFilter);
                configurableFilterDataProvider.setFilter(filters);
            }
        };

        // Columns without an entry, such as when a lookup misses, give null, and the visibility
        // listener skips them.
        mapFilters = new HashMap<>();
        //-----Блок__настройки__фильтра__по__фамилии-----
        GridTextFilterWithLike filterLastName = new GridTextFilterWithLike("lastName", filterChangeListener, "Фильтрация по фамилии клиента" );
        mapFilters.put(clientLastNameColumn, filterLastName);

        //-----Блок__настройки__фильтра__по__имени-----
        GridTextFilterWithLike filterName = new GridTextFilterWithLike("name", filterChangeListener, "Фильтрация по имени клиента");
        mapFilters.put(clientNameCollumn, filterName);

        //-----Блок__настройки__фильтра__отчеству--------
        GridTextFilterWithLike filterPatronymic = new GridTextFilterWithLike("patronymic", filterChangeListener, "Фильтрация по имени отчеству");
        mapFilters.put(clientPatronymicColumn, filterPatronymic);

        //-----Блок__настройки__фильтра__Номер-телефона---------
        GridTextFilterWithLike filterNumberPhone = new GridTextFilterWithLike("phoneNumber", filterChangeListener);
        // Relabels the phone filter's "begin" check box as an "ends with" option.
        filterNumberPhone.getBegin().setCaption("Оканчивается на ...");
        mapFilters.put(numberCollumn, filterNumberPhone);

        //-----Блок__настройки__фильтра__Кодовое слово------------
        GridTextFilterWithLike filterCodeWord = new GridTextFilterWithLike("codeWord", filterChangeListener);
        mapFilters.put(codeWordCollumn, filterCodeWord);

        // The birthday date filter has no "begin" check box, so it stays out of the
        // mutual-exclusion group below.
        GridDateFilter filterBirthday = new GridDateFilter("birthday", filterChangeListener);
        mapFilters.put(birthdayCollumn, filterBirthday);

        // The same listener instance watches all five text-filter "begin" check boxes and holds
        // the list of them, so checking one can uncheck the others.
        BeginValueChangeListener listener = new BeginValueChangeListener();
        listener.add(filterLastName.getBegin());
        listener.add(filterName.getBegin());
        listener.add(filterPatronymic.getBegin());
        listener.add(filterNumberPhone.getBegin());
        listener.add(filterCodeWord.getBegin());
        filterLastName.getBegin().addValueChangeListener(listener);
        filterName.getBegin().addValueChangeListener(listener);
        filterPatronymic.getBegin().addValueChangeListener(listener);
        filterNumberPhone.getBegin().addValueChangeListener(listener);
        filterCodeWord.getBegin().addValueChangeListener(listener);

        //-----Фильтр организации
        ListDataProvider<Organization> organizationListDataProvider = new ListDataProvider<Organization>(casheOrganization.values()) {
            // Wraps the cache reload so fetch can call it.
            private void run() {updateCasheOrganozation();}

            @Override
            public Stream<Organization> fetch(Query query) {
                // Both branches call the same reload, so the organization list is fetched from the
                // API on every combo box query, whether the cache is empty or not.
                if (CollectionUtils.isEmpty(casheOrganization)) {
                    run();
                } else {
                    Runnable run = this::run;
                    run.run();
                }

                // The stream is built from the map after the reload, so it reflects the latest API
                // result, or nothing if the call failed.
                return casheOrganization.values().stream();
            }
        };
        // Combo box entries are captioned with the organization name.
        ItemCaptionGenerator<Organization> captionGenerator = (ItemCaptionGenerator<Organization> & Serializable) item -> item.getName();
        // The organization filter is registered under the key "organization" and builds an
        // OrganizationFilter from the chosen item.
        GridComboBoxFilter<Organization> filterOrganization = new GridComboBoxFilter<>("organization", filterChangeListener, organizationListDataProvider,
                OrganizationFilter.class, captionGenerator);
        mapFilters.put(organizationCodeCollumn, filterOrganization);

        //-----Добавление -Всех- фильтров к таблице-----
        clientGrid.addFilterToGrid(clientLastNameColumn, filterLastName);
        clientGrid.addFilterToGrid(clientNameCollumn, filterName);
        clientGrid.addFilterToGrid(clientPatronymicColumn, filterPatronymic);
        clientGrid.addFilterToGrid(numberCollumn, filterNumberPhone);
        clientGrid.addFilterToGrid(codeWordCollumn, filterCodeWord);
        clientGrid.addFilterToGrid(birthdayCollumn, filterBirthday);
        clientGrid.addFilterToGrid(organizationCodeCollumn, filterOrganization);
        // The filtered provider is attached last, after every filter has been added to the grid.
        clientGrid.setDataProvider(configurableFilterDataProvider);

    }

    /**
     * Reloads the cache (both branches do the same thing), then looks the code up. It logs a
     * warning and returns null when the reload left the cache empty, and it also returns null when
     * the code is not among the loaded organizations.
     */
    private Organization findOrganization(String code) {
        if (CollectionUtils.isEmpty(casheOrganization)) {
            updateCasheOrganozation();
        } else {
            Runnable run = this::updateCasheOrganozation;
            run.run();
        }

        if (CollectionUtils.isEmpty(casheOrganization)) {
            log.warn("Organization not found");
            return null;
        } else {
            return casheOrganization.get(code);
        }
    }

    /**
     * Replaces the cache contents with the current organization list. If the API throws,
     * organizations stays null and the cache ends up empty, so the organization column shows "Не
     * найдено" for coded clients. Organizations that share a code keep only the last one, because
     * put overwrites.
     */
    private void updateCasheOrganozation() {
        List<Organization> organizations = null;
        try {
            organizations = restCampaignDataApi.findAllOrganization(loyaltyUser);
        } catch (ServiceLoyaltyException e) {
            log.error("Update organization");
        }
        // Clearing happens even when the fetch failed, so a stale list never survives a failed
        // reload.
        casheOrganization.clear();
        if (!CollectionUtils.isEmpty(organizations)) {
            organizations.stream().forEach(organization -> {Organization organization1 = casheOrganization.put(organization.getCode(), organization);});
        }

    }

    /**
     * Reads the "cards.organization.show" property; parseBoolean gives true only for "true" in any
     * letter case, so a missing key, null or any other text hides the column and also stops the
     * user from showing it. This must be called after claraReadyPhase, because the column field is
     * null before then.
     */
    public void checkVisibleOrganization() {
        boolean organization = Boolean.parseBoolean(propertiesApi.getProperties("cards.organization.show").get("cards.organization.show"));
        organizationCodeCollumn.setHidden(!organization);
        organizationCodeCollumn.setHidable(organization);
    }

    public void updateClientTable() {
        // Re-queries the client rows from the backing provider; the current filters stay in place.
        clientDataProvider.refreshAll();
    }

    /**
     * Warns and stops when no client is selected, and stops quietly when the API check fails.
     * Otherwise it loads the selected client's cards: with none it shows a simple confirm dialog
     * wired to RemoveClientOk, and with some it maps them to VOCard and opens the card-aware
     * dialog. If the card lookup throws, the error is only logged and no dialog opens.
     */
    void removeClient() {
        if (clientGrid.asSingleSelect().getValue() == null) {
            Notification.show("Не выбран клиент для удаления", Notification.Type.WARNING_MESSAGE);
            return;
        } else {
            if (!this.clientApiChecker.isApiAccessible(true)) {
                return;
            }

            VOClient voClient = clientGrid.asSingleSelect().getValue();

            List<Card> cardList;
            try {
                // Looks up cards bound to the selected client's id with the fixed arguments shown;
                // the result decides which dialog opens.
                cardList = cardDataApi.findCard(loyaltyUser, "", 0, 500, null, false, null, voClient.getIdClient());
            } catch (ServiceLoyaltyException e) {
                log.debug("Find card.", e);
                log.error("Ошибка получения карт клиента: {}", clientGrid.asSingleSelect().getValue().getIdClient());
                return;
            }

            if (cardList.isEmpty()) {
                ConfirmDialog removeForm = new ConfirmDialog(
                        new RemoveClientOk(),
                        "Удаление клиента",
                        "Действительно хотите удалить клиента?",
                        StringEscapeUtils.escapeHtml4(getClientGrid().asSingleSelect().getValue().getName())
                );
                removeForm.showWidow();
            } else {
                List<VOCard> voCards = cardList.stream()
                        .map(card -> dozerBeanMapper.map(card, VOCard.class))
                        .collect(Collectors.toList());

                // The dialog gets the client, its cards and an OK handler holding the same
                // objects, so apply works on exactly what was shown.
                confirmDialogRemoveClient.showWindow(voClient, voCards, new RemoveClientWithCardsOk(voClient, voCards));
            }
        }
    }

    public VerticalLayout getClientTableRoot() {
        return clientTableRoot;
    }

    public ExtendedGrid<VOClient> getClientGrid() {
        return clientGrid;
    }


    /**
     * OK handler for clients without cards. It reads the selection again when clicked instead of
     * using the earlier one, checks the API again, then deletes. If the delete fails it warns and
     * returns, keeping the selection and leaving the table as it was.
     */
    private class RemoveClientOk implements Button.ClickListener {
        @Override
        public void buttonClick(Button.ClickEvent event) {
            if (clientGrid.asSingleSelect().getValue() == null) {
                Notification.show("Клиент не выбран в списке.", Notification.Type.WARNING_MESSAGE);
                return;
            }
            if (!AbstractClientTableController.this.clientApiChecker.isApiAccessible(true)) {
                return;
            }
            String clientId = clientGrid.asSingleSelect().getValue().getIdClient();
            try {
                restCampaignDataApi.deleteClient(loyaltyUser, clientId);
            } catch (ServiceLoyaltyException e) {
                Notification.show("Не найден клиент на сервере", "", Notification.Type.WARNING_MESSAGE);
                log.error("Delete client id {}", clientId, e);
                return;
            }
            // The refresh comes before clearing the selection, so the deleted row is gone once
            // nothing is selected.
            updateClientTable();
            clientGrid.asSingleSelect().setValue(null);
        }
    }

    /**
     * OK handler for clients with cards. It holds the client and card list captured when the
     * dialog opened; the dialog may set a close handler. apply unbinds every card first and only
     * then deletes the client.
     */
    public class RemoveClientWithCardsOk {
        private VOClient voClient;
        private List<VOCard> cards;
        private ConfirmDialogRemoveClient.CloseWindowHandler closeWindowHandler;

        public RemoveClientWithCardsOk(VOClient voClient, List<VOCard> cards) {
            this.voClient = voClient;
            this.cards = cards;
        }

        public void setCloseWindowHandler(ConfirmDialogRemoveClient.CloseWindowHandler closeWindowHandler) {
            this.closeWindowHandler = closeWindowHandler;
        }

        public void apply() {
            if (!AbstractClientTableController.this.clientApiChecker.isApiAccessible(true)) {
                return;
            }

            log.debug("Unbind Cards");
            cards.stream().forEach( voCard -> {
                log.info("Unbind card {}.", voCard.getNumber());
                // Changes the VOCard in the shared list before mapping it back to a Card to save
                // the unbinding.
                voCard.setIdclient(null);
                Card card = dozerBeanMapper.map(voCard, Card.class);
                try {
                    cardDataApi.putCard(loyaltyUser, card);
                } catch (ServiceLoyaltyException e) {
                    // A failed unbind is logged, and the loop goes on with the remaining cards and
                    // then the client delete.
                    log.error("Unbind error {}", card.getNumber(), e);
                }
            });


            String clientId = voClient.getIdClient();
            try {
                restCampaignDataApi.deleteClient(loyaltyUser, clientId);
            } catch (ServiceLoyaltyException e) {
                Notification.show("Не найден клиент на сервере", "", Notification.Type.WARNING_MESSAGE);
                log.error("Delete client id {}", voClient.getIdClient(), e);
                // If the delete fails, any cards already unbound stay unbound, and the window
                // stays open because close is never reached.
                return;
            }

            // The close handler is optional; without one, apply leaves the window open.
            if (closeWindowHandler != null) {
                closeWindowHandler.close();
            }
            updateClientTable();
            clientGrid.asSingleSelect().setValue(null);
        }
    }

    /**
     * Keeps the "begin" check boxes mutually exclusive, except among boxes whose ids are all in
     * allowedFilterSet. Checking a box unchecks every other registered box, unless both ids are in
     * the set. So checking "lastNameLike" leaves "nameLike" and "patronymicLike" as they are,
     * while a box with another id clears all the rest.
     */
    private static class BeginValueChangeListener implements HasValue.ValueChangeListener<Boolean> {
        private final List<CheckBox> checkBoxes = new ArrayList<>();
        private final Set<String> allowedFilterSet = new HashSet<>(Arrays.asList("lastNameLike", "nameLike", "patronymicLike"));

        public void add(CheckBox checkBox) {
            checkBoxes.add(checkBox);
        }

        @Override
        public void valueChange(HasValue.ValueChangeEvent<Boolean> event) {
            // Unchecking, whether false or null, does nothing. This also stops the setValue(false)
            // calls below from cascading through this listener.
            if (BooleanUtils.isNotTrue(event.getValue())) {
                return;
            }

            // The ids compared here come from the check box components, so boxes without ids match
            // the set only if their ids are null.
            String componentId = event.getComponent().getId();

            checkBoxes.stream()
                    .filter(checkBox -> !StringUtils.equals(checkBox.getId(), componentId)
                            && !(allowedFilterSet.contains(componentId) && allowedFilterSet.contains(checkBox.getId())))
                    .forEach(checkBox -> checkBox.setValue(false));
        }
    }
}
