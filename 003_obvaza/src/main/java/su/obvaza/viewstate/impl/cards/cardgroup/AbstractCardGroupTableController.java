/*
 * Shows card groups from the campaign API as a paged, name-filtered Vaadin table and lets the user
 * delete a group, but only when no cards reference it. claraReadyPhase must run first, once Clara
 * has bound the @UiField components: it reads the session user, builds the container, adds the
 * type column and attaches the paging and search listeners. The listeners and updateCardGroupTable
 * share page, nameFilter, nameLike and cardGroupSearchResult. updateCardGroupTable runs the fetch
 * through LongRequestService and pushes every UI change through UI.access; deletion goes
 * removeCardGroup, then the confirm dialog, then RemoveCardGroupOk.
 */
package su.obvaza.viewstate.impl.cards.cardgroup;

import com.vaadin.ui.Button;
import com.vaadin.ui.Notification;
import com.vaadin.ui.UI;
import com.vaadin.v7.data.Container;
import com.vaadin.v7.ui.CheckBox;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.Table;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.dozer.DozerBeanMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.ICardDataApi;
import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.LoyaltyUser;
import su.obvaza.loyalty.api.models.cards.Card;
import su.obvaza.loyalty.api.models.cards.CardGroup;
import su.obvaza.loyalty.api.models.cards.CardGroupSearchResult;
import su.obvaza.loyalty.api.models.cards.CardGroupTypes;
import su.obvaza.loyalty.boot.webapp.ClaraWireCallback;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.vaadin.utils.tablehelper.VaadinTableManager;
import su.obvaza.viewstate.impl.ConfirmDialog;
import su.obvaza.viewstate.impl.SessionService;
import su.obvaza.viewstate.impl.cards.vo.VOCardGroup;
import su.obvaza.viewstate.impl.longresuest.LongRequestService;

@ClaraWired(templates = "cards--card-group-table-controller.xml")
public abstract class AbstractCardGroupTableController implements ClaraWireCallback {
    private static final Logger log = LoggerFactory.getLogger(AbstractCardGroupTableController.class);
    /**
     * Passed as the page size on every findCardGroupByPage call.
     */
    private static final int PAGE_SIZE = 15;
    private static final int MIN_INPUT_LENGTH = 0;

    /**
     * Snapshots of the filter inputs, taken only on a search click or loadingCardGroup, so paging
     * keeps the last searched filter even if the text field has since been edited.
     */
    private String nameFilter;
    private boolean nameLike;

    /**
     * Zero-based page index, shown to the user as page + 1; it can briefly leave range and is
     * clamped in updateCardGroupTable.
     */
    private int page = 0;

    /**
     * Last search result, from which updateCardGroupTable reads totalPages; the paging listeners
     * ignore clicks while it is null.
     */
    private CardGroupSearchResult cardGroupSearchResult;
    private Container cardGroupContainer;

    private LoyaltyUser loyaltyUser;

    @UiField
    private VerticalLayout cardGroupTableRoot;
    @UiField
    private TextField cardGroupNameFilter;
    @UiField
    private CheckBox nameLikeCheckBox;
    @UiField
    private Table cardGroupTable;
    @UiField
    private Button tableBackButton;
    @UiField
    private Button tableForwardButton;
    @UiField
    private Label pageNumber;
    @UiField
    private Button cardGroupNameFilterBtn;
    @UiField
    private Button searchButton;

    private final ICampaignDataApi restCampaignDataApi;
    private final DozerBeanMapper dozerBeanMapper;
    private final CardGroupApiChecker cardGroupApiChecker;
    private final LongRequestService longRequestService;

    private final ICardDataApi cardDataApi;

    @Autowired
    public AbstractCardGroupTableController(@Lazy ICampaignDataApi restCampaignDataApi,
                                            @Lazy DozerBeanMapper dozerBeanMapper,
                                            @Lazy CardGroupApiChecker cardGroupApiChecker,
                                            @Lazy LongRequestService longRequestService,
                                            @Lazy ICardDataApi cardDataApi) {
        this.restCampaignDataApi = restCampaignDataApi;
        this.dozerBeanMapper = dozerBeanMapper;
        this.cardGroupApiChecker = cardGroupApiChecker;
        this.longRequestService = longRequestService;
        this.cardDataApi = cardDataApi;
    }

    public VerticalLayout getCardGroupTableRoot() {
        return cardGroupTableRoot;
    }

    public Table getCardGroupTable() {
        return cardGroupTable;
    }

    /**
     * Stores the result in cardGroupSearchResult for the caller to read totalPages, and returns
     * null on ServiceLoyaltyException, leaving the field holding the previous result.
     */
    private List<CardGroup> fetchData() {
        log.debug("Fetch data cardGroup");
        try {
            cardGroupSearchResult = restCampaignDataApi.findCardGroupByPage(loyaltyUser, "", page, PAGE_SIZE, nameFilter, nameLike);
            return cardGroupSearchResult.getContent();
        } catch (ServiceLoyaltyException e) {
            // Called from the long-request callback, so the warning goes through UI.access like
            // the other UI updates there.
            cardGroupTable.getUI().access(() -> Notification.show("", "Не удалось выполнить запрос к серверу при поиске групп карт", Notification.Type.WARNING_MESSAGE));
            return null;
        }
    }

    @Override
    public void claraReadyPhase() {
        // Read once per wiring; fetches and deletion use this user, while removeCardGroup's card
        // lookup reads SessionService again.
        loyaltyUser = SessionService.getUser();

        //Для таблицы

        cardGroupContainer =
                VaadinTableManager.processTableAndBeanType(cardGroupTable, VOCardGroup.class);

        // Lookup from a type's number to the type, built once and captured by the column generator
        // below.
        Map<Integer, CardGroupTypes> types = new HashMap<>();

        for (CardGroupTypes type : CardGroupTypes.values()) {
            types.put(type.getNumber(), type);
        }

        // Renders cardmode as the matching type's name, or a fixed fallback text when the number
        // matches no type; the Serializable intersection cast lets the listener be serialized with
        // the session.
        cardGroupTable.addGeneratedColumn("cardmode", (Table.ColumnGenerator & Serializable) (source, itemId, columnId) -> {
            VOCardGroup cardGroup = (VOCardGroup) itemId;
            if (types.get(cardGroup.getCardmode()) != null) {
                return types.get(cardGroup.getCardmode()).getName();
            } else {
                return "Неизвестно";
            }
        });

        tableBackButton.addClickListener((Button.ClickListener & Serializable) event -> {
            if (cardGroupSearchResult == null) {
                return;
            }

            // On page 0 this gives -1; updateCardGroupTable resets it to 0 and refetches the first
            // page.
            page--;
            updateCardGroupTable();
        });
        tableForwardButton.addClickListener((Button.ClickListener & Serializable) event -> {
            if (cardGroupSearchResult == null) {
                return;
            }
            // Past the end, e.g. totalPages 3 and page 2 becomes 3: the fetch of page 3 trips the
            // check in updateCardGroupTable, which sets page to 2 and fetches again.
            page++;
            updateCardGroupTable();
        });

        searchButton.addClickListener((Button.ClickListener & Serializable) clickEvent -> {
            // A new search copies both inputs and restarts from the first page.
            nameFilter = (String) cardGroupNameFilter.getValue();
            nameLike = (Boolean) nameLikeCheckBox.getValue();
            page = 0;
            updateCardGroupTable();
        });

        // Non-null empty result so the back and forward buttons work before any search.
        cardGroupSearchResult = new CardGroupSearchResult();
    }

    /**
     * Clears inputs, selection and rows, but leaves nameFilter, nameLike and page as they were
     * until the next search or loadingCardGroup.
     */
    public void resetFields() {
        this.cardGroupNameFilter.setValue("");
        this.nameLikeCheckBox.setValue(false);
        cardGroupTable.setValue(null);
        cardGroupContainer.removeAllItems();
    }

    /**
     * Same steps as the search button listener, for callers outside this class.
     */
    public void loadingCardGroup() {
        nameFilter = (String) cardGroupNameFilter.getValue();
        nameLike = (Boolean) nameLikeCheckBox.getValue();
        page = 0;
        updateCardGroupTable();
    }

    /**
     * Обновляет список групп карт
     */
    public void updateCardGroupTable() {
        // Stops without touching the table when the checker reports the API inaccessible.
        if (!cardGroupApiChecker.isApiAccessible(true)) {
            return;
        }
        // Selection is captured before the rows are cleared so it can be restored if the reloaded
        // page still contains it.
        VOCardGroup group = (VOCardGroup) cardGroupTable.getValue();
        longRequestService.run(UI.getCurrent(), "Обновление списка групп карт", (currentUI, longOperation) -> {
            // Rows are cleared first, so a failed or empty fetch leaves an empty table.
            currentUI.access(() -> cardGroupTable.getContainerDataSource().removeAllItems());

            if (page < 0) {
                page = 0;
            }
            List<CardGroup> domainCardGroups = fetchData();

            int totalPages = cardGroupSearchResult.getTotalPages();
            // The totalPages > 0 guard keeps page at 0 when nothing matches; otherwise it would
            // become -1.
            if (page >= totalPages && totalPages > 0) {
                page = totalPages - 1;
                domainCardGroups = fetchData();
            }

            StringBuilder sb = new StringBuilder();

            // E.g. index 1 of 5 pages shows "2/5"; with no pages the label shows "--/--".
            if (totalPages > 0) {
                sb.append(page + 1);
                sb.append("/");
                sb.append(totalPages);
            } else {
                sb.append("--/--");
            }
            currentUI.access(() -> pageNumber.setValue(sb.toString()));

            // The page label is already updated at this point; only the rows stay empty.
            if (domainCardGroups == null || domainCardGroups.isEmpty()) {
                currentUI.access(() -> Notification
                        .show("Группы карт не найдены"));
                return;
            }

            // Domain groups are mapped to VOCardGroup, the bean type the container was built for.
            List<VOCardGroup> voCards = domainCardGroups.stream()
                    .map(cardGroup -> dozerBeanMapper.map(cardGroup, VOCardGroup.class))
                    .collect(Collectors.toList());

            currentUI.access(() -> {
                voCards.forEach(voCardGroup -> {
                    cardGroupContainer.addItem(voCardGroup);
                });

                // Selection is cleared and set back only if the container reports it holds the
                // previous group.
                cardGroupTable.select(null);
                if (cardGroupContainer.containsId(group)) {
                    cardGroupTable.select(group);
                }
            });
        });
    }

    /**
     * Runs the checks in order (selection, API access, referencing cards, selection still listed)
     * and only then opens the confirmation whose OK handler deletes.
     */
    void removeCardGroup() {
        if (cardGroupTable.getValue() == null) {
            Notification.show("Не выбрана группа карт для удаления.",
                    Notification.Type.WARNING_MESSAGE);
            return;
        }
        if (!cardGroupApiChecker.isApiAccessible(true)) {
            return;
        }

        // Queries cards filtered by the selected group's id; any non-empty result blocks deletion.
        List<Card> foundCards = cardDataApi.findCard(SessionService.getUser(), null, 0, 1, null, false, ((VOCardGroup) cardGroupTable.getValue()).getIdCardGroup(), null);
        if (!CollectionUtils.isEmpty(foundCards)) {
            //если есть хотя бы одна карта этой группы - запрещаем удаление
            UI.getCurrent().access(() -> Notification.show("Нельзя удалить группу карт, так как зарегистрированы карты, использующие данную группу", Notification.Type.ERROR_MESSAGE));
            return;
        }

        // A selection no longer in the container, e.g. after a reload, is dropped instead of being
        // offered for deletion.
        if (!cardGroupContainer.containsId(cardGroupTable.getValue())) {
            cardGroupTable.setValue(null);
            return;
        }

        ConfirmDialog removeForm = new ConfirmDialog(
                new RemoveCardGroupOk(),
                "Удаление группы карт",
                "Действительно хотите удалить группу карт?",
                ((VOCardGroup) cardGroupTable.getValue()).getName());

        removeForm.showWidow();
    }

    /**
     * Inner, non-static class so the OK handler reads the controller's current table selection and
     * APIs at click time.
     */
    private class RemoveCardGroupOk implements Button.ClickListener {
        /**
         * Удаляет группу карт с сервера
         */
        @Override
        public void buttonClick(Button.ClickEvent event) {
            // Checked again because the selection can change while the dialog is open.
            if (cardGroupTable.getValue() == null) {
                Notification.show("Группа карт не выбрана в списке.",
                        Notification.Type.WARNING_MESSAGE);
                return;
            }
            if (!cardGroupApiChecker.isApiAccessible(true)) {
                return;
            }

            Integer cardGroupId = ((VOCardGroup) cardGroupTable.getValue()).getIdCardGroup();
            try {
                // The group is re-read by its id as a string before deletion; a null result stops
                // with a warning.
                CardGroup cardGroupToDelete = restCampaignDataApi.getCardGroup(loyaltyUser, String.valueOf(cardGroupId));
                if (cardGroupToDelete == null) {
                    Notification.show("Группа карт не найдена на сервере",
                            Notification.Type.WARNING_MESSAGE);
                    return;
                }
                restCampaignDataApi.deleteCardGroup(loyaltyUser, cardGroupId);
            } catch (ServiceLoyaltyException e) {
                Notification.show("", "Не удалось выполнить запрос к серверу при удалении группы карт",
                        Notification.Type.WARNING_MESSAGE);
                return;
            }

            // The reload captures the still-selected, now deleted group, which will not be in the
            // new page; the selection is then cleared right after the reload is started.
            updateCardGroupTable();
            cardGroupTable.setValue(null);
        }
    }

}
