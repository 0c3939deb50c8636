/*
 * Runs the session's card screen: it fills the card table and the properties panel, and hooks each
 * toolbar button to a slide-out editor, asset view, history view or bulk tool. Most handlers
 * follow the same order: check the selection, check that the card and bonus APIs can be reached
 * and that bonus mode is on, then reload the card from the cash server before opening a panel.
 * Editors receive close handlers that save through the card API, refresh the table and collapse
 * their panel. Selecting a table row re-renders the properties panel from fresh card-group and
 * client data.
 */
package su.obvaza.viewstate.impl.cards.card;

import com.vaadin.ui.Button;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.v7.data.Container;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.event.ItemClickEvent;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;
import org.dozer.Mapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.vaadin.teemu.clara.binder.annotation.Permission;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.IBonusDataApi;
import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.ICardDataApi;
import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.cards.Card;
import su.obvaza.loyalty.api.models.cards.CardGroup;
import su.obvaza.loyalty.api.models.cards.CardGroupTypes;
import su.obvaza.loyalty.api.models.cards.Client;
import su.obvaza.loyalty.api.models.cards.bonuses.BonusCard;
import su.obvaza.loyalty.api.models.cards.bonuses.BonusCardExtended;
import su.obvaza.loyalty.boot.webapp.ClaraWireCallback;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.freemarker.FreemarkerException;
import su.obvaza.loyalty.freemarker.IFreemarkerService;
import su.obvaza.loyalty.vaadin.utils.tablehelper.VaadinTableManager;
import su.obvaza.viewstate.impl.SessionService;
import su.obvaza.viewstate.impl.SlidePanelService;
import su.obvaza.viewstate.impl.cards.CSObjectChecker;
import su.obvaza.viewstate.impl.cards.card.assets.CardAssetsController;
import su.obvaza.viewstate.impl.cards.card.edit.AbstractCardEditController;
import su.obvaza.viewstate.impl.cards.card.edit.CardEdit1LevelController;
import su.obvaza.viewstate.impl.cards.card.multi.AbstractMultiController;
import su.obvaza.viewstate.impl.cards.card.multi.MultiCardCreatorController;
import su.obvaza.viewstate.impl.cards.card.multi.MultiCardEditorController;
import su.obvaza.viewstate.impl.cards.card.table.CardTable1LevelController;
import su.obvaza.viewstate.impl.cards.historychanges.CardHistoryChangeController;
import su.obvaza.viewstate.impl.cards.vo.VOCard;
import su.obvaza.viewstate.impl.cards.vo.VOCardGroup;
import su.obvaza.viewstate.impl.cards.vo.VOClient;
import su.obvaza.viewstate.impl.group.asset.CardGroupAssetViewStateBuilder;
import su.obvaza.viewstate.impl.utils.CurrencyUtil;

/**
 * Session-scoped Spring bean, so each HTTP session gets its own controller, its own bound
 * components and its own properties component. It implements ClaraWireCallback, so the binder
 * calls claraReadyPhase once the template fields are set.
 */
@SuppressWarnings("serial")
@Component
@Scope("session")
@ClaraWired(templates = "cards--card-form-ui.xml")
public class CardController implements ClaraWireCallback {
    private static final Logger log = LoggerFactory.getLogger(CardController.class);
    /**
     * Lowercase marker searched for in lowercased exception messages to tell an authorization
     * failure from other server errors.
     */
    private static final String UNAUTHORIZED = "unauthorized";
    private final SlidePanelService slidePanelService;
    private final CardAssetsController cardAssetsController;
    private final CardGroupAssetViewStateBuilder cardGroupAssetViewStateBuilder;
    private final IBonusDataApi bonusDataApi;
    private final CardEdit1LevelController cardEdit1LevelController;
    private final CardTable1LevelController cardTable1LevelController;
    private final ICampaignDataApi restCampaignDataApi;
    private final Mapper mapper;
    private final CardApiChecker cardApiChecker;
    private final BonusApiChecker bonusApiChecker;
    private final CSCardChecker csCardChecker;
    private final CardHistoryChangeController cardHistoryChangeController;
    private final MultiCardCreatorController multiCardCreateController;
    private final MultiCardEditorController multiCardEditController;
    private final CardService cardService;
    private final ICardDataApi cardDataApi;

    @UiField
    private VerticalLayout cardRoot;
    @UiField
    private VerticalLayout tableParent;
    @UiField
    @Permission
    private Button addCardBtn;
    @UiField
    @Permission
    private Button editCardBtn;
    @UiField
    @Permission
    private Button removeCardBtn;
    @UiField
    @Permission
    private Button cardAssetsBtn;
    @UiField
    @Permission
    private Button cardGroupAssetBtn;
    @UiField
    private Button historyChangeBtn;
    @UiField
    private Panel propertiesPanel;
    @UiField
    private Panel cardTableHolder;
    @UiField
    @Permission
    private Button updateBonusStateBtn;
    @UiField
    @Permission
    private Button multiAddCardBtn;
    @UiField
    @Permission
    private Button multiEditCardBtn;

    /**
     * Built in the constructor around the injected template service, and reused for every render
     * in this session.
     */
    private final CardPropertiesComponent cardPropertiesComponent;

    @Autowired
    public CardController(
            @Lazy SlidePanelService slidePanelService,
            @Lazy CardAssetsController cardAssetsController,
            @Lazy CardGroupAssetViewStateBuilder cardGroupAssetViewStateBuilder,
            @Lazy IBonusDataApi bonusDataApi,
            @Lazy CardEdit1LevelController cardEdit1LevelController,
            @Lazy CardTable1LevelController cardTable1LevelController,
            @Lazy ICampaignDataApi restCampaignDataApi,
            @Lazy Mapper mapper,
            @Lazy CardApiChecker cardApiChecker,
            @Lazy BonusApiChecker bonusApiChecker,
            @Lazy CSCardChecker csCardChecker,
            @Lazy CardHistoryChangeController cardHistoryChangeController,
            @Lazy MultiCardCreatorController multiCardCreateController,
            @Lazy MultiCardEditorController multiCardEditController,
            @Lazy CardService cardService,
            ICardDataApi cardDataApi,
            IFreemarkerService freemarkerService) {
        this.slidePanelService = slidePanelService;
        this.cardAssetsController = cardAssetsController;
        this.cardGroupAssetViewStateBuilder = cardGroupAssetViewStateBuilder;
        this.bonusDataApi = bonusDataApi;
        this.cardEdit1LevelController = cardEdit1LevelController;
        this.cardTable1LevelController = cardTable1LevelController;
        this.restCampaignDataApi = restCampaignDataApi;
        this.mapper = mapper;
        this.cardApiChecker = cardApiChecker;
        this.bonusApiChecker = bonusApiChecker;
        this.csCardChecker = csCardChecker;
        this.cardHistoryChangeController = cardHistoryChangeController;
        this.multiCardCreateController = multiCardCreateController;
        this.multiCardEditController = multiCardEditController;
        this.cardService = cardService;
        this.cardDataApi = cardDataApi;
        this.cardPropertiesComponent = new CardPropertiesComponent(freemarkerService);
    }

    /**
     * Attaches the table and properties component to their panels, registers every listener, and
     * only then loads the table. The row-selection listener is therefore in place before the first
     * data arrives.
     */
    @Override
    public void claraReadyPhase() {
        cardTableHolder.setContent(cardTable1LevelController.getCardTableRoot());
        propertiesPanel.setContent(cardPropertiesComponent);

        // Opens the single-card editor in create mode. The editor content is set on the target
        // panel both before and after openCreate, and the panel is expanded last.
        addCardBtn.addClickListener((Button.ClickListener & Serializable) event -> {
            if (!cardApiChecker.isApiAccessible(true)){
                return;
            }
            Panel pan = slidePanelService.getTargetPanel(SlidePanelService.Location.CARDS_CARD);
            pan.setContent(cardEdit1LevelController.getCardEditorRoot());
            cardEdit1LevelController.openCreate(new AbstractCardEditController.CloseEventHandler() {
                @Override
                public void accept(final VOCard voCard) throws ServiceLoyaltyException {
                    // The API is checked again on save because the form may stay open for a long
                    // time after the first check.
                    if (!cardApiChecker.isApiAccessible(true)) {
                        return;
                    }
                    final Card card = mapper.map(voCard, Card.class);
                    // A card in a bonus-mode group is not saved at all when the bonus API can't be
                    // reached or bonus mode is off. Cards with no group skip this check.
                    if (card.getCardgroup() != null
                            && card.getCardgroup().getCardmode().intValue() == CardGroupTypes.BONUS.getNumber()
                            && (!bonusApiChecker.isApiAccessible(true) || !cardService.isBonusMode())) {
                        return;
                    }
                    // If postCard throws, the ServiceLoyaltyException leaves accept, so the bonus
                    // account step, the table refresh and the collapse are all skipped.
                    cardDataApi.postCard(SessionService.getUser(), card);
                    cardService.createBonusCardAndAccount(card, voCard, "Карта создана, но во время привязки карты к счету произошла ошибка. Обратитесь к администратору");
                    cardTable1LevelController.updateCardTable();
                    slidePanelService.setExpanded(SlidePanelService.Location.CARDS_CARD, false);
                }

                @Override
                public void reject(VOCard voCard) {
                    // Cancel still reloads the table before the panel is collapsed.
                    cardTable1LevelController.updateCardTable();
                    slidePanelService.setExpanded(SlidePanelService.Location.CARDS_CARD, false);
                }
            });
            slidePanelService.getTargetPanel(SlidePanelService.Location.CARDS_CARD).setContent(cardEdit1LevelController.getCardEditorRoot());
            slidePanelService.setExpanded(SlidePanelService.Location.CARDS_CARD, true);
        });

        // Double-clicking a row goes through editCardBtn.click(), so this listener also serves
        // double clicks.
        editCardBtn.addClickListener((Button.ClickListener & Serializable) event -> editCardCommand());

        // Opens the bonus operations view for the selected card. It needs a selection, a reachable
        // bonus API when the card's group is bonus-mode, a reachable card API and bonus mode on.
        cardAssetsBtn.addClickListener((Button.ClickListener & Serializable) event -> {
            if (cardTable1LevelController.getCardTable().getValue() == null){
                Notification.show("Карта для просмотра операций не выбрана в списке карт", Notification.Type.WARNING_MESSAGE);
                return;
            }
            VOCard viewCard = (VOCard) cardTable1LevelController.getCardTable().getValue();
            if (viewCard != null) {
                if (viewCard.getCardgroup() != null && viewCard.getCardgroup().getCardmode() != null) {
                    if (viewCard.getCardgroup().getCardmode().intValue() == CardGroupTypes.BONUS.getNumber()
                            && !bonusApiChecker.isApiAccessible(true)) {
                        return;
                    }
                }
                if (!cardApiChecker.isApiAccessible(true)) {
                    return;
                }
                if (!cardService.isBonusMode()) {
                    return;
                }
            }

            BonusCardExtended viewBonusCard = null;
            if (viewCard != null) {
                try {
                    // Checks the card in three steps: it must still exist on the cash server, the
                    // bonus server must know its number, and the cash server's number must still
                    // match the table row. For example, a row showing number 100 whose server copy
                    // now reads 101 is refused with a prompt to search again.
                    Card domainCard = cardDataApi.getCard(SessionService.getUser(), viewCard.getIdcard());
                    if (domainCard == null) {
                        Notification.show("Выбранная карта не найдена на кассовом сервере. Возможно она уже удалена.", Notification.Type.WARNING_MESSAGE);
                        return;
                    }
                    viewBonusCard = bonusDataApi.getBonusCard(viewCard.getNumber());
                    if (viewBonusCard == null) {
                        Notification.show("Выбранная карта не найдена на бонусном сервере.", Notification.Type.WARNING_MESSAGE);
                        return;
                    }
                    if (!domainCard.getNumber().equals(viewCard.getNumber())) {
                        Notification.show("Номер карты был изменен. Повторите поиск карты.", Notification.Type.ERROR_MESSAGE);
                        return;
                    }
                } catch (ServiceLoyaltyException ex) {
                    // Sorts errors by message: a message such as "HTTP 401 Unauthorized"
                    // lowercases to a match on the marker, "Card not found" is matched
                    // case-sensitively, and any other message gets a generic notice. Every branch
                    // logs the error and aborts.
                    if (ex.getMessage().toLowerCase().contains(UNAUTHORIZED)) {
                        Notification.show("Не удалось авторизоваться на бонусном сервере", Notification.Type.WARNING_MESSAGE);
                    } else if (ex.getMessage().contains("Card not found")) {
                        Notification.show("Выбранная карта не найдена на бонусном сервере.", Notification.Type.WARNING_MESSAGE);
                    } else {
                        Notification.show("Не удалось выполнить запрос к серверу", Notification.Type.WARNING_MESSAGE);
                    }
                    log.warn("Error while getting bonus card ", ex);
                    return;
                }
            }

            Panel pan = slidePanelService.getTargetPanel(SlidePanelService.Location.CARDS_ASSETS_FORM);
            pan.setContent(cardAssetsController.getAssetsRoot());
            // The asset controller gets the loaded bonus card and a close callback that only
            // collapses the assets panel.
            cardAssetsController.open(viewBonusCard, () -> slidePanelService.setExpanded(SlidePanelService.Location.CARDS_ASSETS_FORM, false));
            slidePanelService.setExpanded(SlidePanelService.Location.CARDS_ASSETS_FORM, true);
        });

        // Switches to the card-group asset view state only when the bonus API is reachable, bonus
        // mode is on and the session is authorized, checked in that order.
        cardGroupAssetBtn.addClickListener((Button.ClickListener & Serializable) event -> {
            if (!bonusApiChecker.isApiAccessible(true)) {
                return;
            }
            if (!cardService.isBonusMode()) {
                return;
            }
            if (!cardService.isAuthorized()) {
                return;
            }

            cardGroupAssetViewStateBuilder.activateViewState();
        });
        // Shows the change history of the selected card. The history root is put into its panel
        // before the server lookup, but the panel is expanded only after the card has been found
        // and its number still matches.
        historyChangeBtn.addClickListener((Button.ClickListener & Serializable) event -> {
            if (cardTable1LevelController.getCardTable().getValue() == null){
                Notification.show("Карта для просмотра истории не выбрана в списке карт", Notification.Type.WARNING_MESSAGE);
                return;
            }
            if (!cardApiChecker.isApiAccessible(true)) {
                return;
            }
            Panel pan = slidePanelService.getTargetPanel(SlidePanelService.Location.CARDS_TABLE_HISTORY_CHANGE);
            pan.setContent(cardHistoryChangeController.getHistoryChangeRoot());
            VOCard viewCard = (VOCard) cardTable1LevelController.getCardTable().getValue();
            Card domainCard;
            try {
                domainCard = cardDataApi.getCard(SessionService.getUser(), viewCard.getIdcard());
                if (domainCard == null) {
                    Notification.show("Выбранная карта не найдена на кассовом сервере. Возможно она уже удалена.", Notification.Type.WARNING_MESSAGE);
                    return;
                }
                if (!domainCard.getNumber().equals(viewCard.getNumber())) {
                    Notification.show("Номер карты был изменен. Повторите поиск карты.", Notification.Type.ERROR_MESSAGE);
                    return;
                }
            } catch (ServiceLoyaltyException ex) {
                // Only the authorization marker is told apart here; every other failure gets the
                // generic notice.
                if (ex.getMessage().toLowerCase().contains(UNAUTHORIZED)) {
                    Notification.show("Не удалось авторизоваться на бонусном сервере", Notification.Type.WARNING_MESSAGE);
                } else {
                    Notification.show("Не удалось выполнить запрос к серверу", Notification.Type.WARNING_MESSAGE);
                }
                log.warn("Error while getting bonus card", ex);
                return;
            }
            // The history controller receives the domain Card from the cash server, not the
            // table's view object.
            cardHistoryChangeController.open(domainCard, () -> slidePanelService.setExpanded(SlidePanelService.Location.CARDS_TABLE_HISTORY_CHANGE, false));
            slidePanelService.setExpanded(SlidePanelService.Location.CARDS_TABLE_HISTORY_CHANGE, true);
        });

        // Vaadin's Button.click() fires listeners only when the button is enabled, so disabling
        // the edit button also stops double-click editing.
        cardTable1LevelController.getCardTable().addItemClickListener((ItemClickEvent.ItemClickListener & Serializable) itemClickEvent -> {
            if (itemClickEvent.isDoubleClick()) {
                editCardBtn.click();
            }
        });

        // Deselecting a row passes null, and renderProperties then renders the template with no
        // card.
        cardTable1LevelController.getCardTable().addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
            renderProperties((VOCard) event.getProperty().getValue());
        });

        // The properties panel is re-rendered even when requireBSState stopped early at one of its
        // guards.
        updateBonusStateBtn.addClickListener((Button.ClickListener & Serializable) event -> {
            requireBSState();
            VOCard card = (VOCard) cardTable1LevelController.getCardTable().getValue();
            renderProperties(card);
        });

        removeCardBtn.addClickListener((Button.ClickListener & Serializable) event -> cardTable1LevelController.removeCard());

        multiAddCardBtn.addClickListener((Button.ClickListener & Serializable) event -> multiCreateCard());

        multiEditCardBtn.addClickListener((Button.ClickListener & Serializable) event -> multiEditCard());

        cardTable1LevelController.updateCardTable();
    }

    /**
     * Expands the bulk-create panel before open is called. accept refreshes the table and then
     * collapses through close; close on its own only collapses.
     */
    private void multiCreateCard() {
        if (!cardApiChecker.isApiAccessible(true)) {
            return;
        }

        Panel pan = slidePanelService.getTargetPanel(SlidePanelService.Location.CARDS_MULTI_CARD_CREATE);
        pan.setContent(multiCardCreateController.getMultiCardCreatorRoot());
        slidePanelService.setExpanded(SlidePanelService.Location.CARDS_MULTI_CARD_CREATE, true);

        multiCardCreateController.open(new AbstractMultiController.CloseEventHandler() {
            @Override
            public void accept() {
                cardTable1LevelController.updateCardTable();
                close();
            }

            @Override
            public void close() {
                slidePanelService.setExpanded(SlidePanelService.Location.CARDS_MULTI_CARD_CREATE, false);
            }
        });
    }

    /**
     * Same flow as multiCreateCard, but for the bulk-edit controller and its panel.
     */
    private void multiEditCard() {
        if (!cardApiChecker.isApiAccessible(true)) {
            return;
        }

        Panel pan = slidePanelService.getTargetPanel(SlidePanelService.Location.CARDS_MULTI_CARD_EDIT);
        pan.setContent(multiCardEditController.getMultiCardEditorRoot());
        slidePanelService.setExpanded(SlidePanelService.Location.CARDS_MULTI_CARD_EDIT, true);

        multiCardEditController.open(new AbstractMultiController.CloseEventHandler() {
            @Override
            public void accept() {
                cardTable1LevelController.updateCardTable();
                close();
            }

            @Override
            public void close() {
                slidePanelService.setExpanded(SlidePanelService.Location.CARDS_MULTI_CARD_EDIT, false);
            }
        });
    }

    /**
     * Updates balance, account number and bonus status on every card in the table from the bonus
     * server. Guards run in order: bonus API, bonus mode, a non-empty table, then authorization.
     * Only the empty-table case shows its own notice here.
     */
    private void requireBSState() {
        if (!bonusApiChecker.isApiAccessible(true)) {
            return;
        }

        if (!cardService.isBonusMode()) {
            return;
        }

        Container container = cardTable1LevelController.getCardTable().getContainerDataSource();

        if (container.size() == 0) {
            Notification.show("В таблице нет карт для обновления информации", Notification.Type.WARNING_MESSAGE);
            return;
        }

        if (!cardService.isAuthorized()) {
            return;
        }

        // The container's item ids are the VOCard objects themselves, so the setters change the
        // table's rows in place. A lookup that throws is logged at debug level and that card is
        // skipped; the other cards are still processed.
        for (Object id : container.getItemIds()) {
            VOCard voCard = (VOCard) id;
            try {
                BonusCardExtended bce = bonusDataApi.getBonusCard(voCard.getNumber());
                // The balance is formatted to a string with trailing zeroes by CurrencyUtil before
                // it is stored on the view object.
                String sBalance = CurrencyUtil.addTrailingZeroesLong(bce.getBalance());
                voCard.setAccountNumber(bce.getAccountNumber());
                voCard.setBalance(sBalance);
                voCard.setBonusState(bce.getStatus());
            } catch (ServiceLoyaltyException e) {
                log.debug("Card {} was not found on BS", voCard.getNumber(), e);
            }
        }
        // перерисовываем таблицу по уже изменённым элементам контейнера
        VaadinTableManager.decorateExistingContainer(cardTable1LevelController.getCardTable(), container, VOCard.class);
        // This tray notice appears even when some cards failed to update.
        Notification.show("Данные с бонусного сервера были обновлены", Notification.Type.TRAY_NOTIFICATION);
    }

    /**
     * Opens the editor for the selected card after reloading it. It reloads the card from the cash
     * server, resolves its client and card group, reads the bonus state for bonus cards, and takes
     * a snapshot that the save handler compares against.
     */
    private void editCardCommand(){
        if (cardTable1LevelController.getCardTable().getValue() == null) {
            Notification.show("Не выбрана карта для редактирования.", Notification.Type.WARNING_MESSAGE);
            return;
        }

        VOCard viewCard = null;
        // If the card API can't be reached, viewCard stays null and the method returns at the null
        // check below without opening the editor.
        if (cardApiChecker.isApiAccessible(true)) {
            viewCard = (VOCard) cardTable1LevelController.getCardTable().getValue();
            if (viewCard != null) {
                Card domainCard;
                try {
                    domainCard = cardDataApi.getCard(SessionService.getUser(), viewCard.getIdcard());
                    if (domainCard == null) {
                        Notification.show("Карта не найдена на сервере", Notification.Type.WARNING_MESSAGE);
                        return;
                    }
                    // From here on viewCard is a new view object mapped from the server copy, not
                    // the table's row object.
                    viewCard = mapper.map(domainCard, VOCard.class);
                } catch (ServiceLoyaltyException e) {
                    Notification.show("Не удалось выполнить запрос к серверу при получении карты.", Notification.Type.WARNING_MESSAGE);
                    log.warn("Cash server has rejected card retrieve request.", e);
                    return;
                }

                // A client id that the server doesn't resolve gives the UNKNOWN_CLIENT
                // placeholder, while a failed request aborts the edit. A card with an empty client
                // id gets no client.
                if (StringUtils.isNotEmpty(viewCard.getIdclient())) {
                    Client domainClient;
                    try {
                        domainClient = restCampaignDataApi.getClient(SessionService.getUser(), viewCard.getIdclient());
                    } catch (ServiceLoyaltyException e) {
                        Notification.show("Не удалось выполнить запрос к серверу при получении карты.", Notification.Type.WARNING_MESSAGE);
                        log.warn("Cash server has rejected card retrieve request", e);
                        return;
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

                // Card groups follow the same rules, with UNKNOWN_CARD_GROUP as the placeholder.
                // If the resolved group is bonus-mode while bonus mode is off, the edit is
                // abandoned.
                if (viewCard.getIdcardgroup() != null) {
                    CardGroup domainCardGroup;
                    try {
                        domainCardGroup = restCampaignDataApi.getCardGroup(SessionService.getUser(), viewCard.getIdcardgroup().toString());
                    } catch (ServiceLoyaltyException e) {
                        Notification.show("Не удалось выполнить запрос к серверу при получении группы карты.", Notification.Type.WARNING_MESSAGE);
                        log.warn("Cash server has rejected card group retrieve request", e);
                        return;
                    }
                    VOCardGroup viewCardGroup = null;
                    if (domainCardGroup != null) {
                        viewCardGroup = mapper.map(domainCardGroup, VOCardGroup.class);
                    }
                    if (viewCardGroup == null) {
                        viewCard.setCardgroup(VOCardGroup.UNKNOWN_CARD_GROUP);
                    } else {
                        viewCard.setCardgroup(viewCardGroup);
                    }

                    if (viewCardGroup != null && viewCardGroup.getCardmode() != null) {
                        if (viewCardGroup.getCardmode().intValue() == CardGroupTypes.BONUS.getNumber() && !cardService.isBonusMode()) {
                            return;
                        }
                    }
                }
            }
        }
        if (viewCard == null) {
            return;
        }

        // For bonus-mode groups with a reachable bonus API, the bonus server's status and account
        // number are copied onto the card, but only when a status is present. A bonus server error
        // is only logged, and the editor still opens.
        if (viewCard.getCardgroup() != null && viewCard.getCardgroup().getCardmode() != null) {
            if (CardGroupTypes.BONUS.getNumber() == viewCard.getCardgroup().getCardmode().intValue()
                    && bonusApiChecker.isApiAccessible(true)) {
                try {
                    BonusCard bonusCard = bonusDataApi.getBonusCard(viewCard.getNumber());
                    if (bonusCard != null) {
                        if (bonusCard.getStatus() != null) {
                            viewCard.setBonusState(bonusCard.getStatus());
                            viewCard.setAccountNumber(bonusCard.getAccountNumber());
                        }
                    }
                } catch (ServiceLoyaltyException e) {
                    log.warn("Bonus server has rejected card retrieve request", e);
                }
            }
        }

        Panel pan = slidePanelService.getTargetPanel(SlidePanelService.Location.CARDS_CARD);
        pan.setContent(cardEdit1LevelController.getCardEditorRoot());
        // используем это, чтобы определить, было ли удалено тело карты.
        final Card cached = mapper.map(viewCard, Card.class);

        cardEdit1LevelController.openEdit(viewCard, new AbstractCardEditController.CloseEventHandler(){
            @Override
            public void accept(VOCard voCard) {
                if (!cardApiChecker.isApiAccessible(true)) {
                    return;
                }

                // Checks both the pre-edit snapshot and the edited card. For example, a card moved
                // from a bonus group to a regular one has oldCardIsBonus true and
                // cardHasBecomeBonus false, so the authorization check still applies.
                boolean oldCardIsBonus = cached.getCardgroup() != null && cached.getCardgroup().getCardmode() != null && CardGroupTypes.BONUS.getNumber() == cached.getCardgroup().getCardmode();
                boolean cardHasBecomeBonus = voCard.getCardgroup() != null && voCard.getCardgroup().getCardmode() != null && CardGroupTypes.BONUS.getNumber() == voCard.getCardgroup().getCardmode();

                // бонусная карта не сохраняется, если бонусный сервер доступен, но авторизация не пройдена
                if ((oldCardIsBonus || cardHasBecomeBonus) && bonusApiChecker.isApiAccessible(true)
                        && !cardService.isAuthorized()) {
                    // Returning here leaves the slide panel expanded, since setExpanded is not
                    // called.
                    return;
                }
                // The edited card is compared with the snapshot taken when the editor opened, and
                // the callback chosen decides between an update and a re-insert.
                csCardChecker.doIfObjectNotAltered(mapper.map(voCard, Card.class), cached, new CSObjectChecker.ObjectExistCallback<Card>() {
                    @Override
                    public void onObjectTheSame(Card objectFromCs, Card cardToSave) {
                        saveAnyway(objectFromCs, cardToSave);

                    }

                    @Override
                    public void onObjectIsChanged(Card objectFromCs, Card objectToSave) {
                        saveAnyway(objectFromCs, objectToSave);
                    }

                    @Override
                    public void onObjectIsRemoved(Card objectToSave) {
                        saveRemoved(objectToSave);
                    }

                    // On success it links the bonus account, refreshes the table and collapses the
                    // editor. On failure it shows a notice and the editor panel stays open.
                    private void saveAnyway(Card objectFromCs, Card objectToSave) {
                        try {
                            cardDataApi.putCard(SessionService.getUser(), objectToSave);
                            cardService.createBonusCardAndAccount(objectToSave, voCard, "Карта отредактирована, но во время привязки карты к счету произошла ошибка. Обратитесь к администратору");
                            cardTable1LevelController.updateCardTable();
                            slidePanelService.setExpanded(SlidePanelService.Location.CARDS_CARD, false);
                        } catch (ServiceLoyaltyException e) {
                            Notification.show("Не удалось выполнить запрос к серверу при сохранении карты. Возможно карта была удалена.", Notification.Type.WARNING_MESSAGE);
                            log.warn("Cash server has rejected card update request", e);
                        }
                    }
                    // The card no longer exists on the server, so it is inserted with postCard
                    // instead of updated. The failure notice therefore suggests the number may
                    // already be taken.
                    private void saveRemoved(Card objectToSave) {

                        try {
                            cardDataApi.postCard(SessionService.getUser(), objectToSave);
                            cardService.createBonusCardAndAccount(objectToSave, voCard, "Карта отредактирована, но во время привязки карты к счету произошла ошибка. Обратитесь к администратору");
                            cardTable1LevelController.updateCardTable();
                            slidePanelService.setExpanded(SlidePanelService.Location.CARDS_CARD, false);
                        } catch (ServiceLoyaltyException e) {
                            Notification.show("Не удалось выполнить запрос к серверу при сохранении карты. Возможно номер карты уже есть в базе данных.", Notification.Type.WARNING_MESSAGE);
                            log.warn("Cash server has rejected card update request", e);
                        }
                    }
                });
            }

            @Override
            public void reject(VOCard voCard) {
                cardTable1LevelController.updateCardTable();
                slidePanelService.setExpanded(SlidePanelService.Location.CARDS_CARD, false);
            }
        });
        // The properties panel is rendered from the table's selected row, not from the reloaded
        // viewCard.
        slidePanelService.setExpanded(SlidePanelService.Location.CARDS_CARD, true);
        renderProperties((VOCard) cardTable1LevelController.getCardTable().getValue());
    }

    /**
     * Refreshes the card's group and client from the campaign API, then renders the template. The
     * card passed in is the table's row object, so both fields are cleared and set on it directly.
     * A failed or empty lookup leaves the field null rather than stale.
     */
    private void renderProperties(VOCard card){
        try {
            if (card != null) {
                try {
                    card.setCardgroup(null);
                    CardGroup domainCardGroup = restCampaignDataApi.getCardGroup(SessionService.getUser(), String.valueOf(card.getIdcardgroup()));
                    if (domainCardGroup != null) {
                        VOCardGroup cardGroup = mapper.map(domainCardGroup, VOCardGroup.class);
                        card.setCardgroup(cardGroup);
                    }
                } catch (ServiceLoyaltyException e) {
                    log.warn("card group api is unreachable", e);
                }
                // Each lookup has its own try, so an unreachable card-group API doesn't prevent
                // the client from loading.
                try {
                    card.setClient(null);
                    Client domainClient = restCampaignDataApi.getClient(SessionService.getUser(), String.valueOf(card.getIdclient()));
                    if (domainClient != null) {
                        VOClient client = mapper.map(domainClient, VOClient.class);
                        card.setClient(client);
                    }
                } catch (ServiceLoyaltyException e) {
                    log.warn("client api is unreachable", e);
                }
            }
            cardPropertiesComponent.render(card);
        } catch (FreemarkerException e) {
            log.error("Unable to render card template. Seems like template syntax error. {0}", e);
        }
    }


    /**
     * Lets code outside this controller reload the card table.
     */
    public void refreshCardTable() {
        cardTable1LevelController.updateCardTable();
    }

    /**
     * Root layout of the bound template, for embedding this screen in an outer view.
     */
    public VerticalLayout getCardRoot() {
        return cardRoot;
    }

    /**
     * The button getters expose the bound buttons to callers outside this controller; the click
     * handling stays in claraReadyPhase.
     */
    public Button getAddCardBtn() {
        return addCardBtn;
    }

    public Button getEditCardBtn() {
        return editCardBtn;
    }

    public Button getRemoveCardBtn() {
        return removeCardBtn;
    }

    public Button getCardAssetsBtn() {
        return cardAssetsBtn;
    }

    public Button getCardGroupAssetBtn() {
        return cardGroupAssetBtn;
    }

    public Button getUpdateBonusStateBtn() {
        return updateBonusStateBtn;
    }

    public Button getMultiAddCardBtn() {
        return multiAddCardBtn;
    }

    public Button getMultiEditCardBtn() {
        return multiEditCardBtn;
    }
}
