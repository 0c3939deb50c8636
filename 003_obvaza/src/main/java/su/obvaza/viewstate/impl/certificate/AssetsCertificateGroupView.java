/*
 * Runs a session-scoped dialog that applies one bulk operation to every certificate number in a
 * certificate group's range: add to, subtract from or set the balance, or set the status. open()
 * loads the group, resets the form and shows the window, and the OK button checks the visible
 * fields before calling assetCommand(). assetCommand() builds an Asset or reads the chosen status
 * and hands off to applyAsset() or applyStatusCertificate(). Those loop over the range inside a
 * long-running request, collecting one result text per certificate number. The results window then
 * shows them, and closing it runs the registered callback.
 */
package su.obvaza.viewstate.impl.certificate;

import com.vaadin.ui.Button;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.UI;
import com.vaadin.ui.Window;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.util.IndexedContainer;
import com.vaadin.v7.data.validator.NullValidator;
import com.vaadin.v7.ui.AbstractField;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.TextField;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.dozer.DozerBeanMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.ICertificateDataApi;
import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.Certificate;
import su.obvaza.loyalty.api.models.cards.bonuses.Asset;
import su.obvaza.loyalty.api.models.cards.bonuses.BonusCard;
import su.obvaza.loyalty.boot.webapp.ClaraWireCallback;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.viewstate.impl.RestrictionView;
import su.obvaza.viewstate.impl.cards.VaadinComponentTraverser;
import su.obvaza.viewstate.impl.certificate.vo.VOCertificateGroup;
import su.obvaza.viewstate.impl.group.result.AbstractShowAssetsResults;
import su.obvaza.viewstate.impl.group.result.CertificateShowOperationResultsView;
import su.obvaza.viewstate.impl.longresuest.LongRequestService;
import su.obvaza.viewstate.impl.validator.RangeDoubleValidator;
import su.obvaza.viewstate.impl.validator.WhiteSpaceValidator;

/**
 * Session scope gives one instance per user session, so the group, the cached reason text and the
 * callback carry over from one open() to the next.
 */
@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
@ClaraWired(templates = "certificate-group-assets.xml")
public class AssetsCertificateGroupView implements ClaraWireCallback
{

    private static final Logger log = LoggerFactory.getLogger(AssetsCertificateGroupView.class);

    private static final String SUCCESS_MESSAGE = "Успешно";

    private final static String ACCEPT_ID_DEFINE = "LM_ACCEPT_ID";

    /**
     * Set by open() and read later by assetCommand(), so open() must run before the OK button is
     * clicked.
     */
    private VOCertificateGroup voCertificateGroup;

    /**
     * Kept as a field because the traversal lambda in the OK handler cannot reassign a local
     * variable; each click resets it to true.
     */
    private Boolean fieldsValid;

    private IndexedContainer assetContainer;

    private IndexedContainer statusContainer;

    private AssetCertificateViewCallback callback;

    /**
     * Taken from the reason field when OK is clicked and sent with every applyAsset call made in
     * the long-running loop.
     */
    private String transactionReasonText;

    @UiField
    protected Button restrictionsBtn;

    @UiField
    protected Panel restrictionsPanel;

    protected static final String HIDE_RESTRICTION = "Скрыть ограничения";

    protected static final String USE_RESTRICTION = "Использовать ограничения";

    protected final RestrictionView restrictionView;

    /**
     * Maps a substring of a service exception message to the text shown for that certificate;
     * handlingException checks each key with contains().
     */
    private Map<String, String> certificateTextMessage = Collections.unmodifiableMap(
            Stream.of(new AbstractMap.SimpleEntry<>("UNAUTHORIZED", "Не выполнено - не удалось авторизоваться на сервере сертификатов"),
                            new AbstractMap.SimpleEntry<>("CardNotFoundException", "Не выполнено - сертификат не найден"),
                            new AbstractMap.SimpleEntry<>("CardBlockedException", "Не выполнено - сертификат заблокирован"),
                            new AbstractMap.SimpleEntry<>("EarnOnPayOnlyCardException", "Не выполнено - статус сертификата: только оплата"))
                    .collect(Collectors.toMap((e) -> e.getKey(), (e) -> e.getValue())));

    private final ICertificateDataApi certificateDataApi;

    private final LongRequestService longRequestService;

    private final CertificateApiChecker certificateApiChecker;

    private final DozerBeanMapper dozerBeanMapper;

    private final CertificateService certificateService;

    private final CertificateShowOperationResultsView certificateShowOperationResultsView;

    @UiField("cancelBtn")
    private Button cancelBtn;

    @UiField("okBtn")
    private Button okBtn;

    @UiField("certificateGroupAssetsRoot")
    private Window certificateGroupAssetsRoot;

    @UiField("certificateGroupAsset")
    private ComboBox certificateGroupAsset;

    @UiField("certificateStatus")
    private ComboBox certificateStatus;

    @UiField("rangefrom")
    private Label rangefrom;

    @UiField("rangeto")
    private Label rangeto;

    @UiField("sum")
    private TextField sum;

    @UiField("transactionReason")
    private TextField transactionReason;

    /**
     * Spring supplies every collaborator by constructor injection; the UI fields are bound later
     * by the template, so none are used here.
     */
    @Autowired
    public AssetsCertificateGroupView(ICertificateDataApi certificateDataApi,
                                      LongRequestService longRequestService,
                                      CertificateApiChecker certificateApiChecker,
                                      DozerBeanMapper dozerBeanMapper,
                                      CertificateShowOperationResultsView certificateShowOperationResultsView,
                                      CertificateService certificateService,
                                      RestrictionView restrictionView)
    {
        this.certificateDataApi = certificateDataApi;
        this.longRequestService = longRequestService;
        this.certificateApiChecker = certificateApiChecker;
        this.dozerBeanMapper = dozerBeanMapper;
        this.certificateShowOperationResultsView = certificateShowOperationResultsView;
        this.certificateService = certificateService;
        this.restrictionView = restrictionView;
    }

    /**
     * Runs once the template's components are bound; it fills the two combo boxes, sets validators
     * and prompts, and attaches the button listeners.
     */
    @Override
    public void claraReadyPhase()
    {
        cancelBtn.addClickListener((Button.ClickListener & Serializable) event -> {
            certificateGroupAssetsRoot.close();
        });

        // Each row pairs a caption with the AssetType that assetCommand() and the selection
        // listener switch on.
        assetContainer = new IndexedContainer();
        assetContainer.addContainerProperty("name", String.class, "");
        assetContainer.addContainerProperty("type", Asset.AssetType.class, "");

        Object itemId = assetContainer.addItem();
        assetContainer.getItem(itemId).getItemProperty("name").setValue("Добавление начислений на сертификат");
        assetContainer.getItem(itemId).getItemProperty("type").setValue(Asset.AssetType.ADD_BALANCE);

        itemId = assetContainer.addItem();
        assetContainer.getItem(itemId).getItemProperty("name").setValue("Списание начислений сертификата");
        assetContainer.getItem(itemId).getItemProperty("type").setValue(Asset.AssetType.SUB_BALANCE);

        itemId = assetContainer.addItem();
        assetContainer.getItem(itemId).getItemProperty("name").setValue("Установить баланс сертификата");
        assetContainer.getItem(itemId).getItemProperty("type").setValue(Asset.AssetType.SET_BALANCE);

        itemId = assetContainer.addItem();
        assetContainer.getItem(itemId).getItemProperty("name").setValue("Установить статус сертификата");
        assetContainer.getItem(itemId).getItemProperty("type").setValue(Asset.AssetType.SET_STATUS);

        certificateGroupAsset.setContainerDataSource(assetContainer);
        certificateGroupAsset.setItemCaptionPropertyId("name");
        certificateGroupAsset.setRequired(true);
        certificateGroupAsset.setRequiredError("Выберите операцию");
        // Immediate mode sends each selection to the server at once, so the visibility listener
        // added in open() reacts without a round trip on submit.
        certificateGroupAsset.setImmediate(true);

        // Status choices use each enum's own description as the caption, and the enum itself is
        // stored under "type".
        statusContainer = new IndexedContainer();
        statusContainer.addContainerProperty("name", String.class, "");
        statusContainer.addContainerProperty("type", BonusCard.StatusEnum.class, "");

        itemId = statusContainer.addItem();
        statusContainer.getItem(itemId).getItemProperty("name").setValue(BonusCard.StatusEnum.EARN_ONLY.getDescription());
        statusContainer.getItem(itemId).getItemProperty("type").setValue(BonusCard.StatusEnum.EARN_ONLY);

        itemId = statusContainer.addItem();
        statusContainer.getItem(itemId).getItemProperty("name").setValue(BonusCard.StatusEnum.EARN_PAY.getDescription());
        statusContainer.getItem(itemId).getItemProperty("type").setValue(BonusCard.StatusEnum.EARN_PAY);

        itemId = statusContainer.addItem();
        statusContainer.getItem(itemId).getItemProperty("name").setValue(BonusCard.StatusEnum.NO_OPERATION.getDescription());
        statusContainer.getItem(itemId).getItemProperty("type").setValue(BonusCard.StatusEnum.NO_OPERATION);

        itemId = statusContainer.addItem();
        statusContainer.getItem(itemId).getItemProperty("name").setValue(BonusCard.StatusEnum.PAY_ONLY.getDescription());
        statusContainer.getItem(itemId).getItemProperty("type").setValue(BonusCard.StatusEnum.PAY_ONLY);

        certificateStatus.setContainerDataSource(statusContainer);
        certificateStatus.setItemCaptionPropertyId("name");
        certificateStatus.setRequired(true);
        certificateStatus.setRequiredError("Выберите статус сертификата");
        certificateStatus.setImmediate(true);

        okBtn.addClickListener((Button.ClickListener & Serializable) event -> {
            // Does nothing unless certificate mode is on in the service.
            if (!certificateService.isCertificateMode()) {
                return;
            }
            this.fieldsValid = true;
            // Validation covers only fields that are visible and enabled, so the required flags on
            // hidden fields (sum and reason for a status change, status otherwise) do not block
            // submission.
            VaadinComponentTraverser.traverseComponentTree(certificateGroupAssetsRoot, component -> {
                if ((component instanceof AbstractField) && component.isVisible() && component.isEnabled()) {
                    ((AbstractField) component).setValidationVisible(true);
                    if (!((AbstractField) component).isValid()) {
                        log.warn("Field '{}' is not valid", component.getId());
                        fieldsValid = false;
                    }
                }
            });
            if (!this.fieldsValid) {
                Notification.show("Не все поля заполнены корректно", Notification.Type.WARNING_MESSAGE);
                return;
            }
            // Read here, before the background work begins, because the loop later reads only the
            // stored field.
            this.transactionReasonText = transactionReason.getValue();

            assetCommand();
        });


        // The validator is built with 9999999.99, and the listener below reveals its message as
        // soon as the value changes.
        sum.addValidator(new RangeDoubleValidator(9999999.99));
        sum.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
            sum.setValidationVisible(true);
        });
        sum.setInputPrompt("Сумма");
        sum.setRequired(true);
        sum.setRequiredError("Введите сумму");
        sum.setImmediate(true);

        transactionReason.addValidator(new WhiteSpaceValidator("Некорректная причина начисления"));
        transactionReason.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
            transactionReason.setValidationVisible(true);
        });

        // Rejects a missing status selection, adding to the required flag set further down.
        certificateStatus.addValidator(new NullValidator("Не выбрано значение", false));
        certificateStatus.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
            certificateStatus.setValidationVisible(true);
        });

        transactionReason.setInputPrompt("Причина");
        transactionReason.setRequired(true);
        transactionReason.setRequiredError("Введите причину");
        transactionReason.setImmediate(true);

        restrictionsBtn.addClickListener((Button.ClickListener & Serializable) clickEvent -> {
            // Toggles the panel and grows or shrinks the window by 135 in the height's current
            // unit; starting from the 450 set in open(), showing gives 585 and hiding returns to
            // 450.
            boolean visible = !restrictionsPanel.isVisible();
            restrictionsPanel.setVisible(visible);
            if (visible) {
                restrictionsBtn.setCaption(HIDE_RESTRICTION);
                certificateGroupAssetsRoot.setHeight(String.valueOf(certificateGroupAssetsRoot.getHeight() + 135f));
            } else {
                restrictionsBtn.setCaption(USE_RESTRICTION);
                certificateGroupAssetsRoot.setHeight(String.valueOf(certificateGroupAssetsRoot.getHeight() - 135f));
            }
            // Passes the new visibility, so the restriction controls are enabled only while the
            // panel is shown.
            this.enableRestrictions(restrictionsPanel.isVisible());
        });

        restrictionsPanel.setContent(restrictionView.getRootRestrictionView());
    }

    /**
     * Called by the operation listener with true only for ADD_BALANCE; the panel is enabled only
     * when the button is enabled and the panel is already visible.
     */
    public void setEnableRestrictionsBtn(boolean enabled)
    {
        restrictionsBtn.setEnabled(enabled);
        this.enableRestrictions(enabled && restrictionsPanel.isVisible());
    }
    /**
     * Включает или отключает панель ограничений
     *
     * @param disable флаг для включения ограничений
     */
    private void enableRestrictions(boolean disable)
    {
        // The parameter directly sets the panel's enabled state; the restriction view's own
        // enableRestrictions() is then called every time, whatever the flag.
        restrictionsPanel.setEnabled(disable);
        restrictionView.enableRestrictions();
    }

    /**
     * Resets the form for the given group and shows it as a new window in the current UI.
     */
    public void open(VOCertificateGroup certificateGroup)
    {
        voCertificateGroup = certificateGroup;
        // The labels are cleared first so a group without a range bound does not show the previous
        // group's numbers.
        rangefrom.setValue(null);
        rangeto.setValue(null);
        sum.setValue(null);
        if (certificateGroup.getRangefrom() != null) {
            rangefrom.setValue(certificateGroup.getRangefrom().toString());
        }
        if (certificateGroup.getRangeto() != null) {
            rangeto.setValue(certificateGroup.getRangeto().toString());
        }
        if (certificateGroup.getSum() != null) {
            sum.setValue(certificateGroup.getSum().toString());
        }

        certificateGroupAssetsRoot.center();

        // Clearing the operation and hiding the markers keeps errors from an earlier opening from
        // showing on a fresh form.
        certificateGroupAsset.setValue(null);
        certificateGroupAsset.setValidationVisible(false);

        sum.clear();
        sum.setVisible(false);
        sum.setValidationVisible(false);

        certificateStatus.setVisible(false);
        certificateStatus.setValidationVisible(false);

        transactionReason.clear();
        transactionReason.setVisible(false);
        transactionReason.setValidationVisible(false);

        // Shows the status box only for SET_STATUS, shows the reason field for every other
        // operation, and shows the sum for the three balance operations.
        certificateGroupAsset.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
            certificateGroupAsset.setValidationVisible(true);
            // A null value comes from the reset above, so no field visibility changes are made for
            // it.
            if (certificateGroupAsset.getValue() == null) {
                return;
            }
            Object item = certificateGroupAsset.getValue();
            Property prop = certificateGroupAsset.getItem(item).getItemProperty("type");
            Asset.AssetType type = (Asset.AssetType) prop.getValue();

            certificateStatus.setVisible(type == Asset.AssetType.SET_STATUS);
            transactionReason.setVisible(type != Asset.AssetType.SET_STATUS);
            sum.setVisible(type == Asset.AssetType.ADD_BALANCE || type == Asset.AssetType.SET_BALANCE || type == Asset.AssetType.SUB_BALANCE);
            boolean enable = Asset.AssetType.ADD_BALANCE == type;

            this.setEnableRestrictionsBtn(enable);
        });


        // Detaches the window from any earlier parent before it is added to the current UI again.
        if (certificateGroupAssetsRoot.getParent() != null) {
            certificateGroupAssetsRoot.setParent(null);
        }
        certificateGroupAssetsRoot.setHeight("450");
        UI.getCurrent().addWindow(certificateGroupAssetsRoot);
        // Restriction inputs are reset and the panel is hidden with its button caption restored,
        // but the window height is set to 450 regardless.
        restrictionView.resetFields();
        restrictionsBtn.setCaption(USE_RESTRICTION);
        restrictionsPanel.setVisible(false);
        // Selecting item id 1 fires the listener above, which sets which fields are visible and
        // whether the restriction button is enabled for that operation.
        certificateGroupAsset.select(1);
    }

    /**
     * Checks that the server is reachable and that the group has both range bounds, then turns the
     * chosen operation into a request; each failed check shows a warning and stops.
     */
    private void assetCommand()
    {
        if (!certificateDataApi.isAccessServer()) {
            Notification.show("Не удалось выполнить запрос к серверу сертификатов.", Notification.Type.WARNING_MESSAGE);
            return;
        }
        if(voCertificateGroup.getRangefrom() == null || voCertificateGroup.getRangeto() == null){
            Notification.show("У группы сертификатов: '" + voCertificateGroup.getName() + "' не задан диапазон номеров", Notification.Type.WARNING_MESSAGE);
            return;
        }
        Object item = certificateGroupAsset.getValue();
        final Asset asset = new Asset();
        // Every Asset sent from this dialog carries the same fixed accept id.
        asset.setAcceptId(ACCEPT_ID_DEFINE);

        // The amount is sent in hundredths as an int: "12.34" becomes 1234, and intValue() drops
        // any remaining fraction, so "12.345" becomes 1234. An empty sum leaves the amount unset.
        if (!((String) sum.getValue()).isEmpty()) {
            BigDecimal decimal = new BigDecimal((String) sum.getValue())
                    .multiply(new BigDecimal("100.0"));
            asset.setAmount(decimal.intValue());
        }
        if (item != null) {
            Property prop = certificateGroupAsset.getItem(item).getItemProperty("type");
            Asset.AssetType type = (Asset.AssetType) prop.getValue();
            switch (type) {
                case ADD_BALANCE:
                    asset.setType("ADD");
                    // Only adding to the balance copies the restriction settings into the asset.
                    restrictionView.fillRestiction(asset);
                    applyAsset(voCertificateGroup, asset, false);
                    break;
                case SUB_BALANCE:
                    asset.setType("SUB");
                    applyAsset(voCertificateGroup, asset, false);
                    break;
                // Setting the balance sends an ADD with cancelOthers set to true, so setting and
                // adding differ only in that flag.
                case SET_BALANCE:
                    asset.setType("ADD");
                    applyAsset(voCertificateGroup, asset, true);
                    break;
                case SET_STATUS:
                    if (certificateStatus.getValue() == null){
                        Notification.show("Не выбран статус сертификата.", Notification.Type.WARNING_MESSAGE);
                        return;
                    }
                    // The selected status item id is looked up in statusContainer to get the enum
                    // stored under "type".
                    Property propStatus = statusContainer.getItem(certificateStatus.getValue()).getItemProperty("type");
                    BonusCard.StatusEnum typeStatus = (BonusCard.StatusEnum) propStatus.getValue();
                    applyStatusCertificate(voCertificateGroup, typeStatus);
                    break;
            }
        }
    }

    /**
     * Sends the same Asset object once for each number from rangefrom to rangeto inclusive,
     * changing only the card number and a fresh random session id each time.
     */
    private void applyAsset(VOCertificateGroup certificateGroup, Asset asset, Boolean cancelOthers) {
        // Stops quietly if the API checker reports the API as unreachable; the true argument is
        // passed on to that checker.
        if (!certificateApiChecker.isApiAccessible(true)) {
            return;
        }
        // A LinkedHashMap keeps the results in the order the numbers were processed.
        Map<String, String> assetsResults = new LinkedHashMap<>();
        if (certificateGroup.getRangefrom() == null || certificateGroup.getRangeto() == null) {
            Notification.show("Не указан диапазон сертификатов", Notification.Type.WARNING_MESSAGE);
            return;
        }
        // The counter is an AtomicReference so the lambda can advance it; it starts as a copy of
        // rangefrom.
        AtomicReference<BigDecimal> current = new AtomicReference<>(new BigDecimal(certificateGroup.getRangefrom().toPlainString()));
        // Number of certificates, inclusive of both ends: rangefrom 100 and rangeto 104 give 104 -
        // 100 + 1 = 5, used as the progress bar's total.
        BigDecimal count = certificateGroup.getRangeto().subtract(current.get()).add(BigDecimal.ONE);
        longRequestService.run(UI.getCurrent(), "Выполнение", count.longValue(),
            (currentUI, longOperation) -> {
                BigDecimal i = BigDecimal.ZERO;
                // Runs while the current number is at or below rangeto, so a rangeto lower than
                // rangefrom processes nothing.
                while (current.get().compareTo(certificateGroup.getRangeto()) <= 0){
                    asset.setCardNumber(current.get().toPlainString());
                    asset.setSessionId(UUID.randomUUID().toString());
                    try {
                        certificateDataApi.applyAsset(asset, null, cancelOthers, transactionReasonText);
                        assetsResults.put(current.get().toPlainString(), SUCCESS_MESSAGE);
                    } catch (ServiceLoyaltyException ex) {
                        assetsResults.put(current.get().toPlainString(), handlingException(ex));
                    }
                    // The progress bar advances once per certificate, matching the count given to
                    // the long request service.
                    longOperation.updateProgressBar();
                    i = i.add(BigDecimal.ONE);
                    current.set(current.get().add(BigDecimal.ONE));
                }
                // The dialog closes only after the whole range has been processed, then the
                // collected results are shown.
                certificateGroupAssetsRoot.close();
                showAssetsResults(assetsResults, currentUI);
            });
    }

    /**
     * Returns a generic failure text unless the exception message contains one of the known keys.
     */
    private String handlingException(ServiceLoyaltyException ex){
        AtomicReference<String> message = new AtomicReference<>("Не выполнено - ошибка выполнения запроса");
        if (!StringUtils.isEmpty(ex.getMessage())){
            certificateTextMessage.entrySet().stream().forEach(entry -> {
                // Each map entry is checked in turn; if several keys match, the one met last wins,
                // and the order of this map is not fixed.
                if (ex.getMessage().contains(entry.getKey())) {
                    message.set(entry.getValue());
                }
            });
        } else {
            // An exception with an empty message is logged in full, since no key could match it.
            log.error("", ex);
        }
        return message.get();
    }

    /**
     * Uses the same inclusive loop as applyAsset, but reads each certificate, changes its status,
     * maps it to a BonusCard with Dozer and writes it back. It checks no range itself and relies
     * on assetCommand having rejected a missing bound.
     */
    private void applyStatusCertificate(VOCertificateGroup certificateGroup, BonusCard.StatusEnum status) {
        if (!certificateApiChecker.isApiAccessible(true)) {
            return;
        }

        Map<String, String> assetsResults = new LinkedHashMap<>();
        AtomicReference<BigDecimal> current = new AtomicReference<>(new BigDecimal(certificateGroup.getRangefrom().toPlainString()));
        BigDecimal count = certificateGroup.getRangeto().subtract(current.get()).add(BigDecimal.ONE);
        longRequestService.run(UI.getCurrent(), "Выполнение", count.longValue(),
            (currentUI, longOperation) -> {
                BigDecimal i = BigDecimal.ZERO;
                while (current.get().compareTo(certificateGroup.getRangeto()) <= 0){
                    try {
                        Certificate certificate = certificateDataApi.getCertificate(current.get().toPlainString());
                        // The status is changed on the fetched certificate before mapping, so the
                        // mapped BonusCard carries the new status along with the other copied
                        // fields.
                        certificate.setStatus(status);
                        BonusCard newCard = dozerBeanMapper.map(certificate, BonusCard.class);
                        certificateDataApi.putCertificate(current.get().toPlainString(), newCard, null);
                        // A number counts as successful only when both the read and the write
                        // complete without a service exception.
                        assetsResults.put(current.get().toPlainString(), SUCCESS_MESSAGE);
                    } catch (ServiceLoyaltyException ex) {
                        assetsResults.put(current.get().toPlainString(), handlingException(ex));
                    }
                    longOperation.updateProgressBar();
                    i = i.add(BigDecimal.ONE);
                    current.set(current.get().add(BigDecimal.ONE));
                }
                certificateGroupAssetsRoot.close();
                showAssetsResults(assetsResults, currentUI);
            });
    }

    /**
     * Gives both result tables their captions and opens the results window on the UI passed in
     * from the long-running task.
     */
    private void showAssetsResults(Map<String, String> assetsResults, UI ui) {
        certificateShowOperationResultsView.setSuccessTableMessage("Успешно обработанные сертификаты");
        certificateShowOperationResultsView.setFailTableMessage("Не удалось обработать сертификаты");
        certificateShowOperationResultsView.showWindow(assetsResults, ui, new AbstractShowAssetsResults.CloseWindowEventHandler()
        {
            @Override
            public void exit()
            {
                // The callback is optional; it runs when the user leaves the results window, once
                // it has been registered with setCallback().
                if (callback != null)
                    callback.exec();
            }

            @Override
            public void clearAndClose()
            {

            }
        });
    }

    /**
     * Registers the action run after the results window is exited; a later call replaces an
     * earlier one.
     */
    public void setCallback(AssetCertificateViewCallback callback)
    {
        this.callback = callback;
    }

    /**
     * Serializable so a session-scoped view holding one can be stored with the session.
     */
    interface AssetCertificateViewCallback extends Serializable {
        void exec();
    }
}
