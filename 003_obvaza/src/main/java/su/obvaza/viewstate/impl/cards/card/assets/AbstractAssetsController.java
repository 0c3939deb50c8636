/*
 * Drives a Vaadin screen for one card: a paged table of its asset operations, a details panel
 * rendered from a Freemarker template, and actions to add, subtract or cancel an operation, change
 * the card status, and list an operation's transactions. Subclasses supply the action buttons,
 * captions, template name, mode checks and every service call through the abstract methods, so one
 * controller serves both bonus and certificate views. claraReadyPhase must run first; it builds
 * the table container and attaches all listeners. open(card, handler) then stores the card, loads
 * the first page and refreshes the balance and status labels. The listeners share the mutable page
 * index, the cached card and the last opened form.
 */
package su.obvaza.viewstate.impl.cards.card.assets;

import com.vaadin.server.ClientConnector;
import com.vaadin.server.Page;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Notification;
import com.vaadin.ui.UI;
import com.vaadin.ui.Window;
import com.vaadin.v7.data.Container;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.Table;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.collections4.CollectionUtils;
import org.dozer.DozerBeanMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.Campaign;
import su.obvaza.loyalty.api.models.Cash;
import su.obvaza.loyalty.api.models.cards.bonuses.Asset;
import su.obvaza.loyalty.api.models.cards.bonuses.BonusCard;
import su.obvaza.loyalty.api.models.cards.bonuses.BonusCardExtended;
import su.obvaza.loyalty.boot.webapp.ClaraWireCallback;
import su.obvaza.loyalty.freemarker.IFreemarkerService;
import su.obvaza.loyalty.utils.DateLocalizator;
import su.obvaza.loyalty.vaadin.utils.script.AccordionScripts;
import su.obvaza.loyalty.vaadin.utils.tablehelper.VaadinTableManager;
import su.obvaza.viewstate.impl.SessionService;
import su.obvaza.viewstate.impl.cards.card.CardService;
import su.obvaza.viewstate.impl.cards.vo.AssetExtended;
import su.obvaza.viewstate.impl.cards.vo.AssetTransaction;
import su.obvaza.viewstate.impl.certificate.CertificateService;
import su.obvaza.viewstate.impl.longresuest.LongRequestService;
import su.obvaza.viewstate.impl.utils.CurrencyUtil;

public abstract class AbstractAssetsController implements ClaraWireCallback {

    private static final Logger log = LoggerFactory.getLogger(AbstractAssetsController.class);

    /**
     * Prefix for error log entries when a service call fails and no more specific case matched.
     */
    private static final String ERROR_MESSAGE_LOG = "Ошибка:";

    /**
     * Generic warning shown to the user for any service failure that has no dedicated message.
     */
    private static final String ERROR_MESSAGE_NOTIFICATION = "Ошибка выполнения запроса";

    /**
     * Rows requested per page. The zero-based page index and this size go to getExtendedAssets, so
     * the third page asks for pageNumber 2 with pageSize 15.
     */
    private static final int PAGE_SIZE = 15;

    /**
     * Protected so subclasses can reach the table directly. The generators below treat each item
     * id as the AssetExtended bean itself.
     */
    @UiField("assetsTable")
    protected Table assetsTable;

    /**
     * Bean container bound to assetsTable; it is null until claraReadyPhase, and updateProperty
     * and the action handlers call containsId on it.
     */
    private Container assetContainer;

    /**
     * Zero-based index of the shown page; the pageNumber label always displays page + 1.
     */
    private int page = 0;

    /**
     * Cached card, set by open and replaced by each successful getBonusCard in updateCardInfo; its
     * number keys every fetch, apply and status update.
     */
    private BonusCardExtended bonusCard;

    /**
     * Set by open and called by the cancel button, so open must precede any click on that button.
     */
    private CloseEventHandler closeEventHandler;

    /**
     * Last asset form created by the add, subtract or cancel handlers; their confirm callbacks
     * close it after a successful call.
     */
    private AssetView assetView;

    @UiField("cardAssetsRoot")
    private VerticalLayout assetsRoot;

    @UiField("titleLbl")
    private Label titleLbl;

    @UiField("cancelBtn")
    private Button cancelButton;

    @UiField("tableBackButton")
    private Button tableBackButton;

    @UiField("tableForwardButton")
    private Button tableForwardButton;

    @UiField("loadAssetsButton")
    private Button loadAssetsButton;

    @UiField("pageNumber")
    private Label pageNumber;

    @UiField("balanceLbl")
    private Label balanceLbl;

    /**
     * Receives the rendered template output for the selected operation; updateProperty rewrites it
     * on every selection change and table reload.
     */
    @UiField("properties")
    private Label properties;

    @UiField("statusLbl")
    private Label statusLbl;

    @UiField("statusCaption")
    private Label statusCaption;

    @UiField("balanceCaption")
    private Label balanceCaption;

    private final ICampaignDataApi campaignDataApi;

    private final DozerBeanMapper dozerBeanMapper;

    private final IFreemarkerService freemarkerService;

    private final LongRequestService longRequestService;

    private final SessionService sessionService;

    private final CardService cardService;

    private final CertificateService certificateService;

    protected AbstractAssetsController(@Lazy ICampaignDataApi campaignDataApi,
                                       @Lazy DozerBeanMapper dozerBeanMapper,
                                       IFreemarkerService freemarkerService,
                                       @Lazy LongRequestService longRequestService,
                                       SessionService sessionService,
                                       @Lazy CardService cardService,
                                       @Lazy CertificateService certificateService) {
        this.campaignDataApi = campaignDataApi;
        this.dozerBeanMapper = dozerBeanMapper;
        this.freemarkerService = freemarkerService;
        this.longRequestService = longRequestService;
        this.sessionService = sessionService;
        this.cardService = cardService;
        this.certificateService = certificateService;
    }

    @Override
    public void claraReadyPhase() {
        // The returned container holds AssetExtended beans, so later code can add the mapped beans
        // directly as items.
        assetContainer = VaadinTableManager.processTableAndBeanType(assetsTable, AssetExtended.class);
        // Shows the enum's description instead of its raw constant; the type column below does the
        // same.
        assetsTable.addGeneratedColumn("state", (Serializable & Table.ColumnGenerator) (source, itemId, columnId) -> {
            AssetExtended a = (AssetExtended) itemId;
            return new Label(a.getState().getDescription());
        });

        assetsTable.addGeneratedColumn("type", (Serializable & Table.ColumnGenerator) (source, itemId, columnId) -> {
            AssetExtended assetExtended = (AssetExtended) itemId;
            return new Label(assetExtended.getType().getDescription());
        });

        // A null propertyId means Vaadin asks for the whole row's style, so rows are coloured by
        // state and cells get no style of their own. For COMMITED rows the acceptance window
        // decides: both bounds null gives active, a begin after now gives future-time, an end
        // before now gives end-time, and otherwise the row is active.
        assetsTable.setCellStyleGenerator((Table.CellStyleGenerator & Serializable) (source, itemId, propertyId) -> {
            if (propertyId == null) {
                // Reads the state through the container property. Any state other than the three
                // cases falls out of the switch and gets no style.
                switch ((AssetExtended.StateEnum) assetsTable.getItem(itemId).getItemProperty("state").getValue()) {
                    case NON_CONFIRMED:
                        return "bonuses-non-confirmed";
                    case CANCELLED:
                        return "bonuses-cancelled";
                    case COMMITED:
                        Date begin = (Date) assetsTable.getItem(itemId).getItemProperty("timeBeginAccept").getValue();
                        Date end = (Date) assetsTable.getItem(itemId).getItemProperty("timeEndAccept").getValue();
                        if (begin == null && end == null) {
                            return "bonuses-active";
                        } else if (begin != null && begin.after(new Date())) {
                            return "bonuses-future-time";
                        } else if (end != null && end.before(new Date())) {
                            return "bonuses-end-time";
                        } else {
                            return "bonuses-active";
                        }
                }
            }
            return null;
        });

        assetsTable.addGeneratedColumn("amount", (Serializable & Table.ColumnGenerator) (source, itemId, columnId) -> {
            AssetExtended asset = (AssetExtended) itemId;
            // A null amount shows the fixed text "не задано" instead of a formatted number; the
            // details panel uses the same fallback.
            return new Label(asset.getAmount() != null ? CurrencyUtil.addTrailingZeroes(asset.getAmount()) : "не задано");
        });

        // Each action handler first returns silently when the subclass reports the API is not
        // accessible.
        tableBackButton.addClickListener((Button.ClickListener & Serializable) event -> {
            if (!isApiAccessible())
                return;
            // On the first page the click does nothing, so the index never drops below zero.
            if (page > 0) {
                page--;
                updateAssetsTable();
                // Updated at once for the user; updateAssetsTable sets the same value again once
                // its load reaches the UI.
                pageNumber.setValue(String.valueOf(page + 1));
            }
        });

        tableForwardButton.addClickListener((Button.ClickListener & Serializable) event -> {
            if (!isApiAccessible())
                return;
            // The page count is not known in advance, so the index is advanced first and the
            // result decides whether to keep it.
            page++;
            // an empty page means there is nothing further, so step back
            updateAssetsTable(assets -> {
                // An empty result leaves the old rows in the table, because updateAssetsTable
                // removes rows only when data arrives. Stepping back and reloading then refreshes
                // the page the user was already on.
                if (assets.isEmpty()) {
                    page--;
                    updateAssetsTable();
                }
            });
        });

        cancelButton.addClickListener((Button.ClickListener & Serializable) event -> closeEventHandler.accept());

        // Reloads from the first page and refreshes the card labels, but only in the matching
        // mode: the bonus view needs cardService.isBonusMode and the certificate view needs
        // certificateService.isCertificateMode. Every action below repeats the same gate.
        loadAssetsButton.addClickListener((Button.ClickListener & Serializable) event -> {
            if (!isApiAccessible())
                return;
            if (isViewBonusMode()) {
                if (!cardService.isBonusMode())
                    return;
            } else {
                if (!certificateService.isCertificateMode())
                    return;
            }
            page = 0;
            updateAssetsTable();
            updateCardInfo();
        });

        // The property value is the selected bean, or null when nothing is selected; the details
        // panel is re-rendered either way.
        assetsTable.addValueChangeListener((Property.ValueChangeListener & Serializable) event ->
                updateProperty((AssetExtended) event.getProperty().getValue()));

        getCancelAssetButton().addClickListener((Button.ClickListener & Serializable) event -> {
            if (!isApiAccessible())
                return;
            if (isViewBonusMode()) {
                if (!cardService.isBonusMode())
                    return;
            } else {
                if (!certificateService.isCertificateMode())
                    return;
            }
            // The selection must still be an item of the container, since a reload can replace the
            // beans and leave an old selection behind.
            if (assetsTable.getValue() != null && assetContainer.containsId(assetsTable.getValue())) {
                if (((AssetExtended) assetsTable.getValue()).getState() == AssetExtended.StateEnum.CANCELLED) {
                    Notification.show("Операция уже отменена", Notification.Type.WARNING_MESSAGE);
                    return;
                }
                // The form runs the callback when the user confirms. The callback reads the table
                // selection again at that moment, so the session id comes from the row selected at
                // confirmation, not at the click.
                assetView = new AssetView(
                        isViewBonusMode(), certificateService, cardService, AssetView.FormMode.CANCEL,
                        (asset, transactionReason) -> {
                            if (!isApiAccessible())
                                return;
                            try {
                                cancelAsset(((AssetExtended) assetsTable.getValue()).getSessionId(), transactionReason);
                                if (assetView != null)
                                    assetView.closeForm();
                                updateAssetsTable();
                                updateCardInfo();
                            } catch (ServiceLoyaltyException ex) {
                                // Logged with no message before classification. Known failures are
                                // recognised by a substring in the exception message, and only the
                                // generic branch logs again with the prefix.
                                log.error("", ex);
                                // For a blocked card or an already cancelled operation, the table
                                // and labels are still reloaded so they show the server's current
                                // state.
                                if (ex.getMessage().contains("CardBlockedException")) {
                                    showCardBlockedNotification();
                                    updateAssetsTable();
                                    updateCardInfo();
                                } else if (ex.getMessage().contains("Asset already cancelled")) {
                                    Notification.show("Операция уже отменена", Notification.Type.WARNING_MESSAGE);
                                    updateAssetsTable();
                                    updateCardInfo();
                                } else {
                                    Notification.show(ERROR_MESSAGE_NOTIFICATION, Notification.Type.WARNING_MESSAGE);
                                    log.error(ERROR_MESSAGE_LOG, ex);
                                }
                            }
                        }, getShowLimits());

            } else Notification.show("Не выбрана операция", Notification.Type.WARNING_MESSAGE);
        });

        getAddBalanceAssetButton().addClickListener((Button.ClickListener & Serializable) event -> {
            if (!isApiAccessible())
                return;
            if (isViewBonusMode()) {
                if (!cardService.isBonusMode())
                    return;
            } else {
                if (!certificateService.isCertificateMode())
                    return;
            }

            // Opens the form in ADD mode. Its callback completes the asset the form built before
            // sending it.
            assetView = new AssetView(
                    isViewBonusMode(), certificateService, cardService, AssetView.FormMode.ADD,
                    (asset, transactionReason) -> {
                        if (!isApiAccessible())
                            return;
                        // Card number comes from the cached card, and a fresh random UUID becomes
                        // the session id, so every confirmed submission is a separate operation.
                        asset.setCardNumber(bonusCard.getNumber());
                        asset.setSessionId(UUID.randomUUID().toString());
                        try {
                            // showLimits and commit are passed as null; what that means is left to
                            // the subclass's applyAsset.
                            applyAsset(asset, null, null, transactionReason);
                            if (assetView != null)
                                assetView.closeForm();
                            updateAssetsTable();
                            updateCardInfo();
                        } catch (ServiceLoyaltyException ex) {
                            if (ex.getMessage().contains("CardBlockedException")) {
                                showCardBlockedNotification();
                                updateAssetsTable();
                                updateCardInfo();
                            } else if (ex.getMessage().contains("EarnOnPayOnlyCardException")) {
                                showCardEarnOnlyNotification();
                                updateAssetsTable();
                                updateCardInfo();
                            } else {
                                Notification.show(ERROR_MESSAGE_NOTIFICATION, Notification.Type.WARNING_MESSAGE);
                                log.error(ERROR_MESSAGE_LOG, ex);
                            }
                        }
                    }, getShowLimits());
        });
        getSubBalanceAssetButton().addClickListener((Button.ClickListener & Serializable) event -> {
            if (!isApiAccessible())
                return;
            if (isViewBonusMode()) {
                if (!cardService.isBonusMode())
                    return;
            } else {
                if (!certificateService.isCertificateMode())
                    return;
            }

            // Same flow as adding, but the form opens in SUB mode, and only a blocked-card failure
            // gets its own notification.
            assetView = new AssetView(
                    isViewBonusMode(), certificateService, cardService, AssetView.FormMode.SUB,
                    (asset, transactionReason) -> {
                        if (!isApiAccessible())
                            return;
                        asset.setCardNumber(bonusCard.getNumber());
                        asset.setSessionId(UUID.randomUUID().toString());
                        try {
                            applyAsset(asset, null, null, transactionReason);
                            if (assetView != null)
                                assetView.closeForm();
                            updateAssetsTable();
                            updateCardInfo();
                        } catch (ServiceLoyaltyException ex) {
                            if (ex.getMessage().contains("CardBlockedException")) {
                                showCardBlockedNotification();
                                updateAssetsTable();
                                updateCardInfo();
                            } else {
                                Notification.show(ERROR_MESSAGE_NOTIFICATION, Notification.Type.WARNING_MESSAGE);
                                log.error(ERROR_MESSAGE_LOG, ex);
                            }
                        }
                    }, getShowLimits());
        });

        getStatusButton().addClickListener((Button.ClickListener & Serializable) event -> {
            if (!isApiAccessible())
                return;
            if (isViewBonusMode()) {
                if (!cardService.isBonusMode())
                    return;
            } else {
                if (!certificateService.isCertificateMode())
                    return;
            }

            // Builds a modal, fixed-size window each time, so no state survives between openings.
            Window cardStatusWindow = new Window("Изменение статуса");
            cardStatusWindow.addStyleName("cardStatusWindow");
            cardStatusWindow.setModal(true);
            cardStatusWindow.center();
            cardStatusWindow.setResizable(false);

            VerticalLayout root = new VerticalLayout();
            root.setMargin(true);
            root.setSpacing(true);
            cardStatusWindow.setContent(root);

            ComboBox cardState = new ComboBox("Текущий статус");
            // Null selection is disabled, so the user cannot clear the choice, only switch among
            // the four statuses added below.
            cardState.setNullSelectionAllowed(false);
            cardState.addItem(BonusCard.StatusEnum.EARN_ONLY);
            cardState.addItem(BonusCard.StatusEnum.EARN_PAY);
            cardState.addItem(BonusCard.StatusEnum.NO_OPERATION);
            cardState.addItem(BonusCard.StatusEnum.PAY_ONLY);
            cardState.setItemCaption(BonusCard.StatusEnum.EARN_ONLY, BonusCard.StatusEnum.EARN_ONLY.getDescription());
            cardState.setItemCaption(BonusCard.StatusEnum.EARN_PAY, BonusCard.StatusEnum.EARN_PAY.getDescription());
            cardState.setItemCaption(BonusCard.StatusEnum.NO_OPERATION, BonusCard.StatusEnum.NO_OPERATION.getDescription());
            cardState.setItemCaption(BonusCard.StatusEnum.PAY_ONLY, BonusCard.StatusEnum.PAY_ONLY.getDescription());
            // Preselects the cached card's current status.
            cardState.select(bonusCard.getStatus());
            cardState.addStyleName("tiny");
            root.addComponent(cardState);

            HorizontalLayout buttonsLayout = new HorizontalLayout();
            buttonsLayout.setMargin(true);
            buttonsLayout.setSpacing(true);
            root.addComponent(buttonsLayout);
            root.setComponentAlignment(buttonsLayout, Alignment.MIDDLE_RIGHT);

            Button cancel = new Button("Отменить");
            cancel.addStyleName("tiny");
            cancel.addStyleName("cancel");
            buttonsLayout.addComponent(cancel);

            Button save = new Button("Сохранить");
            save.addStyleName("tiny");
            save.addStyleName("save");
            buttonsLayout.addComponent(save);

            cancel.addClickListener((Button.ClickListener & Serializable) e -> cardStatusWindow.close());

            // The mode gate is checked again because the modal may stay open while the API or mode
            // changes.
            save.addClickListener((Button.ClickListener & Serializable) e -> {
                if (!isApiAccessible())
                    return;
                if (isViewBonusMode()) {
                    if (!cardService.isBonusMode())
                        return;
                } else {
                    if (!certificateService.isCertificateMode())
                        return;
                }
                try {
                    // Sends a new card carrying only the chosen status plus the number, account
                    // number and additional status copied from the cached card; other fields stay
                    // at their defaults.
                    BonusCard card = new BonusCard();
                    card.setStatus((BonusCard.StatusEnum) cardState.getValue());
                    card.setNumber(bonusCard.getNumber());
                    card.setAccountNumber(bonusCard.getAccountNumber());
                    card.setAdditionalStatus(bonusCard.getAdditionalStatus());
                    putBonusCard(bonusCard.getNumber(), card, null);
                    updateCardInfo();
                } catch (ServiceLoyaltyException ex) {
                    Notification.show(ERROR_MESSAGE_NOTIFICATION, Notification.Type.WARNING_MESSAGE);
                    log.error(ERROR_MESSAGE_LOG, ex);
                }
                // Placed after the try/catch, so the window closes whether the update succeeded or
                // failed.
                cardStatusWindow.close();
            });

            UI.getCurrent().addWindow(cardStatusWindow);
        });
        getTransactionsInfoButton().addClickListener((Button.ClickListener & Serializable) event -> {
            if (!isApiAccessible())
                return;
            if (isViewBonusMode()) {
                if (!cardService.isBonusMode())
                    return;
            } else {
                if (!certificateService.isCertificateMode())
                    return;
            }
            if (assetsTable.getValue() != null && assetContainer.containsId(assetsTable.getValue())) {
                Window cardStatusWindow = new Window("Транзакции в операции");
                // Closing this window sets the transactions button enabled again.
                cardStatusWindow.addCloseListener((Serializable & Window.CloseListener) e -> getTransactionsInfoButton().setEnabled(true));
                cardStatusWindow.addStyleName("TransactionsWindow");
                cardStatusWindow.setModal(true);
                cardStatusWindow.setResizable(false);
                cardStatusWindow.setWidth("800px");
                cardStatusWindow.center();

                VerticalLayout root = new VerticalLayout();
                root.setMargin(true);
                root.setSpacing(true);
                cardStatusWindow.setContent(root);

                // Column options and the generated state column are set before the container is
                // bound; the container's items are AssetTransaction beans.
                Table transactions = new Table();
                transactions.setColumnCollapsible("time", false);
                transactions.setColumnCollapsible("state", false);
                transactions.addGeneratedColumn("state", (Serializable & Table.ColumnGenerator) (source, itemId, columnId) -> {
                    AssetTransaction a = (AssetTransaction) itemId;
                    return new Label(a.getState().getDescription());
                });
                // Shows five rows at a time; the rest scroll.
                transactions.setPageLength(5);
                Container transactionsContainer = VaadinTableManager.processTableAndBeanType(transactions, AssetTransaction.class);
                transactions.setContainerDataSource(transactionsContainer);
                transactions.setSizeFull();
                root.addComponent(transactions);

                Button exit = new Button("Закрыть");
                exit.addStyleName("tiny");
                exit.addStyleName("cancel");
                exit.addStyleName("primary");
                exit.addStyleName("btn-highlight-white");
                root.addComponent(exit);
                root.setComponentAlignment(exit, Alignment.MIDDLE_RIGHT);

                exit.addClickListener((Serializable & Button.ClickListener) e -> cardStatusWindow.close());
                try {
                    // The service can return several assets for one session id. Only those whose
                    // amount equals the selected row's amount contribute transactions. For
                    // example, with assets of 100 and 50 under one session and the 100 row
                    // selected, only the first asset's transactions are listed. Objects.equals
                    // also pairs two null amounts.
                    List<su.obvaza.loyalty.api.models.cards.bonuses.AssetExtended> assetExtendeds =
                            getAssetTransactions(((AssetExtended) assetsTable.getValue()).getSessionId());
                    if (assetExtendeds != null) {
                        for (su.obvaza.loyalty.api.models.cards.bonuses.AssetExtended extendedAsset_ : assetExtendeds) {
                            if (Objects.equals(extendedAsset_.getAmount(), ((AssetExtended) assetsTable.getValue()).getAmount())) {

                                // Dozer maps the API asset to the view model to get its
                                // transaction list, and each transaction becomes a table item.
                                for (AssetTransaction assetTransaction : dozerBeanMapper.map(extendedAsset_, AssetExtended.class).getAssetTransactions())
                                    transactionsContainer.addItem(assetTransaction);
                            }
                        }
                    }

                    // The window is added only after loading succeeds; on a service error the user
                    // sees a warning and no window.
                    UI.getCurrent().addWindow(cardStatusWindow);
                } catch (ServiceLoyaltyException ex) {
                    Notification.show(ERROR_MESSAGE_NOTIFICATION, Notification.Type.WARNING_MESSAGE);
                    log.error(ERROR_MESSAGE_LOG, ex);
                }
            } else {
                Notification.show("Не выбрана операция", Notification.Type.WARNING_MESSAGE);
            }
        });

        // Runs the accordion script whenever the label is attached again, not only when
        // updateProperty changes its content.
        properties.addAttachListener((Serializable & ClientConnector.AttachListener) event ->
                Page.getCurrent().getJavaScript().execute(AccordionScripts.ATTACH_ACCORDION_SCRIPT));
    }

    /**
     * Root layout for the host view to place on screen.
     */
    public VerticalLayout getAssetsRoot() {
        return assetsRoot;
    }

    /**
     * Entry point for showing a card; it needs claraReadyPhase to have run, because the container
     * and listeners are created there.
     */
    public void open(BonusCardExtended card, CloseEventHandler closeEventHandler) {
        bonusCard = card;
        this.closeEventHandler = closeEventHandler;
        // The subclass title is joined directly to the card number with nothing in between.
        titleLbl.setValue(getTitle() + bonusCard.getNumber());
        statusCaption.setValue(getStatusTitle());
        balanceCaption.setValue(getBalanceCaption());
        // Selection is cleared and rows removed before loading, so the previous card's operations
        // and details are not shown while the first page loads.
        assetsTable.setValue(null);
        assetsTable.removeAllItems();
        page = 0;
        updateAssetsTable();
        updateCardInfo();
    }

    private void updateCardInfo() {
        // Both labels show "Неизвестно" first. If the reload fails, the notification is shown and
        // the labels are then filled from the card cached before the call.
        statusLbl.setValue("Неизвестно");
        balanceLbl.setValue("Неизвестно");
        try {
            bonusCard = getBonusCard(bonusCard.getNumber());
        } catch (ServiceLoyaltyException ex) {
            showGetCardErrorNotification();
            log.error(ERROR_MESSAGE_LOG, ex);
        }
        statusLbl.setValue(bonusCard.getStatus().getDescription());
        // The balance uses the long formatter, while operation amounts elsewhere use
        // addTrailingZeroes; a null balance shows "не задано".
        balanceLbl.setValue(bonusCard.getBalance() != null ? CurrencyUtil.addTrailingZeroesLong(bonusCard.getBalance()) : "не задано");
    }

    private void updateAssetsTable() {
        updateAssetsTable(null);
    }

    /**
     * The fetch runs outside currentUI.access, and every component change is wrapped in it. Vaadin
     * needs that session lock for changes made outside a request thread.
     */
    private void updateAssetsTable(TableUpdateFuture future) {
        longRequestService.run(UI.getCurrent(), "Загрузка", (currentUI, longOperation) -> {
            try {
                List<su.obvaza.loyalty.api.models.cards.bonuses.AssetExtended> extendedAssets =
                        fetchData();

                // Rows are removed only when data arrived, so an empty page keeps the current
                // rows, which the forward button relies on. The block below repeats the check
                // inside the same access.
                if (CollectionUtils.isNotEmpty(extendedAssets)) {
                    currentUI.access(() -> assetsTable.removeAllItems());
                }

                currentUI.access(() -> {

                    if (CollectionUtils.isNotEmpty(extendedAssets)) {
                        assetsTable.removeAllItems();
                    }

                    // Each API asset is mapped to the view model and added, so the bean itself
                    // becomes the item id.
                    extendedAssets
                            .stream()
                            .map(assetExtended -> dozerBeanMapper.map(assetExtended, AssetExtended.class))
                            .forEach(assetContainer::addItem);
                    // Re-renders details for the current selection; a selection that is no longer
                    // an item is shown as none.
                    updateProperty((AssetExtended) assetsTable.getValue());
                    if (future != null)
                        future.call(extendedAssets);
                    pageNumber.setValue(String.valueOf(page + 1));
                });
            } catch (ServiceLoyaltyException ex) {
                currentUI.access(() ->
                        Notification.show("Ошибка при получении операций с сервера", Notification.Type.WARNING_MESSAGE));
                log.error(ERROR_MESSAGE_LOG, ex);
            }
        });
    }

    /**
     * Builds a Freemarker context for one operation and renders the subclass template into the
     * details label. Without a valid selection the context stays empty, and the template is still
     * rendered.
     */
    private void updateProperty(AssetExtended assetExtended) {
        // A bean from an earlier load that is not in the container is treated like no selection.
        if (!assetContainer.containsId(assetExtended)) {
            assetExtended = null;
        }
        Map<String, Object> ctx = new HashMap<>();
        String shopTitle = null;
        String shopCode = null;
        String cashTitle = null;
        String cashId = null;
        String shiftNum = null;
        String checkNum = null;
        String operationId = null;
        String campaignName = null;
        if (assetExtended != null) {
            if (assetExtended.getTerminalId() != null && !assetExtended.getTerminalId().isEmpty()) {
                try {
                    // Resolves the terminal to a cash desk, then the desk's parent shop; the shop
                    // entry's key is the shop code and its value the title. A failed lookup warns
                    // and leaves these fields null, and rendering continues.
                    Cash cash = this.campaignDataApi.getCash(SessionService.getUser(), assetExtended.getTerminalId());
                    if (cash != null) {
                        cashTitle = cash.getTitle();
                        cashId = cash.getId();
                        AbstractMap.SimpleEntry<String, String> shop = this.campaignDataApi.getShopInfo(SessionService.getUser(), cash.getParentShop());
                        shopCode = shop.getKey();
                        shopTitle = shop.getValue();
                    }
                } catch (ServiceLoyaltyException ex) {
                    Notification.show("Ошибка получения информации о магазине", Notification.Type.WARNING_MESSAGE);
                    log.warn("Внимание:", ex);
                }
            }
            // session id of a till operation: four '$'-separated parts, the second one holds
            // five '.'-separated fields with shift, check and operation numbers
            if (assetExtended.getSessionId() != null) {
                // Example: a session id "a$x.12.345.6.y$d$e" splits into four parts, and its
                // second part splits into five fields, giving shift 12, check 345 and operation 6.
                // Any other shape leaves all three null. String.split drops trailing empty
                // strings, so "a$b$c$" yields only three parts.
                String[] strings = assetExtended.getSessionId().split("\\$");
                if (strings.length == 4) {
                    strings = strings[1].split("\\.");
                    if (strings.length == 5) {
                        shiftNum = strings[1];
                        checkNum = strings[2];
                        operationId = strings[3];
                    }
                }
            }
            if (assetExtended.getAcceptId() != null) {
                // The campaign name appears only when the operation has an accept id and the
                // subclass returns a campaign for it.
                Campaign campaign = getCampaign(assetExtended.getAcceptId());
                if (campaign != null) {
                    campaignName = campaign.getName();
                }
            }

            // "amount" and "balance" get the same formatted value. The two helper objects let the
            // template call exec and withTimeZone on date values.
            ctx.put("asset", assetExtended);
            ctx.put("amount", assetExtended.getAmount() != null ? CurrencyUtil.addTrailingZeroes(assetExtended.getAmount()) : "не задано");
            ctx.put("shopCode", shopCode);
            ctx.put("shopTitle", shopTitle);
            ctx.put("cashId", cashId);
            ctx.put("cashTitle", cashTitle);
            ctx.put("shiftNum", shiftNum);
            ctx.put("checkNum", checkNum);
            ctx.put("operationId", operationId);
            ctx.put("campaignName", campaignName);
            ctx.put("rusDate", new RusDate());
            ctx.put("rusDateTime", new RusDateTime());
            ctx.put("timeBeginAccept", assetExtended.getTimeBeginAccept());
            ctx.put("timeEndAccept", assetExtended.getTimeEndAccept());
            ctx.put("balance", assetExtended.getAmount() != null ? CurrencyUtil.addTrailingZeroes(assetExtended.getAmount()) : "не задано");
        }

        // Catches any exception so that a template failure becomes an error notification instead
        // of escaping the listener. The accordion script is re-run after each new content.
        try {
            String props;
            props = freemarkerService.processTemplate(ctx, getFtlName());
            properties.setValue(props);
            Page.getCurrent().getJavaScript().execute(AccordionScripts.ATTACH_ACCORDION_SCRIPT);
        } catch (Exception ex) {
            Notification.show("Внутренняя ошибка.", Notification.Type.ERROR_MESSAGE);
            log.error("", ex);
        }
    }

    /**
     * Uses the current page index and cached card number, so both must be set before any load.
     */
    private List<su.obvaza.loyalty.api.models.cards.bonuses.AssetExtended> fetchData() throws ServiceLoyaltyException {
        return getExtendedAssets(bonusCard.getNumber(), page, PAGE_SIZE);
    }

    /**
     * The five button getters must return non-null buttons by claraReadyPhase, which attaches a
     * listener to each.
     */
    abstract public Button getCancelAssetButton();

    abstract public Button getAddBalanceAssetButton();

    abstract public Button getSubBalanceAssetButton();

    abstract public Button getStatusButton();

    abstract public Button getTransactionsInfoButton();

    abstract public String getTitle();

    abstract public String getStatusTitle();

    /**
     * Checked first by every action; false makes the action return without any message.
     */
    abstract public Boolean isApiAccessible();

    abstract public Campaign getCampaign(String acceptId);

    /**
     * pageNumber receives the zero-based page index and pageSize receives PAGE_SIZE.
     */
    abstract public List<su.obvaza.loyalty.api.models.cards.bonuses.AssetExtended> getExtendedAssets(String cardNumber, int pageNumber, int pageSize) throws ServiceLoyaltyException;

    public abstract List<su.obvaza.loyalty.api.models.cards.bonuses.AssetExtended> getAssetTransactions(String sessionId) throws ServiceLoyaltyException;

    abstract public BonusCardExtended getBonusCard(String cardNumber) throws ServiceLoyaltyException;

    /**
     * Called by the add and subtract flows with showLimits and commit set to null.
     */
    public abstract void applyAsset(Asset asset, Boolean showLimits, Boolean commit, String transactionReason) throws ServiceLoyaltyException;

    public abstract void cancelAsset(String sessionId, String transactionReason) throws ServiceLoyaltyException;

    /**
     * Called by the status dialog with showLimits set to null.
     */
    abstract public void putBonusCard(String cardNumber, su.obvaza.loyalty.api.models.cards.bonuses.BonusCard card, Boolean showLimits) throws ServiceLoyaltyException;

    abstract public String getBalanceCaption();

    /**
     * Passed to every AssetView the controller creates.
     */
    abstract public Boolean getShowLimits();

    /**
     * Selects which mode gate the actions check and which form variant AssetView builds.
     */
    abstract public Boolean isViewBonusMode();

    /**
     * Name of the Freemarker template that updateProperty renders.
     */
    abstract public String getFtlName();

    abstract public void showCardBlockedNotification();

    abstract public void showGetCardErrorNotification();

    abstract public void showCardEarnOnlyNotification();

    /**
     * Serializable so the cancel-button lambda that captures it can be serialized along with the
     * session.
     */
    @FunctionalInterface
    public interface CloseEventHandler extends Serializable {
        void accept();
    }

    /**
     * Invoked once per table load, inside the UI access, after the new rows are added.
     */
    @FunctionalInterface
    public interface TableUpdateFuture {
        void call(List<su.obvaza.loyalty.api.models.cards.bonuses.AssetExtended> assets);
    }

    /**
     * Template helper; a null date gives null, and other dates are delegated to DateLocalizator.
     */
    public static class RusDate {
        public String exec(Date arg) {
            if (arg == null) {
                return null;
            }

            return DateLocalizator.getRusDate(arg);
        }
    }

    public static class RusDateTime {
        /**
         * Day.month.year and 24-hour time, followed by an ISO offset such as +03:00.
         */
        private static final String DATE_FORMAT = "dd.MM.yyyy HH:mm:ssXXX";

        public String withTimeZone(Date arg) {
            if (arg == null) {
                return null;
            }
            // A new formatter is made per call because SimpleDateFormat is not thread-safe; it
            // formats in the JVM default time zone.
            return new SimpleDateFormat(DATE_FORMAT).format(arg);
        }
    }
}
