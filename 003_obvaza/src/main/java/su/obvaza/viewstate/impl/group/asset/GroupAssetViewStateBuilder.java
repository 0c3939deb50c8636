/*
 * Drives a Vaadin form that applies one operation to every card number in a grid: add, subtract or
 * set a balance, or set a card status. claraReadyPhase must run once, after the @UiField
 * components are bound, and before activateViewState, because it creates the binders that
 * activateViewState rebinds. saveCommand validates the form and then calls changeStatus or
 * addBalance. Both run each card through LongRequestService and collect a map of card number to
 * result message, which showAssetsResults displays. The asset-type listener sets cancelOthers and
 * the validator minimum, and applyAsset later reads both. Subclasses supply the API client, error
 * texts, result window, messages and panel locations.
 */
package su.obvaza.viewstate.impl.group.asset;

import com.vaadin.data.Binder;
import com.vaadin.data.HasValue;
import com.vaadin.data.validator.StringLengthValidator;
import com.vaadin.event.FieldEvents;
import com.vaadin.server.SerializablePredicate;
import com.vaadin.server.VaadinSession;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.ItemCaptionGenerator;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.SingleComponentContainer;
import com.vaadin.ui.TextField;
import com.vaadin.ui.UI;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.util.StringUtils;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.AssetTransactionApi;
import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.cards.bonuses.Asset;
import su.obvaza.loyalty.api.models.cards.bonuses.BonusCard;
import su.obvaza.viewstate.IGroupAssetViewStateBuilder;
import su.obvaza.viewstate.impl.RestrictionView;
import su.obvaza.viewstate.impl.SlidePanelService;
import su.obvaza.viewstate.impl.cards.RestApiChecker;
import su.obvaza.viewstate.impl.cards.card.GroupAssetsChangerFormController;
import su.obvaza.viewstate.impl.cards.card.VOGroupAssets;
import su.obvaza.viewstate.impl.converter.StringToBigDecimalConverterExtended;
import su.obvaza.viewstate.impl.group.result.AbstractShowAssetsResults;
import su.obvaza.viewstate.impl.longresuest.LongOperation;
import su.obvaza.viewstate.impl.longresuest.LongRequestService;
import su.obvaza.viewstate.impl.validator.v8.BigDecimalRangeValidatorExtended;
import su.obvaza.viewstate.impl.validator.v8.ValidationUtil;

public abstract class GroupAssetViewStateBuilder implements IGroupAssetViewStateBuilder {

    /**
     * Converts decimal amounts to integer hundredths before they are sent: 12.34 × 100 gives 1234.
     * intValue drops any remaining fraction, so 12.345 gives 1234.
     */
    private static final BigDecimal ONE_HUNDRED = new BigDecimal("100.0");
    @UiField
    protected Button restrictionsBtn;
    @UiField
    protected Panel restrictionsPanel;
    protected static final String HIDE_RESTRICTION = "Скрыть ограничения";
    protected static final String USE_RESTRICTION = "Использовать ограничения";
    private static final Logger log = LoggerFactory.getLogger(GroupAssetViewStateBuilder.class);
    /**
     * Upper bound for the amount validator. Times 100 it equals Integer.MAX_VALUE (2147483647), so
     * the hundredths passed to Asset.setAmount always fit in an int.
     */
    private static final String MAX_VALUE = "21474836.47";
    private static final String NUMBER_FORMAT_ERR_MSG = "Conversion to BigDecimal was failed";
    /**
     * applyAsset returns this on success, and clearAndClose removes only the rows whose result
     * equals it. A subclass's changeState must return this exact text for successful rows to leave
     * the grid.
     */
    protected static final String SUCCESS_MESSAGE = "Успешно";
    /**
     * Shared with the asset-type listener, which moves its minimum between 0 and 0.01.
     */
    private BigDecimalRangeValidatorExtended rangeValidatorExtended;
    /**
     * Two binders share the same Amount bean, so the amount and the reason can be validated
     * separately depending on the operation.
     */
    private Binder<Amount> amountBinder;
    private Binder<Amount> reasonBinder;
    /**
     * True only after SET_BALANCE is chosen, and null until the asset-type listener first fires.
     * applyAsset passes it to the server call for every card.
     */
    private Boolean cancelOthers;
    private SingleComponentContainer target;
    /**
     * Replaced on each activation. getAsset reads its amount when one amount applies to all cards.
     */
    private Amount amount;
    @UiField("GroupAssetForm")
    private Panel main;
    @UiField("saveGroupAssetBtn")
    private Button save;
    @UiField
    private TextField transactionReason;
    @UiField
    private TextField amountFld;
    @UiField("cancelGroupAssetBtn")
    private Button cancel;
    @UiField
    private Panel generateCardPanel;
    @UiField
    protected ComboBox<Asset.AssetType> assetTypeCombo;
    @UiField
    private ComboBox<BonusCard.StatusEnum> stateFld;
    /**
     * Optional hook that runs after the results window exits; null means nothing extra happens.
     */
    private AssetResultCloseCallBack callBack;
    private final SlidePanelService slidePanelService;
    protected final LongRequestService longRequestService;
    protected final GroupAssetsChangerFormController groupAssetsChangerFormController;
    protected final RestrictionView restrictionView;

    public abstract RestApiChecker getRestApiChecker();

    public abstract AssetTransactionApi getServerAssetTransaction();

    /**
     *                       Header string
     *                       |          Value
     *                       V          V
     * map with string pairs Map<String, String>
     * , for customize the display of error messages for user
     *
     * @return Map(String This is the constant string that is returned by the server, "Value string" )
     */
    public abstract Map<String, String> getErrorTextMessage();

    /**
     * save button click method
     */
    public abstract void save();

    /**
     *
     * @param status BonusCard.StatusEnum
     * @param cardNumber card number for change status
     * @return string with execution result
     */
    public abstract String changeState(String cardNumber, BonusCard.StatusEnum status);

    public abstract AbstractShowAssetsResults getShowAssetsResults();

    /**
     *
     * @return The success message for the results table
     */
    public abstract String getSuccessTableMessage();

    /**
     *
     * @return The failure message for the results table
     */
    public abstract String getFailTableMessage();

    @Autowired
    public GroupAssetViewStateBuilder(@Lazy SlidePanelService slidePanelService,
                                      @Lazy LongRequestService longRequestService,
                                      @Lazy GroupAssetsChangerFormController groupAssetsChangerFormController,
                                      @Lazy RestrictionView restrictionView
    ){
        this.slidePanelService = slidePanelService;
        this.longRequestService = longRequestService;
        this.groupAssetsChangerFormController = groupAssetsChangerFormController;
        this.restrictionView = restrictionView;
    }

    /**
     * Wires validators and listeners once. Calling it again would add every listener a second
     * time.
     */
    @Override
    public void claraReadyPhase() {
        // Starts with a 0.01 minimum to match the ADD_BALANCE default; only SET_BALANCE lowers it
        // to zero.
        rangeValidatorExtended = new BigDecimalRangeValidatorExtended(new BigDecimal("0.01"), new BigDecimal(MAX_VALUE));

        amountBinder = new Binder<>(Amount.class);
        reasonBinder = new Binder<>(Amount.class);

        save.addClickListener((Button.ClickListener & Serializable) event -> save());

        cancel.addClickListener((Button.ClickListener & Serializable) event -> cancelCommand());

        // The blank check runs on the raw string before conversion, so empty input shows the
        // "empty" message rather than a conversion error. The range check then runs on the
        // converted BigDecimal.
        amountBinder.forField(amountFld)
                .withNullRepresentation("")
                .withValidator((SerializablePredicate<String> & Serializable) text -> !text.trim().isEmpty(), "Значение не может быть пустым")
                .withConverter(new StringToBigDecimalConverterExtended())
                .withValidator(rangeValidatorExtended)
                .bind("amount");

        // Rewrites a decimal comma to a dot on each change, so input like "12,5" still converts.
        amountFld.addValueChangeListener((HasValue.ValueChangeListener & Serializable) event -> ValidationUtil.replaceCommaToDot(amountFld, (String) event.getValue()));

        // On blur, a field without a component error is rewritten to plain notation, so "1E+2"
        // becomes "100". Invalid but parseable text is normalized too, and unparseable text stays
        // as typed.
        amountFld.addBlurListener((FieldEvents.BlurListener & Serializable)
                blurEvent -> {
                    if (amountFld.getComponentError() == null) {
                        if (amountBinder.isValid()) {
                            BigDecimal bigDecimal = ((Amount) (amountBinder.getBean())).getAmount();
                            amountFld.setValue(bigDecimal != null ? bigDecimal.toPlainString() : "");
                        } else {
                            try {
                                if (amountFld.getValue() != null && !amountFld.getValue().isEmpty())
                                    amountFld.setValue(new BigDecimal(amountFld.getValue()).toPlainString());
                            } catch (NumberFormatException e) {
                                // Leave the field value as is if it cannot be parsed
                                log.debug(NUMBER_FORMAT_ERR_MSG, e);
                            }
                        }
                    }
                });

        // The reason must be non-blank and at most 255 characters.
        reasonBinder.forField(transactionReason)
                .withNullRepresentation("")
                .withValidator((SerializablePredicate<String> & Serializable) text -> !text.trim().isEmpty(), "Значение не может быть пустым")
                .withValidator(
                        new StringLengthValidator(ValidationUtil.getLengthErrorMessage("Значение не может быть пустым", 0, 255), 0, 255)
                )
                .bind("transactionReason");

        stateFld.setItems(Arrays.asList(BonusCard.StatusEnum.values()));
        stateFld.setItemCaptionGenerator((ItemCaptionGenerator<BonusCard.StatusEnum> & Serializable) item -> item.getDescription());
        stateFld.setEmptySelectionAllowed(false);

        assetTypeCombo.setItems(Arrays.asList(Asset.AssetType.values()));
        assetTypeCombo.setItemCaptionGenerator((ItemCaptionGenerator<Asset.AssetType> & Serializable) item -> item.getName());
        assetTypeCombo.setEmptySelectionAllowed(false);
        // Each type change re-tunes validation and visibility. SET_BALANCE allows zero in the
        // field and in the grid; every other type requires at least 0.01.
        assetTypeCombo.addValueChangeListener((HasValue.ValueChangeListener<Asset.AssetType> & Serializable) event -> {

                    groupAssetsChangerFormController.clearNumberBalanceErrors();

                    cancelOthers = event.getValue() == Asset.AssetType.SET_BALANCE;

                    groupAssetsChangerFormController.setBinderWithZero(true);

                    // Set to zero first, then raised back for non-SET_BALANCE types, so exactly
                    // one minimum applies after the change.
                    rangeValidatorExtended.setMinValue(BigDecimal.ZERO);

                    if (!cancelOthers) {
                        rangeValidatorExtended.setMinValue(new BigDecimal("0.01"));

                        groupAssetsChangerFormController.setBinderWithZero(false);
                    }
                    // SET_STATUS hides the amount field and shows the status combo instead.
                    changeTypeToState(event.getValue() == Asset.AssetType.SET_STATUS);

                    // An editable, non-empty amount is revalidated against the new minimum.
                    // Otherwise the field is cleared along with any stale error.
                    if (!amountFld.isReadOnly() && !amountFld.getValue().trim().isEmpty()) {
                        amountBinder.validate();
                    } else {
                        amountFld.clear();
                        amountFld.setComponentError(null);
                    }

                    if (transactionReason.getValue().trim().isEmpty()) {
                        transactionReason.clear();
                        transactionReason.setComponentError(null);
                    }

                    // The show-only-errors control appears only while the grid holds rows with
                    // balance errors.
                    groupAssetsChangerFormController.getShowOnlyErrors().setVisible(groupAssetsChangerFormController.calcGridErrorBalances() != 0);
                    groupAssetsChangerFormController.updateFooter();

                    // Restrictions apply only to ADD_BALANCE; any other type disables the button
                    // and the panel.
                    boolean enable = Asset.AssetType.ADD_BALANCE == assetTypeCombo.getValue();

                    setEnableRestrictionsBtn(enable);
                }
        );



        // Gives the grid controller read access to the amount and a way to validate it. A
        // whitespace-only reason is emptied and its error cleared first; the result is whether the
        // amount passes its binder.
        groupAssetsChangerFormController.setSomeFieldOptionsCallback(new GroupAssetsChangerFormController.SomeFieldOptionsCallback() {
            @Override
            public String getAmountVal() {
                return GroupAssetViewStateBuilder.this.amountFld.getValue();
            }

            @Override
            public boolean validateAmountFld() {
                if (transactionReason.getValue() != null && transactionReason.getValue().trim().isEmpty()) {
                    transactionReason.setValue("");
                    ValidationUtil.clearError(reasonBinder);
                }
                return amountBinder.validate().isOk();
            }
        });


        // With per-card balances shown, the common amount is no longer marked as required, and a
        // blank amount has its error removed.
        groupAssetsChangerFormController.getShowBalanceCheckBox().addValueChangeListener((HasValue.ValueChangeListener& Serializable) event ->
                {
                    amountFld.setRequiredIndicatorVisible(!(Boolean) event.getValue());
                    if (amountFld.getValue().trim().isEmpty()) {
                        amountFld.clear();
                        amountFld.setComponentError(null);
                    }

                } );

        // Toggles the restrictions panel, keeps the caption in step with its visibility, and
        // enables its content only while it is shown.
        restrictionsBtn.addClickListener((Button.ClickListener & Serializable)
                clickEvent -> {
                    boolean visible = !GroupAssetViewStateBuilder.this.restrictionsPanel.isVisible();
                    restrictionsPanel.setVisible(visible);

                    if (visible) {
                        restrictionsBtn.setCaption(HIDE_RESTRICTION);
                    } else {
                        restrictionsBtn.setCaption(USE_RESTRICTION);
                    }

                    enableRestrictions(restrictionsPanel.isVisible());
                }
        );

        restrictionsPanel.setContent(restrictionView.getRootRestrictionView());

    }

    @Override
    public SingleComponentContainer getTargetComponent() {
        return target;
    }

    @Override
    public void setTargetComponent(SingleComponentContainer component) {
        target = component;
    }

    /**
     * Resets the form, binds both binders to a fresh Amount, restores the grid, and puts the main
     * panel into the slide panel for this view's location, expanded. The binders must already
     * exist from claraReadyPhase.
     */
    @Override
    public void activateViewState() {
        log.info("Group asset form activated");

        initFields();

        amount = new Amount();

        amountBinder.removeBean();
        amountBinder.setBean(amount);
        reasonBinder.removeBean();
        reasonBinder.setBean(amount);

        groupAssetsChangerFormController.restoreFields();

        generateCardPanel.setContent(groupAssetsChangerFormController.getGroupGridRoot());
        target = slidePanelService.getTargetPanel(getViewLocation());
        target.setContent(main);
        slidePanelService.setExpanded(getViewLocation(), true);
    }

    protected abstract SlidePanelService.Location getViewLocation();
    protected abstract SlidePanelService.Location getParentLocation();

    /**
     * Lists every number from rangeStart to rangeEnd inclusive, left-padded with zeros to the
     * start's length: "0098" to "0101" gives 0098, 0099, 0100, 0101. An empty bound or unequal
     * lengths give an empty list, and so does a start above the end. Non-digit input throws
     * NumberFormatException from parseLong.
     */
    public static List<String> generateRange(String rangeStart, String rangeEnd) {
        List<String> list = new ArrayList<>();

        if (rangeEnd.isEmpty() || rangeStart.isEmpty() || rangeStart.length() != rangeEnd.length()) {
            return list;
        }

        int light = rangeStart.length();
        String cardNumber;
        String test = "00000000000000000000";

        for (long i = Long.parseLong(rangeStart); i <= Long.parseLong(rangeEnd); ++i) {
            cardNumber = String.valueOf(i);
            // Pads with leading zeros taken from a 20-character string; any long fits in 19
            // digits.
            cardNumber = test.substring(0, light - cardNumber.length()).concat(cardNumber);
            list.add(cardNumber);
        }

        return list;
    }
    /**
     * In status mode the show-balance box is unchecked and disabled, because per-card balances do
     * not apply.
     */
    private void changeTypeToState(Boolean enabled) {
        if (enabled) {
            groupAssetsChangerFormController.getShowBalanceCheckBox().setValue(false);
        }
        groupAssetsChangerFormController.getShowBalanceCheckBox().setEnabled(!enabled);
        amountFld.setVisible(!enabled);
        stateFld.setVisible(enabled);

    }

    /**
     * Checks the form and dispatches. SET_STATUS needs only a valid reason. Per-card balance mode
     * needs a valid reason and no grid balance errors. Common-amount mode needs both the amount
     * and the reason valid. Every failure shows a warning and sends nothing.
     */
    protected void saveCommand() {

        if (groupAssetsChangerFormController.getContainer().isEmpty()) {
            Notification.show("В списке номеров на операцию нет ни одного номера", Notification.Type.WARNING_MESSAGE);
            return;
        }

        groupAssetsChangerFormController.clearNumberBalanceErrors();
        // Validated up front so reason errors are displayed in every branch.
        reasonBinder.validate();

        if (assetTypeCombo.getValue() == Asset.AssetType.SET_STATUS) {
            if (!reasonBinder.isValid()) {
                Notification.show("Не все поля заполнены корректно", Notification.Type.WARNING_MESSAGE);
                return;
            }
            BonusCard.StatusEnum statusEnum = (BonusCard.StatusEnum) stateFld.getValue();
            changeStatus(statusEnum);
        } else {
            if (groupAssetsChangerFormController.withBalance()) {

                if (!reasonBinder.isValid()) {
                    Notification.show("Не все поля заполнены корректно", Notification.Type.WARNING_MESSAGE);
                    return;
                }

                boolean isGridBalanceValid =  groupAssetsChangerFormController.calcGridErrorBalances() == 0;

                if (!isGridBalanceValid) {
                    Notification.show("В таблице присутствуют ошибочные значения сумм. Для продолжения необходимо исправить ошибки", Notification.Type.WARNING_MESSAGE);
                    return;
                }
                addBalance(false);

            } else {
                amountBinder.validate();
                if (amountBinder.isValid() && reasonBinder.isValid()) {
                    addBalance(true);
                } else {
                    Notification.show("Не все поля заполнены корректно", Notification.Type.WARNING_MESSAGE);
                }
            }
        }
    }

    /**
     * Only collapses the slide panel; the field values stay until the next activation.
     */
    private void cancelCommand() {
        log.debug("Cancel card assets form");

        slidePanelService.setExpanded(getViewLocation(), false);
    }

    /**
     * Selecting ADD_BALANCE fires the asset-type listener when the value changes, which resets the
     * validator minimum and the restrictions button.
     */
    protected void initFields() {
        amountFld.clear();
        transactionReason.clear();
        ValidationUtil.clearError(amountBinder);
        ValidationUtil.clearError(reasonBinder);
        assetTypeCombo.setSelectedItem(Asset.AssetType.ADD_BALANCE);
        stateFld.setSelectedItem(BonusCard.StatusEnum.EARN_PAY);
        stateFld.setVisible(false);
        restrictionsBtn.setCaption(USE_RESTRICTION);
        restrictionsPanel.setVisible(false);
        restrictionView.resetFields();
    }

    /**
     * Change card state status command
     * @param statusEnum status to be set
     */
    public void changeStatus(BonusCard.StatusEnum statusEnum) {
        // Returns without doing anything when the API check fails.
        if (!getRestApiChecker().isApiAccessible(true)) {
            return;
        }
        // The card count sets the number of progress steps, and each card advances one step. Cards
        // are processed one by one, and the LinkedHashMap keeps results in grid order.
        longRequestService.run(UI.getCurrent(), "Выполнение",
                Long.valueOf(groupAssetsChangerFormController.getContainer().size()), (currentUI, longOperation) ->
        {
            Map<String, String> assetsResults = new LinkedHashMap<>();
            for (VOGroupAssets groupAsset : groupAssetsChangerFormController.getContainer()) {

                assetsResults.put(groupAsset.getNumber(), changeState(groupAsset.getNumber(), statusEnum));
                longOperation.updateProgressBar();
            }
            showAssetsResults(assetsResults, currentUI);
        });
    }

    /**
     * Starts from a generic failure text. When the exception has a message, every error-map key
     * found in it overwrites the result, so the last match in map iteration order wins. An empty
     * message is logged instead.
     */
    protected String handlingException(ServiceLoyaltyException ex) {

        AtomicReference<String> message = new AtomicReference<>("Не выполнено - ошибка выполнения запроса");
        if (!StringUtils.isEmpty(ex.getMessage())) {
            getErrorTextMessage().forEach((key, value) -> {
                if (ex.getMessage().contains(key)) {
                    message.set(value);
                }
            });
        } else {
            log.error("", ex);
        }

        return message.get();
    }

    /**
     * exit collapses the panel and runs the optional callback. clearAndClose removes the
     * successfully processed numbers from the grid, leaving the failures for another attempt, and
     * refreshes the footer.
     */
    private void showAssetsResults(Map<String, String> assetsResults, UI ui) {
        getShowAssetsResults().setSuccessTableMessage(getSuccessTableMessage());
        getShowAssetsResults().setFailTableMessage(getFailTableMessage());
        getShowAssetsResults().showWindow(assetsResults, ui, new AbstractShowAssetsResults.CloseWindowEventHandler() {
                    @Override
                    public void exit() {
                        slidePanelService.setExpanded(getViewLocation(), false);
                        if (callBack != null) {
                            callBack.exec();
                        }
                    }

                    @Override
                    public void clearAndClose() {
                        for (Map.Entry<String, String> itemId : assetsResults.entrySet()) {
                            if (itemId.getValue().equals(SUCCESS_MESSAGE)) {
                                groupAssetsChangerFormController.getContainer().removeIf(groupAssets -> groupAssets.getNumber().equals(itemId.getKey()));
                            }
                        }
                        groupAssetsChangerFormController.updateFooter();
                    }
                }
        );
    }

    /**
     * Sets the panel's enabled state to the argument, then calls
     * restrictionView.enableRestrictions in either case.
     */
    private void enableRestrictions(boolean disable) {
        restrictionsPanel.setEnabled(disable);
        restrictionView.enableRestrictions();
    }
    /**
     * The panel is enabled only when the button is enabled and the panel is already visible.
     */
    public void setEnableRestrictionsBtn(boolean enabled) {
        restrictionsBtn.setEnabled(enabled);
        enableRestrictions(enabled && restrictionsPanel.isVisible());
    }

    /**
     * true sends the single form amount to every card; false sends each row's own balance.
     */
    private void addBalance(boolean isCommonBalance) {

        if (!getRestApiChecker().isApiAccessible(true)) {
            return;
        }

        longRequestService.run(UI.getCurrent(), "Выполнение",
                Long.valueOf(groupAssetsChangerFormController.getContainer().size()),
                (currentUI, longOperation) ->
                    backgroundAddBalance(getAsset(isCommonBalance), isCommonBalance, currentUI, longOperation)
        );
    }

    /**
     * Returns a Supplier so that each card gets its own new Asset. applyAsset mutates the Asset
     * and runs on parallel threads, so a shared instance would mix card numbers. Per-card mode
     * starts at zero because the row balance overwrites the amount.
     */
    private Supplier<Asset> getAsset(boolean isCommonBalance) {
        return () -> {
            Asset asset = createAsset((Asset.AssetType) assetTypeCombo.getValue(), isCommonBalance ? amount.getAmount() : BigDecimal.ZERO);

            if (restrictionsPanel.isVisible() && restrictionsBtn.isEnabled()) {
                restrictionView.fillRestiction(asset);
            }

            return asset;
        };
    }

    /**
     * Cards are processed on a parallel stream. Each worker thread sets the UI's VaadinSession as
     * current for the call and restores its previous value in finally, since pool threads are
     * reused. Collectors.toMap throws IllegalStateException on a duplicate card number, and the
     * resulting map has no guaranteed order.
     */
    private void backgroundAddBalance(Supplier<Asset> assetSupplier, boolean isCommonBalance, UI currentUI, LongOperation longOperation) {
        Map<String, String> assetsResults = groupAssetsChangerFormController.getContainer().parallelStream()
                .collect(Collectors.toMap(VOGroupAssets::getNumber, groupAsset -> {
                    VaadinSession capturedSession = VaadinSession.getCurrent();
                    try {
                        VaadinSession.setCurrent(currentUI.getSession());
                        return applyAsset(assetSupplier, isCommonBalance, groupAsset, longOperation);
                    } finally {
                        VaadinSession.setCurrent(capturedSession);
                    }
                }));
        showAssetsResults(assetsResults, currentUI);
    }

    /**
     * Builds the card's Asset, sends it with cancelOthers and the reason as read from the field at
     * that moment, and maps a ServiceLoyaltyException to a message. Progress advances on success
     * or on that failure; other exceptions propagate.
     */
    private String applyAsset(Supplier<Asset> assetSupplier, boolean isCommonBalance, VOGroupAssets groupAsset, LongOperation longOperation) {
        String message = SUCCESS_MESSAGE;
        Asset asset = assetSupplier.get();

        if (isCommonBalance) {
            fillNumber(asset, groupAsset.getNumber());
        } else {
            fillNumberAndBalance(asset, groupAsset.getNumber(), groupAsset.getBalance());
        }
        try {
            getServerAssetTransaction().applyAsset(asset, null, cancelOthers, transactionReason.getValue());
        } catch (ServiceLoyaltyException ex) {
            message = handlingException(ex);
        }
        longOperation.updateProgressBar();
        return message;
    }

    /**
     * Gives every card in every request a new random session id.
     */
    private static void fillNumber(Asset asset, String cardNumber) {
        asset.setCardNumber(cardNumber);
        asset.setSessionId(UUID.randomUUID().toString());
    }

    private static void fillNumberAndBalance(Asset asset, String cardNumber, BigDecimal balance) {
        fillNumber(asset, cardNumber);
        // The row's balance replaces the common amount: 15.5 becomes 1550.
        asset.setAmount(balance.multiply(ONE_HUNDRED).intValue());
    }

    /**
     * SET_BALANCE is sent with the ADD_BALANCE type value, and the cancelOthers flag passed to
     * applyAsset tells the two apart. SET_STATUS carries no amount.
     */
    private Asset createAsset(Asset.AssetType assetType, BigDecimal amount) {

        Asset asset = new Asset();

        switch (assetType) {
            case ADD_BALANCE:
                asset.setType(Asset.AssetType.ADD_BALANCE.getValue());
                break;
            case SET_BALANCE:
                asset.setType(Asset.AssetType.ADD_BALANCE.getValue());
                break;
            case SUB_BALANCE:
                asset.setType(Asset.AssetType.SUB_BALANCE.getValue());
                break;
            case SET_STATUS:
                asset.setType(Asset.AssetType.SET_STATUS.getValue());
                break;
        }

        if (assetType != Asset.AssetType.SET_STATUS) {
            asset.setAmount(amount.multiply(ONE_HUNDRED).intValue());
        }
        if (restrictionsPanel.isVisible() && restrictionsBtn.isEnabled()) {
            restrictionView.fillRestiction(asset);
        }
        return asset;
    }

    public void setCallBack(AssetResultCloseCallBack callBack) {
        this.callBack = callBack;
    }
    public interface AssetResultCloseCallBack {
        void exec();
    }

    /**
     * Bean shared by both binders. The property names must match the "amount" and
     * "transactionReason" strings passed to bind.
     */
    public static class Amount {

        private BigDecimal amount;
        private String transactionReason;

        public BigDecimal getAmount() {
            return amount;
        }

        public String getTransactionReason() {
            return transactionReason;
        }

        public void setAmount(BigDecimal amount) {
            this.amount = amount;
        }

        public void setTransactionReason(String transactionReason) {
            this.transactionReason = transactionReason;
        }
    }
}
