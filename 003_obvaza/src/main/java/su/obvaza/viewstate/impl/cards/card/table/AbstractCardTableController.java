/*
 * Pages through loyalty cards in a table built from a Clara XML template. After wiring,
 * claraReadyPhase binds the table to VOCard beans, adds a readable blocked-status column and hooks
 * up the back, forward and search buttons, all of which end in updateCardTable. That method
 * fetches one 15-card page inside a long-request task, clamps the page index and applies table and
 * label changes through UI.access. The filter, like flag and page index are shared mutable state:
 * search and the arrow buttons write them, and fetchData reads them. removeCard shows an
 * HTML-escaped confirmation whose inner listener does the deletion, and createCardFilled loads the
 * selected card with its client and card group.
 */
package su.obvaza.viewstate.impl.cards.card.table;

import com.vaadin.ui.Button;
import com.vaadin.ui.Notification;
import com.vaadin.ui.UI;
import com.vaadin.v7.data.Container;
import com.vaadin.v7.ui.CheckBox;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.Table;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.util.Optional;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.dozer.Mapper;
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
import su.obvaza.loyalty.api.models.cards.CardGroupTypes;
import su.obvaza.loyalty.api.models.cards.CardSearchResult;
import su.obvaza.loyalty.api.models.cards.Client;
import su.obvaza.loyalty.boot.webapp.ClaraWireCallback;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.vaadin.utils.tablehelper.VaadinTableManager;
import su.obvaza.viewstate.impl.ConfirmDialog;
import su.obvaza.viewstate.impl.SessionService;
import su.obvaza.viewstate.impl.cards.card.CardApiChecker;
import su.obvaza.viewstate.impl.cards.card.CardService;
import su.obvaza.viewstate.impl.cards.vo.VOCard;
import su.obvaza.viewstate.impl.cards.vo.VOCardGroup;
import su.obvaza.viewstate.impl.cards.vo.VOClient;
import su.obvaza.viewstate.impl.longresuest.LongRequestService;

@ClaraWired(templates = "cards--card-table-controller.xml")
public abstract class AbstractCardTableController implements ClaraWireCallback {

    private static final Logger log = LoggerFactory
            .getLogger(AbstractCardTableController.class);
    /**
     * Rows requested per page from the card API.
     */
    private static final int PAGE_SIZE = 15;
    /**
     * Zero-based page index. The back button can push it below zero and the forward button past
     * the end; updateCardTable clamps it before the page is shown.
     */
    private int page = 0;
    /**
     * Filter values are copied from the widgets only in search, so paging keeps using the last
     * searched filter even if the text field has since been edited.
     */
    private String numberFilter;
    private boolean numberLike;
    /**
     * Container returned by VaadinTableManager for the table; removeCard checks the current
     * selection against it.
     */
    private Container cardContainer;
    /**
     * Taken from the session in claraReadyPhase and passed to every API call; it is null before
     * that phase runs.
     */
    private LoyaltyUser loyaltyUser;
    @UiField("cardNumberFilter")
    private TextField cardNumberFilter;
    @UiField("cardTable")
    private Table cardTable;
    @UiField("tableBackButton")
    private Button tableBackButton;
    @UiField("tableForwardButton")
    private Button tableForwardButton;
    @UiField("pageNumber")
    private Label pageNumber;
    @UiField("cardTableRoot")
    private VerticalLayout cardTableRoot;
    @UiField("likeCheckBox")
    private CheckBox likeCheckBox;
    @UiField("searchButton")
    private Button searchButton;
    @UiField("CardSearch")
    private HorizontalLayout cardSearch;
    @UiField
    private HorizontalLayout pageControlLayout;
    private final ICampaignDataApi restCampaignDataApi;
    private final CardApiChecker cardApiChecker;
    private final LongRequestService longRequestService;
    private final CardService cardService;
    private final Mapper mapper;
    private final ICardDataApi cardDataApi;

    /**
     * Every collaborator except cardDataApi is injected as a Spring lazy proxy, so the real bean
     * is resolved on first use rather than at construction.
     */
    @Autowired
    public AbstractCardTableController(@Lazy ICampaignDataApi restCampaignDataApi,
            @Lazy CardApiChecker cardApiChecker,
            @Lazy LongRequestService longRequestService,
            @Lazy CardService cardService,
            @Lazy Mapper mapper,
            ICardDataApi cardDataApi) {
        this.restCampaignDataApi = restCampaignDataApi;
        this.cardApiChecker = cardApiChecker;
        this.longRequestService = longRequestService;
        this.cardService = cardService;
        this.mapper = mapper;
        this.cardDataApi = cardDataApi;
    }

    /**
     * Turns both a service exception (logged as a warning) and a null result into an empty
     * Optional. Either way, updateCardTable leaves the table and page label unchanged.
     */
    private Optional<CardSearchResult> fetchData() {
        try {
            return Optional.ofNullable(cardDataApi.findCardByPage(loyaltyUser,
                    "", page, PAGE_SIZE, numberFilter, numberLike, null, null));
        } catch (ServiceLoyaltyException e) {
            log.warn("Find cards", e);
            return Optional.empty();
        }
    }

    /**
     * Does nothing if the API check fails. Otherwise the whole refresh runs as a long request, and
     * every widget change inside it is wrapped in currentUI.access.
     */
    public void updateCardTable() {
        if (!cardApiChecker.isApiAccessible(true)) {
            return;
        }
        longRequestService.run(UI.getCurrent(), "Обновление списка карт", (currentUI, longOperation) -> {
            // Back on the first page leaves page at -1; it is reset here before fetching.
            if (page < 0) {
                page = 0;
            }
            Optional<CardSearchResult> cardSearchResultOpt = fetchData();
            int totalPages = cardSearchResultOpt.isPresent() ? cardSearchResultOpt.get().getTotalPages() : 0;
            // For example, with page 5 and 3 total pages the index becomes 2 and the data is
            // fetched again. With zero pages the index is kept.
            if (page >= totalPages && totalPages > 0) {
                page = totalPages - 1;
                cardSearchResultOpt = fetchData();
            }
            // A failed fetch skips all of the following steps, so the previous rows and label stay
            // visible.
            if (cardSearchResultOpt.isPresent()) {
                // The selection is read before the rows are cleared. It is reselected only if an
                // equal VOCard arrives on the new page.
                VOCard oldValue = (VOCard) cardTable.getValue();
                currentUI.access(() -> cardTable.removeAllItems());
                // Reread because the second fetch may have replaced the result.
                totalPages = cardSearchResultOpt.get().getTotalPages();
                // An empty page clears the table and shows a notification instead of rows.
                if (CollectionUtils.isEmpty(cardSearchResultOpt.get().getContent())) {
                    currentUI.access(() -> Notification.show("Карты не найдены"));
                } else {
                    CardSearchResult cardSearchResult = cardSearchResultOpt.get();
                    currentUI.access(() -> cardSearchResult.getContent().stream()
                            .map(card -> mapper.map(card, VOCard.class))
                            .forEach(voCard -> cardTable.getContainerDataSource().addItem(voCard)));
                    currentUI.access(() -> cardTable.refreshRowCache());
                    currentUI.access(() -> {
                        if (cardTable.getContainerDataSource().containsId(oldValue)) {
                            cardTable.select(oldValue);
                        }
                    });
                }
                // Label text for the user, one-based: page 0 of 4 shows "1/4". Zero total pages
                // shows "--/--".
                StringBuilder sb = new StringBuilder();
                if (totalPages > 0) {
                    sb.append(page + 1);
                    sb.append("/");
                    sb.append(totalPages);
                } else {
                    sb.append("--/--");
                }
                currentUI.access(() -> pageNumber.setValue(sb.toString()));
            }
        });
    }

    /**
     * Clears the widgets and table rows only. numberFilter, numberLike and page keep their last
     * searched values until the next search.
     */
    public void resetFields() {
        cardNumberFilter.setValue("");
        likeCheckBox.setValue(false);
        cardTable.setValue(null);
        cardTable.removeAllItems();
    }

    @Override
    public void claraReadyPhase() {
        // Must run before any fetch, since loyaltyUser is null until this point.
        loyaltyUser = SessionService.getUser();
        cardContainer = VaadinTableManager.processTableAndBeanType(cardTable, VOCard.class);
        // Maps the card's blocked flag to text: null gives "-", true gives the blocked label and
        // false gives the unblocked label.
        cardTable.addGeneratedColumn("blocked", (Table.ColumnGenerator & Serializable) (source, itemId, columnId) -> {
            VOCard voCard = (VOCard) itemId;
            return voCard.getBlocked() == null ? "-"
                    : (voCard.getBlocked() ? "Заблокирована"
                        : "Разблокирована");
        });
        // Called a second time, after the generated column is added; cardContainer holds the
        // container from this second call.
        cardContainer = VaadinTableManager.processTableAndBeanType(cardTable, VOCard.class);

        // Decrements without a lower bound; updateCardTable handles a negative index.
        tableBackButton.addClickListener((Button.ClickListener & Serializable) event -> {
            page--;
            updateCardTable();
        });

        // Increments without an upper bound; updateCardTable pulls the index back to the last
        // page.
        tableForwardButton.addClickListener((Button.ClickListener & Serializable) event -> {
            page++;
            updateCardTable();
        });

        searchButton.addClickListener((Button.ClickListener & Serializable) clickEvent -> search());
    }

    /**
     * Captures the filter widgets into the shared state and restarts from the first page.
     */
    private void search() {
        numberLike = likeCheckBox.getValue();
        numberFilter = cardNumberFilter.getValue();
        page = 0;
        updateCardTable();
    }

    /**
     * Checks the selection, API access, bonus-mode rule and container membership, in that order,
     * before any dialog appears. No data is deleted here.
     */
    public void removeCard() {
        VOCard viewCard = (VOCard) cardTable.getValue();
        if (viewCard == null) {
            Notification.show("Не выбрана карта для удаления.", Notification.Type.WARNING_MESSAGE);
            return;
        }
        if (!cardApiChecker.isApiAccessible(true)) {
            return;
        }
        CardGroup domainCardGroup = getCardGroup(viewCard);
        // A card whose group is in bonus mode cannot be removed when the card service is not in
        // bonus mode. The method returns without a message in that case.
        if (domainCardGroup != null && domainCardGroup.getCardmode().intValue() == CardGroupTypes.BONUS.getNumber() && !cardService.isBonusMode()) {
            return;
        }
        // A selection that is no longer among the loaded rows is cleared and treated as no
        // selection.
        if (!cardContainer.containsId(cardTable.getValue())) {
            cardTable.setValue(null);
            Notification.show("Не выбрана карта для удаления.", Notification.Type.WARNING_MESSAGE);
            return;
        }
        VOCard voCard = (VOCard) cardTable.getValue();
        // A client lookup error is only logged, and a missing client leaves voClient null. Either
        // case falls through to the "client not found" wording below.
        VOClient voClient = null;
        if (voCard.getIdclient() != null) {
            try {
                Client client = restCampaignDataApi.getClient(loyaltyUser,
                        voCard.getIdclient());
                if (client == null) {
                    log.warn("Client with id: {} not found", voCard.getIdclient());
                } else {
                    voClient = mapper.map(client, VOClient.class);
                }
            } catch (ServiceLoyaltyException e) {
                log.info("Get client error", e);
            }
        }
        // The message embeds bold tags, so card numbers, client names and ids are HTML-escaped to
        // keep them from changing the markup.
        StringBuilder builder = new StringBuilder();
        if (voClient != null) {
            builder.append("Карта с номером <b>").append(StringEscapeUtils.escapeHtml4(voCard.getNumber()));
            builder.append("</b> привязана к клиенту <b>").append(StringEscapeUtils.escapeHtml4(voClient.getName()))
                    .append("</b>. Отвязать карту и удалить? <br>");

        } else if (voCard.getIdclient() != null) {
            builder.append("Клиент с идентификатором <b>")
                    .append(StringEscapeUtils.escapeHtml4(voCard.getIdclient()))
                    .append("</b> не найден в базе.<br>")
                    .append("Действительно хотите удалить карту с номером <b>")
                    .append(StringEscapeUtils.escapeHtml4(voCard.getNumber())).append("</b>?");

        } else {
            builder.append("Действительно хотите удалить карту с номером <b>")
                    .append(StringEscapeUtils.escapeHtml4(voCard.getNumber())).append("</b>?");
        }
        // Deletion happens only if the user confirms, through RemoveCardOk.
        ConfirmDialog removeForm = new ConfirmDialog(new RemoveCardOk(), "Удаление карты", builder.toString());
        removeForm.showWidow();
    }

    /**
     * Returns null when the card has no group id, and also when the request fails; in the failure
     * case the user gets a warning notification first.
     */
    private CardGroup getCardGroup(VOCard viewCard) {
        CardGroup domainCardGroup = null;
        if (viewCard.getIdcardgroup() != null) {
            try {
                domainCardGroup = restCampaignDataApi.getCardGroup(loyaltyUser,
                        String.valueOf(viewCard.getIdcardgroup()));
            } catch (ServiceLoyaltyException e) {
                Notification.show("",
                        "Не удалось выполнить запрос к серверу при получении группы карты.",
                        Notification.Type.WARNING_MESSAGE);
                log.warn("Cash server has rejected card retrieve request.", e);
                return null;
            }
        }
        return domainCardGroup;
    }

    /**
     * Returns null when the API is not accessible, no row is selected, the card is missing on the
     * server, or any request fails. A missing client or group is replaced by the UNKNOWN
     * placeholder rather than causing a failure.
     */
    public VOCard createCardFilled() {
        VOCard viewCard = null;
        if (cardApiChecker.isApiAccessible(true)) {
            viewCard = (VOCard) getCardTable().getValue();
            if (viewCard == null) {
                return null;
            }
            Card domainCard;
            try {
                domainCard = cardDataApi.getCard(loyaltyUser, viewCard.getIdcard());
                if (domainCard == null) {
                    Notification.show("Карта не найдена на сервере", Notification.Type.WARNING_MESSAGE);
                    return null;
                }
                // From here viewCard is a fresh copy mapped from the server's card, not the object
                // held in the table.
                viewCard = mapper.map(domainCard, VOCard.class);
            } catch (ServiceLoyaltyException e) {
                Notification.show("Не удалось выполнить запрос к серверу при получении карты.",
                        Notification.Type.WARNING_MESSAGE);
                log.warn("Cash server has rejected card retrieve request.", e);
                return null;
            }
            if (viewCard.getIdclient() != null) {
                Client domainClient;
                try {
                    domainClient = restCampaignDataApi.getClient(loyaltyUser, viewCard.getIdclient());
                } catch (ServiceLoyaltyException e) {
                    Notification.show("Не удалось выполнить запрос к серверу при получении карты.",
                            Notification.Type.WARNING_MESSAGE);
                    log.warn("Cash server has rejected card retrieve request.", e);
                    return null;
                }
                VOClient viewClient = null;
                if (domainClient != null) {
                    viewClient = mapper.map(domainClient, VOClient.class);
                }
                if (viewClient == null) {
                    viewCard.setClient(VOClient.UNKNOWN_CLIENT);
                } else {
                    viewCard.setClient(viewClient);
                }
            }
            if (viewCard.getIdcardgroup() != null) {
                CardGroup domainCardGroup;
                try {
                    domainCardGroup = restCampaignDataApi.getCardGroup(loyaltyUser,
                            viewCard.getIdcardgroup().toString());
                } catch (ServiceLoyaltyException e) {
                    Notification.show("Не удалось выполнить запрос к серверу при получении группы карты.",
                            Notification.Type.WARNING_MESSAGE);
                    log.warn("Cash server has rejected card group retrieve request.", e);
                    return null;
                }
                VOCardGroup viewCardGroup = null;
                if (domainCardGroup != null) {
                    viewCardGroup = mapper.map(domainCardGroup, VOCardGroup.class);
                }
                // A missing group returns right away with the placeholder. This has the same
                // outcome as the final return.
                if (viewCardGroup == null) {
                    viewCard.setCardgroup(VOCardGroup.UNKNOWN_CARD_GROUP);
                    return viewCard;
                } else {
                    viewCard.setCardgroup(viewCardGroup);
                }
            }
        }
        return viewCard;
    }

    public int getPage() {
        return page;
    }

    public Table getCardTable() {
        return cardTable;
    }

    public VerticalLayout getCardTableRoot() {
        return cardTableRoot;
    }

    public HorizontalLayout getCardSearch() {
        return cardSearch;
    }

    public HorizontalLayout getPageControlLayout() {
        return pageControlLayout;
    }

    /**
     * Uses the table selection as it is at confirmation time, not the card named in the dialog
     * text. It checks that the card still exists on the server before deleting it.
     */
    private class RemoveCardOk implements Button.ClickListener {

        @Override
        public void buttonClick(Button.ClickEvent event) {
            if (cardTable.getValue() == null) {
                Notification.show("Карта не выбрана в списке.", Notification.Type.WARNING_MESSAGE);
                return;
            }
            if (!cardApiChecker.isApiAccessible(true)) {
                return;
            }

            String cardId = ((VOCard) cardTable.getValue()).getIdcard();
            Card cardToDelete;
            try {
                cardToDelete = cardDataApi.getCard(loyaltyUser, cardId);
                if (cardToDelete == null) {
                    Notification.show("Карта не найдена на сервере", Notification.Type.WARNING_MESSAGE);
                    return;
                }
                cardDataApi.deleteCard(loyaltyUser, cardId);
            } catch (ServiceLoyaltyException e) {
                log.warn("", e);
                Notification.show("", "Не удалось выполнить запрос к серверу при удалении карты",
                        Notification.Type.WARNING_MESSAGE);
                return;
            }
            // Reloads the current page, then clears the selection so that no stale row stays
            // selected.
            updateCardTable();
            cardTable.setValue(null);
        }
    }

}
