/*
 * Shows a table of loyalty cards inside a form, with buttons to create, edit and view assets for a
 * card, to refresh bonus states, and OK and Cancel buttons that report the selected row to a
 * Callback. Clara binds the UI fields and then calls claraReadyPhase, which wires the listeners;
 * open then stores the callback, applies subclass rules and loads the table. Subclasses supply the
 * table, editor and assets controllers and the slide panel locations where the editor and assets
 * views open. Each action checks that the needed APIs are reachable before calling the card or
 * bonus servers, and stops without further action when a check fails.
 */
package su.obvaza.viewstate.impl.cards.card.tableext;

import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.v7.data.Container;
import com.vaadin.v7.ui.Table;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;

import org.dozer.Mapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.vaadin.teemu.clara.binder.annotation.Permission;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.IBonusDataApi;
import su.obvaza.loyalty.api.ICardDataApi;
import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.LoyaltyUser;
import su.obvaza.loyalty.api.models.cards.Card;
import su.obvaza.loyalty.api.models.cards.CardGroupTypes;
import su.obvaza.loyalty.api.models.cards.bonuses.BonusCard;
import su.obvaza.loyalty.api.models.cards.bonuses.BonusCardExtended;
import su.obvaza.loyalty.boot.webapp.ClaraWireCallback;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.vaadin.utils.tablehelper.VaadinTableManager;
import su.obvaza.viewstate.impl.SessionService;
import su.obvaza.viewstate.impl.SlidePanelService;
import su.obvaza.viewstate.impl.cards.card.BonusApiChecker;
import su.obvaza.viewstate.impl.cards.card.CardApiChecker;
import su.obvaza.viewstate.impl.cards.card.CardService;
import su.obvaza.viewstate.impl.cards.card.assets.CardAssetsController;
import su.obvaza.viewstate.impl.cards.card.edit.AbstractCardEditController;
import su.obvaza.viewstate.impl.cards.card.table.AbstractCardTableController;
import su.obvaza.viewstate.impl.cards.client.ClientApiChecker;
import su.obvaza.viewstate.impl.cards.vo.VOCard;
import su.obvaza.viewstate.impl.utils.CurrencyUtil;

/**
 * Переиспользуемый контроллер для таблицы карт
 * могут быть разные параметры и родительские view
 */
@ClaraWired(templates = "cards--client-card-table-form.xml")
public abstract class AbstractCardTableExtController implements ClaraWireCallback {
    private static final Logger log = LoggerFactory.getLogger(AbstractCardTableExtController.class);
    
    /**
     * Compared against the lower-cased exception message, so this constant must stay lower-case
     * for the match to work.
     */
    private static final String UNAUTHORIZED = "unauthorized";

    /**
     * Read from the session in claraReadyPhase and passed to every cardDataApi call; it stays null
     * until that phase has run.
     */
    private LoyaltyUser loyaltyUser;

    /**
     * Set by open; while it is null, the OK and Cancel buttons do nothing.
     */
    private AbstractCardTableExtController.Callback callback;

    @UiField
    private VerticalLayout cardEditorRoot;

    @UiField
    private Panel contentPanel;

    @UiField("cancelBtn")
    private Button cancelButton;

    @UiField("okBtn")
    private Button okButton;

    @UiField
    @Permission
    private Button addNewCard;

    @UiField
    @Permission
    private Button editCardBtn;

    @UiField
    @Permission
    private Button assetsBtn;

    @UiField
    @Permission
    private Button updateBonusStateBtn;

    private final CardApiChecker cardApiChecker;
    private final ClientApiChecker clientApiChecker;
    private final BonusApiChecker bonusApiChecker;
    private final SlidePanelService slidePanelService;
    private final IBonusDataApi bonusDataApi;
    private final ICardDataApi cardDataApi;
    private final CardService cardService;
    private final Mapper mapper;

    protected AbstractCardTableExtController(@Lazy CardApiChecker cardApiChecker,
                                             @Lazy ClientApiChecker clientApiChecker,
                                             @Lazy BonusApiChecker bonusApiChecker,
                                             SlidePanelService slidePanelService,
                                             @Lazy IBonusDataApi bonusDataApi,
                                             CardService cardService,
                                             Mapper mapper,
                                             ICardDataApi cardDataApi) {
        this.cardApiChecker = cardApiChecker;
        this.clientApiChecker = clientApiChecker;
        this.bonusApiChecker = bonusApiChecker;
        this.slidePanelService = slidePanelService;
        this.bonusDataApi = bonusDataApi;
        this.cardDataApi = cardDataApi;
        this.cardService = cardService;
        this.mapper = mapper;
    }

    /**
     * Called on every action to read the selection, the container or the table, and to refresh the
     * table.
     */
    protected abstract AbstractCardTableController getCardTableController();

    protected abstract SlidePanelService.Location getCurrentLocation();

    /**
     * Paired with getCardLocation: the editor root is placed in the panel at that location for
     * both create and edit.
     */
    protected abstract AbstractCardEditController getCardEdit();

    protected abstract SlidePanelService.Location getCardLocation();

    /**
     * Paired with getCardAssetLocation in the same way for the assets view.
     */
    protected abstract CardAssetsController getCardAssetController();

    protected abstract SlidePanelService.Location getCardAssetLocation();

    /**
     * Called by open before the table is refreshed.
     */
    protected abstract void applyRules();

    @Override
    public void claraReadyPhase() {
        this.loyaltyUser = SessionService.getUser();

        this.contentPanel.setContent(getCardTableController().getCardTableRoot());
        getCardTableController().resetFields();

        // Each lambda is cast to an intersection with Serializable so the listener can be
        // serialized with the Vaadin session.
        this.addNewCard.addClickListener((Button.ClickListener & Serializable) event -> createCard());
        this.editCardBtn.addClickListener((Button.ClickListener & Serializable) event -> editCard());
        this.assetsBtn.addClickListener((Button.ClickListener & Serializable) event -> cardAssets());
        this.updateBonusStateBtn.addClickListener((Button.ClickListener & Serializable) event -> requireBSState());

        this.okButton.addClickListener((Button.ClickListener & Serializable) event -> {
            if (callback != null) {
                // Passes the current table value, which is null when no row is selected, so a
                // Callback must accept null.
                callback.ok((VOCard) getCardTableController().getCardTable().getValue());
            }
        });

        this.cancelButton.addClickListener((Button.ClickListener & Serializable) event -> {
            if (callback != null) {
                callback.cancel();
            }
        });
    }

    /**
     * Order matters: the callback is stored first so OK and Cancel work at once, and applyRules
     * runs before updateCardTable.
     */
    public void open(AbstractCardTableExtController.Callback callback) {
        this.callback = callback;
        applyRules();
        getCardTableController().updateCardTable();
    }

    /**
     * Gates in order: bonus API reachable, card API reachable, bonus mode on, a row selected, user
     * authorized; failing any gate returns without opening the assets panel, and only the
     * missing-selection gate shows a message here.
     */
    private void cardAssets() {
        if (!this.bonusApiChecker.isApiAccessible(true)) return;
        if (!this.cardApiChecker.isApiAccessible(true)) return;
        if (!this.cardService.isBonusMode()) return;

        if (getCardTableController().getCardTable().getValue() == null) {
            Notification.show("Не выбрана карта из списка карт.", Notification.Type.WARNING_MESSAGE);
            return;
        }

        if (!this.cardService.isAuthorized()) return;
        final VOCard viewCard = (VOCard) getCardTableController().getCardTable().getValue();
        BonusCardExtended viewBonusCard = null;

        if (viewCard != null) {
            try {
                // Re-reads the card by id from the cash server to catch rows that have become
                // stale since the table was loaded.
                Card domainCard = cardDataApi.getCard(loyaltyUser, viewCard.getIdcard());
                if (domainCard == null) {
                    Notification.show(
                            "Выбранная карта не найдена на кассовом сервере. Возможно она уже удалена.",
                            Notification.Type.WARNING_MESSAGE);
                    return;
                } else {
                    // The bonus server is queried by card number, not by id, so the number shown
                    // in the row must still be current.
                    viewBonusCard = bonusDataApi.getBonusCard(viewCard.getNumber());
                    if (viewBonusCard == null) {
                        Notification.show("Выбранная карта не найдена на бонусном сервере.",
                                Notification.Type.WARNING_MESSAGE);
                        return;
                    } else {
                        // Detects a renumbered card: if the row shows 1001 but the cash server now
                        // holds 1002 for that id, an error asks the user to reload the list
                        // instead of opening assets for the old number.
                        if (!domainCard.getNumber().equals(viewCard.getNumber())) {
                            Notification.show("Номер карты был изменен. Обновите список карт",
                                    Notification.Type.ERROR_MESSAGE);
                            return;
                        }
                    }
                }
            } catch (ServiceLoyaltyException ex) {
                // Authorization failures are told apart from other errors only by the word in the
                // message; all other failures are logged with the stack trace.
                if (ex.getMessage().toLowerCase().contains(UNAUTHORIZED)) {
                    Notification.show("Не удалось авторизоваться на бонусном сервере",
                            Notification.Type.WARNING_MESSAGE);
                    return;
                } else {
                    log.error("EXCEPTION", ex);
                    Notification.show("Не удалось выполнить запрос к серверу",
                            Notification.Type.WARNING_MESSAGE);
                    return;
                }
            }
        }
        // Reached only after every check has passed; the close handler given to the assets
        // controller collapses the same location.
        slidePanelService.setExpanded(getCardAssetLocation(), true);
        Panel pan = slidePanelService.getTargetPanel(getCardAssetLocation());
        pan.setContent(getCardAssetController().getAssetsRoot());
        getCardAssetController().open(viewBonusCard, () -> slidePanelService.setExpanded(getCardAssetLocation(), false));
    }

    /**
     * Only the client API is checked before the editor opens; the card and bonus API checks wait
     * until the user confirms, so they reflect availability at save time.
     */
    private void createCard() {
        if (!this.clientApiChecker.isApiAccessible(true)) {
            return;
        }

        slidePanelService.setExpanded(getCardLocation(), true);
        Panel pan = slidePanelService.getTargetPanel(getCardLocation());
        pan.setContent(getCardEdit().getCardEditorRoot());
        getCardEdit().openCreate(new AbstractCardEditController.CloseEventHandler() {
            @Override
            public void accept(VOCard voCard) {

                if (!cardApiChecker.isApiAccessible(true)) {
                    return;
                }

                // The edited view object is converted to the domain Card with the Dozer mapper
                // before it is sent.
                Card card = mapper.map(voCard, Card.class);
                // The bonus server is required only when the card's group is in bonus mode; a card
                // without a group skips this check.
                if (card.getCardgroup() != null && card.getCardgroup().getCardmode() == CardGroupTypes.BONUS.getNumber()) {
                    if (!bonusApiChecker.isApiAccessible(true)) {
                        return;
                    }
                }

                try {
                    cardDataApi.postCard(loyaltyUser, card);
                    // Runs only after postCard succeeded; the message passed here covers the case
                    // where the card exists but linking it to an account fails.
                    cardService.createBonusCardAndAccount(card, voCard,
                            "Карта создана, но во время привязки карты к счету произошла ошибка. Обратитесь к администратору");
                    getCardTableController().updateCardTable();

                    // The table is refreshed and the panel collapsed only on success; on failure
                    // the editor stays open so the user can change the number and retry.
                    slidePanelService.setExpanded(getCardLocation(), false);
                } catch (ServiceLoyaltyException e) {
                    Notification.show("",
                            "Не удалось выполнить запрос к серверу при сохранении карты. Возможно номер карты уже есть в базе данных.",
                            Notification.Type.WARNING_MESSAGE);
                    log.warn("Cash server has rejected card post request. {}", e.getMessage());
                }
            }

            @Override
            public void reject(VOCard voCard) {
                slidePanelService.setExpanded(getCardLocation(), false);
            }
        });
    }

    /**
     * Needs a selected row; createCardFilled may still return null, and then nothing opens.
     */
    private void editCard() {
        if (!this.clientApiChecker.isApiAccessible(true)) {
            return;
        }

        if (getCardTableController().getCardTable().getValue() == null) {
            Notification.show("Не выбрана карта из списка карт.", Notification.Type.WARNING_MESSAGE);
            return;
        }

        VOCard selectedCard = getCardTableController().createCardFilled();
        if (selectedCard == null) {
            return;
        }

        // For a bonus-group card with the bonus API reachable, fills the bonus state and account
        // number from the bonus server before editing; a lookup failure is only logged and the
        // editor still opens without these values.
        if (selectedCard.getCardgroup() != null && selectedCard.getCardgroup().getCardmode() != null) {
            if (CardGroupTypes.BONUS.getNumber() == selectedCard.getCardgroup().getCardmode()
                && bonusApiChecker.isApiAccessible(true)) { // start bonus mode
                try {
                    BonusCard bonusCard = bonusDataApi.getBonusCard(selectedCard.getNumber());
                    if (bonusCard != null && bonusCard.getStatus() != null) {
                        selectedCard.setBonusState(bonusCard.getStatus());
                        selectedCard.setAccountNumber(bonusCard.getAccountNumber());
                    }
                } catch (ServiceLoyaltyException e) {
                    log.warn("Bonus server has rejected card retrieve request", e);
                }
            } // end bonus mode
        }

        // A bonus-group card cannot be edited while bonus mode is off; this returns silently.
        if (selectedCard.getCardgroup() != null && selectedCard.getCardgroup().getCardmode() != null) {
            if (selectedCard.getCardgroup().getCardmode()
                    == CardGroupTypes.BONUS.getNumber()
                && !this.cardService.isBonusMode()) return;
        }

        slidePanelService.setExpanded(getCardLocation(), true);
        Panel pan = slidePanelService.getTargetPanel(getCardLocation());
        pan.setContent(getCardEdit().getCardEditorRoot());
        // Same flow as creation, but updates through putCard; a save failure keeps the editor
        // open.
        getCardEdit().openEdit(selectedCard, new AbstractCardEditController.CloseEventHandler() {
            @Override
            public void accept(VOCard voCard) {

                if (!cardApiChecker.isApiAccessible(true)) {
                    return;
                }

                Card card = mapper.map(voCard, Card.class);
                // Editing a bonus card additionally requires bonus mode at save time, not only an
                // accessible bonus API.
                if (card.getCardgroup() != null && card.getCardgroup().getCardmode() == CardGroupTypes.BONUS.getNumber()) {
                    if (!bonusApiChecker.isApiAccessible(true)) return;

                    if (!cardService.isBonusMode()) return;
                }

                try {
                    cardDataApi.putCard(loyaltyUser, card);
                    cardService.createBonusCardAndAccount(card, voCard,
                            "Карта отредактирована, но во время привязки карты к счету произошла ошибка. Обратитесь к администратору");

                    slidePanelService.setExpanded(getCardLocation(), false);
                } catch (ServiceLoyaltyException e) {
                    Notification.show("",
                            "Не удалось выполнить запрос к серверу при сохранении карты. Возможно карта была удалена.",
                            Notification.Type.WARNING_MESSAGE);
                    log.warn("Cash server has rejected card post request. {}", e.getMessage());
                }
            }

            @Override
            public void reject(VOCard voCard) {
                slidePanelService.setExpanded(getCardLocation(), false);
            }
        });
    }

    /**
     * Refreshes balance and bonus state for every row with one bonus server request per card,
     * after the bonus API, bonus mode and authorization checks pass.
     */
    private void requireBSState() {
        if (!this.bonusApiChecker.isApiAccessible(true)) {
            return;
        }
        if (!this.cardService.isBonusMode()) return;
        if (!this.cardService.isAuthorized()) return;

        Container container = getCardTableController().getCardTable().getContainerDataSource();
        // Item ids of this container are the VOCard objects themselves, so the cast works and the
        // setters below change the row data in place.
        for (Object id : container.getItemIds()) {
            VOCard voCard = (VOCard) id;
            try {
                final BonusCardExtended bce = bonusDataApi.getBonusCard(voCard.getNumber());
                // Cards unknown to the bonus server, or whose lookup throws, are logged at debug
                // level and left unchanged; the loop continues with the next card.
                if (bce == null) {
                    log.debug("Card {} was not found on BS", voCard.getNumber());
                    continue;
                }
                // The balance is turned into a display string by CurrencyUtil before it is stored
                // on the row.
                final String sBalance = CurrencyUtil.addTrailingZeroesLong(bce.getBalance());
                voCard.setBalance(sBalance);
                voCard.setBonusState(bce.getStatus());
            } catch (ServiceLoyaltyException e) {
                log.debug("Card {} was not found on BS", voCard.getNumber());
            }
        }
        // Hands the changed container back to the table helper so the new balances and states
        // appear in the table.
        VaadinTableManager.decorateExistingContainer(
                getCardTableController().getCardTable(), container, VOCard.class);
    }

    /**
     * Returns the root layout of the bound form, for a parent view to embed; like the button
     * getters it is null before Clara binding.
     */
    public Component getRootPanel() {
        return this.cardEditorRoot;
    }

    public Table getCardTable() {
        return getCardTableController().getCardTable();
    }

    public Button getAddNewCard() {
        return addNewCard;
    }

    public Button getEditCardBtn() {
        return editCardBtn;
    }

    public Button getAssetsBtn() {
        return assetsBtn;
    }

    public Button getUpdateBonusStateBtn() {
        return updateBonusStateBtn;
    }

    /**
     * Implemented by the party that calls open; ok receives the selected card or null, and cancel
     * is called from the Cancel button.
     */
    public interface Callback {
        void ok(VOCard voCard);

        void cancel();
    }

}
