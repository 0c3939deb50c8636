/*
 * Drives a Vaadin slide-panel form that edits one loyalty campaign of type T. claraReadyPhase
 * wires listeners, validators and binders onto the UI-bound fields once. activateViewState then
 * shows the form for the campaign held in result, creating a new T when none was set, and exit
 * clears that state again. Conditions and results are edited in child forms whose callbacks merge
 * the returned CampaignTemplateContainer or message back into result, refresh the tables and rerun
 * checks that mark failing blocks with a gray border and a message. saveCommand validates, cleans
 * up related catalogs and groups, derives qualifiers, hands the campaign to the
 * CampaignFormCallback and publishes a SaveCampaignsEvent.
 */
package su.obvaza.viewstate.impl;

import com.vaadin.data.Binder;
import com.vaadin.data.HasValue;
import com.vaadin.data.ValueProvider;
import com.vaadin.server.Page;
import com.vaadin.server.Setter;
import com.vaadin.shared.ui.MultiSelectMode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.SingleComponentContainer;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.Validator;
import com.vaadin.v7.data.fieldgroup.BeanFieldGroup;
import com.vaadin.v7.event.ItemClickEvent;
import com.vaadin.v7.shared.ui.label.ContentMode;
import com.vaadin.v7.ui.DateField;
import com.vaadin.v7.ui.Table;
import com.vaadin.v7.ui.TextField;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.text.MessageFormat;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.util.ObjectUtils;
import org.vaadin.addons.ComboBoxMultiselect;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.dialogs.ListContainer;
import su.obvaza.loyalty.api.ICampaignChangeOperationsApi;
import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.ICampaignLockApi;
import su.obvaza.loyalty.api.ILoyaltyGenerateIdApi;
import su.obvaza.loyalty.api.ISyntaxTreeApi;
import su.obvaza.loyalty.api.exceptions.ClientException;
import su.obvaza.loyalty.api.models.Accumulation;
import su.obvaza.loyalty.api.models.Campaign;
import su.obvaza.loyalty.api.models.CampaignCondition;
import su.obvaza.loyalty.api.models.CampaignLock;
import su.obvaza.loyalty.api.models.CampaignObjectType;
import su.obvaza.loyalty.api.models.CampaignProductGroup;
import su.obvaza.loyalty.api.models.CampaignResult;
import su.obvaza.loyalty.api.models.CampaignResultImpact;
import su.obvaza.loyalty.api.models.CampaignResultMessageCash;
import su.obvaza.loyalty.api.models.CampaignResultMessageClient;
import su.obvaza.loyalty.api.models.CampaignResultMessageDisplayClient;
import su.obvaza.loyalty.api.models.CampaignResultMessageReport;
import su.obvaza.loyalty.api.models.CampaignResultPositionNotification;
import su.obvaza.loyalty.api.models.CampaignTemplateContainer;
import su.obvaza.loyalty.api.models.CampaignTimeLimit;
import su.obvaza.loyalty.api.models.ConditionTags;
import su.obvaza.loyalty.api.models.Counter;
import su.obvaza.loyalty.api.models.DiscountRate;
import su.obvaza.loyalty.api.models.HasCampaignResultMessageFlavour;
import su.obvaza.loyalty.api.models.LoyaltyUser;
import su.obvaza.loyalty.api.models.Qualifiers;
import su.obvaza.loyalty.api.models.ShopGroupLabel;
import su.obvaza.loyalty.api.models.ShopLabel;
import su.obvaza.loyalty.api.models.SimpleCardGroup;
import su.obvaza.loyalty.api.models.ValidationResult;
import su.obvaza.loyalty.api.models.catalogs.Catalog;
import su.obvaza.loyalty.api.models.lifelimit.LifeLimit;
import su.obvaza.loyalty.api.models.template.ConditionTypeLM;
import su.obvaza.loyalty.api.models.utils.CampaignUtils;
import su.obvaza.loyalty.api.models.utils.LoyaltyConstants;
import su.obvaza.loyalty.util.service.PropertyService;
import su.obvaza.loyalty.utils.StringTools;
import su.obvaza.loyalty.vaadin.ui.components.BigStrangeButton;
import su.obvaza.loyalty.vaadin.ui.components.SingleCollapsableBox;
import su.obvaza.viewstate.ICampaignViewStateBuilder;
import su.obvaza.viewstate.IResultMessageViewStateBuilder;
import su.obvaza.viewstate.events.EventManager;
import su.obvaza.viewstate.events.SaveCampaignsEvent;
import su.obvaza.viewstate.impl.campaignview.CashServerChecker;
import su.obvaza.viewstate.impl.group.result.ShopLabelOperationResultsView;
import su.obvaza.viewstate.impl.validator.IntValidator;
import su.obvaza.viewstate.impl.validator.LongValidator;
import su.obvaza.viewstate.impl.validator.WhiteSpaceValidator;
import su.obvaza.viewstate.ui.result.spec.CampaignViewHasTextNotificationFlavour;
import su.obvaza.viewstate.ui.result.spec.CanEnableButtons;
import su.obvaza.viewstate.ui.result.spec.HasCouponCampaignView;
import su.obvaza.viewstate.ui.result.spec.HasImpactCampaignView;
import su.obvaza.viewstate.ui.result.spec.HasMessageCashCampaignView;
import su.obvaza.viewstate.ui.result.spec.HasMessageClientCampaignView;
import su.obvaza.viewstate.ui.result.spec.HasMessageDisplayClientCampaignView;
import su.obvaza.viewstate.ui.result.spec.HasMessageReportCampaignView;
import su.obvaza.viewstate.ui.result.spec.HasPositionNotificationCampaignView;

/**
 * Subclasses choose which kinds of result the form supports by implementing the Has...CampaignView
 * interfaces. claraReadyPhase labels and wires the add buttons only for the interfaces present,
 * and editResult casts to the interface that matches the selected result's type. A result type
 * whose interface the subclass does not implement therefore raises a ClassCastException when
 * edited. Subclasses also decide, through switchCampaignResultButtonReachable, what changes when
 * the result list becomes empty or non-empty.
 */
public abstract class CampaignView<T extends Campaign> implements ICampaignViewStateBuilder<T> {

    private static final Logger log = LoggerFactory.getLogger(CampaignView.class);

    /**
     * Concrete campaign class, resolved once in the constructor from the subclass's type argument;
     * newInstanceCampaign uses it to create a blank campaign when the form opens without a preset
     * result.
     */
    protected final Class<T> entityClass;
    /**
     * Result types owned by the impact and coupon forms: when either form returns, every existing
     * result of these types is removed before the returned result is inserted, so only the
     * returned one of them remains afterwards.
     */
    private static final List<CampaignResult.ResultType> TYPES = Arrays.asList(
                    CampaignResult.ResultType.IMPACT,
                    CampaignResult.ResultType.KIT_OBJECT,
                    CampaignResult.ResultType.COUPON
            );
    /**
     * Style added to the time-limit, condition and additional blocks when their check fails, and
     * removed again when the check passes.
     */
    private static final String BORDER_COLOR_GRAY_STYLE = "borderColorGray";
    /**
     * Matches any expression containing check[paymentdata] with the key wrapped in single quotes,
     * backticks, double quotes or doubled double quotes. saveCommand runs it on result and
     * condition expressions to decide whether the campaign gets the BY_VALUT qualifier. For
     * example sum(check['paymentdata']) matches, while check[paymentdata] with no quotes does not.
     * The leading and trailing .* let String.matches, which needs the whole string to match, find
     * the reference anywhere in the text.
     */
    private static final String REGEX = ".*check\\[('paymentdata'|`paymentdata`|\\\"paymentdata\\\"|\\\"\\\"paymentdata\\\"\\\")\\].*";
    /**
     * Node name that validatePrintMode looks for in condition expressions; a bonus campaign with
     * such a node must carry the AFTER_CLOSE qualifier.
     */
    private static final String PRINT_MODE_NAME = "printmode";
    /**
     * MessageFormat pattern whose {0} receives the condition template's name; it holds no single
     * quotes, so MessageFormat's quote escaping leaves the text unchanged.
     */
    private static final String PRINT_MODE_ERROR = "Для работы условия \"{0}\" необходим признак \"Расчет бонусов после закрытия чека\"";
    /**
     * Container the form renders into; activateViewState takes it from slidePanelService and stops
     * with an error notification when it is null.
     */
    private SingleComponentContainer target;
    /**
     * Campaign being edited, shared by every listener and callback below. It is null between
     * sessions: activateViewState creates a new instance when setResult was not called, and exit
     * resets it to null.
     */
    protected Campaign result;
    /**
     * Data sources for the two tables; updateConditionsTable and updateResultsTable point them at
     * the campaign's own condition and result lists.
     */
    private ListContainer<CampaignCondition> conditionsContainer;
    private ListContainer<CampaignResult> resultsContainer;
    /**
     * Scratch container handed to the condition and impact edit forms. It is reused across edits,
     * with its catalog map cleared each time, and set back to null when saving starts.
     */
    private CampaignTemplateContainer currentContainer;
    /**
     * Rows currently selected in the two tables; edit and remove actions act on these, and the
     * table update methods select the first row when nothing is selected yet.
     */
    private CampaignCondition currentCondition;
    private CampaignResult currentResult;
    private Map<ShopGroupLabel, ComboBoxMultiselect<Map.Entry<ShopLabel, Boolean>>> tagComponents;
    /**
     * Drives the title and captions in setModeForm, the cleanup done on cancel, and whether saving
     * calls accept (ADD, COPY) or edit (any other mode).
     */
    private ModeForm.Mode mode;
    private ModeForm.Entity form;
    /**
     * Receives the finished campaign; setCallback rejects anything that is not a
     * CampaignFormCallback.
     */
    private CampaignFormCallback campaignViewCallback;
    /**
     * When true, the code box and the actual-with-all and after-close controls are hidden,
     * actualWithAll is forced to true and checkActualWithAllValidation does nothing. The
     * after-close controls read this flag in claraReadyPhase, the rest in activateViewState.
     */
    private boolean compositeCampaign;

    @UiField("CampaignRoot")
    private Panel rootPanel;

    @UiField("campaignTitleLbl")
    private Label formLabel;

    @UiField("saveCampaignBtn")
    private Button saveCampaignBtn;

    @UiField("cancelCampaignBtn")
    private Button cancelCampaignBtn;

    @UiField("campaignCodeTxt")
    private TextField campaignCodeTxt;

    @UiField("CampaignCodeSpooler")
    private SingleCollapsableBox codeCollaplseBox;

    @UiField("generateCodeBtn")
    private Button generateCodeBtn;

    @UiField("campaignNameText")
    private TextField campaignNameFld;

    @UiField("fromDate")
    private DateField campaignStartDate;

    @UiField("fromDateCheck")
    private CheckBox campaignStartDateCheck;

    @UiField("toDate")
    private DateField campaignEndDate;

    @UiField("toDateCheck")
    private CheckBox campaignEndDateCheck;

    @UiField("CampaignTimeLimit")
    private VerticalLayout timeLimitBlock;

    @UiField("TimeLimitLabels")
    private VerticalLayout timeLimitLabels;

    @UiField("addHeaderLimitBtn")
    private Button addTimeLimitBtn;

    @UiField("AdditionalBlock")
    private VerticalLayout additionalBlock;

    /**
     * additionalCheck, noCertificate and noCounterCertificate may be absent from a layout; every
     * use is guarded with ObjectUtils.isEmpty, which for a component amounts to a null check.
     */
    @UiField("additionalCheck")
    private CheckBox additionalCheck;

    @UiField("NoCampaignResultsArea")
    private Panel noResultBlock;

    @UiField("campaignResultsTable")
    private Table resultsTable;

    @UiField
    private Button editResultBtn;

    @UiField
    private Button removeResultBtn;

    @UiField("NoCampaignConditionsArea")
    private Panel noConditionBlock;

    @UiField("CampaignConditions")
    private Panel campaignConditions;

    @UiField("campaignConditionsTable")
    private Table conditionsTable;

    @UiField("addConditionBtn")
    private Button addConditionBtn;

    @UiField("editConditionBtn")
    private Button editConditionBtn;

    @UiField("removeConditionBtn")
    private Button removeConditionBtn;

    @UiField("addConditionBig")
    private BigStrangeButton addConditionBigBtn;

    @UiField("ActualWithAllConstraint")
    private VerticalLayout actualWithAllConstraint;

    @UiField("actualWithAllConstraintLbl")
    private Label actualWithAllConstraintLbl;

    @UiField("CampaignConditionConstraint")
    private VerticalLayout campaignConditionConstraint;

    @UiField("campaignConditionConstraintLbl")
    private Label campaignConditionConstraintLbl;

    @UiField("TimeConstraint")
    private VerticalLayout timeConstraint;

    @UiField("timeConstraintLbl")
    private Label timeConstraintLbl;

    @UiField("DraftActiveWarningArea")
    private HorizontalLayout draftActiveWarningArea;

    @UiField
    private Button addImpactBtn;

    @UiField
    private Button addCashMesBtn;

    @UiField
    private Button addDisplayClientMesBtn;

    @UiField
    private Button addClientMesBtn;

    @UiField
    private Button addReportMesBtn;

    @UiField
    private BigStrangeButton addImpactBig;

    @UiField
    private BigStrangeButton addCashMesBig;

    @UiField
    private BigStrangeButton addDisplayClientMesBig;

    @UiField
    private BigStrangeButton addClientMesBig;

    @UiField
    private BigStrangeButton addReportMesBig;

    @UiField
    private BigStrangeButton addPositionNotificationBig;

    @UiField
    private Button addPositionNotificationBtn;

    @UiField
    private BigStrangeButton addEMailBig;

    @UiField
    private Button addEMailBtn;

    @UiField
    private BigStrangeButton addSmsBig;

    @UiField
    private Button addSmsBtn;

    @UiField
    private Button addCouponBtn;

    @UiField
    private BigStrangeButton addCouponBig;

    /**
     * Priority selector that checkCampaignContainsKit clears and disables while the campaign holds
     * a kit result, but only while the selector is visible.
     */
    @UiField
    private ComboBox priority;

    @UiField
    private CheckBox noCertificate;

    @UiField
    private CheckBox noCounterCertificate;

    @UiField("CampaignInfoBlock")
    private VerticalLayout campaignInfoBlock;

    @UiField("additionalCheckLayout")
    private HorizontalLayout additionalCheckLayout;

    @UiField("afterCloseLayout")
    private HorizontalLayout afterCloseLayout;

    @UiField("afterClose")
    private CheckBox afterClose;

    /**
     * Binds the after-close checkbox to the campaign's qualifier set; it is created only when the
     * layout defines afterClose, so it may stay null.
     */
    private Binder<Campaign> afterCloseBinder;

    @Autowired
    private ShopLabelsPanel shopLabelsPanel;

    @Autowired
    private EventManager eventManager;

    private final SlidePanelService slidePanelService;

    private final ICampaignDataApi restCampaignDataApi;

    private final ICampaignLockApi campaignLockApi;

    private final TimeLimitWindow timeLimitWindow;

    private final ICampaignChangeOperationsApi campaignChangeOperationsApi;

    private final CashServerChecker cashServerChecker;

    private final ILoyaltyGenerateIdApi generateIdApi;

    private final LoyaltyTableService loyaltyTableService;

    /**
     * Binds the shop-labels panel to the campaign's shop group labels; rebound to the current
     * campaign on every activation.
     */
    private Binder<Campaign> campaignTagsBinder;

    @Autowired
    private ShopLabelOperationResultsView shopLabelOperationResultsView;

    private ComboBoxMultiselect<Map.Entry<ShopLabel, Boolean>> selectedComboBox;

    @Autowired
    private ISyntaxTreeApi syntaxTreeApi;

    @Autowired
    private PropertyService propertyService;

    /**
     * Single callback shared by all message-style result forms. It is built in claraReadyPhase and
     * attached to those forms in activateViewState, so claraReadyPhase has to run before the first
     * activation.
     */
    private FormCallback<HasCampaignResultMessageFlavour> messageCallBack;

    /**
     * Spring property, true unless configured otherwise; when false the big position-notification
     * button is hidden.
     */
    @Value("${su.obvaza.loyalty.positionNotification.enabled:true}")
    protected boolean isPositionNotificationEnabled = true;

    /**
     * Spring constructor injection for the collaborators held in final fields; the remaining
     * collaborators are field-injected afterwards.
     */
    @Autowired
    protected CampaignView(SlidePanelService slidePanelService,
                           ICampaignDataApi restCampaignDataApi,
                           ICampaignLockApi campaignLockApi,
                           TimeLimitWindow timeLimitWindow,
                           ICampaignChangeOperationsApi campaignChangeOperationsApi,
                           CashServerChecker cashServerChecker,
                           ILoyaltyGenerateIdApi generateIdApi,
                           LoyaltyTableService loyaltyTableService) {
        // Reads T from the runtime class's generic superclass: a subclass declared as extends
        // CampaignView<X> yields X.class. Both casts succeed only when the runtime class's direct
        // superclass is this class with a concrete class argument.
        this.entityClass = (Class<T>)
                ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        this.slidePanelService = slidePanelService;
        this.restCampaignDataApi = restCampaignDataApi;
        this.campaignLockApi = campaignLockApi;
        this.timeLimitWindow = timeLimitWindow;
        this.campaignChangeOperationsApi = campaignChangeOperationsApi;
        this.cashServerChecker = cashServerChecker;
        this.generateIdApi = generateIdApi;
        this.loyaltyTableService = loyaltyTableService;
    }

    @Override
    public void claraReadyPhase() {
        // The code validator follows the configured code type: a long validator when the property
        // says long, otherwise an integer validator.
        boolean campaignCodeTypeIsLong = propertyService.isCampaignCodeTypeLong();
        campaignCodeTxt.addValidator(campaignCodeTypeIsLong
                ? new LongValidator(LongValidator.Type.LONG)
                : new IntValidator(true));
        // Every change of the code field is written into result trimmed, so result has to be set
        // before the field can change.
        campaignCodeTxt
                .addValueChangeListener(
                        (Property.ValueChangeListener & Serializable) event -> result.setCode(campaignCodeTxt.getValue().trim())
                );
        // Name errors stay hidden while typing; validationErrorElement switches validation
        // visibility on when saving.
        campaignNameFld.setRequired(true);
        campaignNameFld.setRequiredError("Поле ввода названия акции не заполнено. Заполните название акции.");
        campaignNameFld.setValidationVisible(false);
        campaignNameFld.addValidator(new WhiteSpaceValidator("Поле ввода названия акции заполнено некорректно."));
        campaignNameFld.setImmediate(true);
        campaignNameFld
                .addValueChangeListener(
                        (Property.ValueChangeListener & Serializable) event -> result.setName(campaignNameFld.getValue().trim())
                );
        saveCampaignBtn
                .addClickListener(
                        (Button.ClickListener & Serializable) event -> saveCommand(result)
                );
        cancelCampaignBtn
                .addClickListener(
                        (Button.ClickListener & Serializable) event -> cancelCampaignForm()
                );
        campaignStartDate.setShowISOWeekNumbers(true);
        campaignEndDate.setShowISOWeekNumbers(true);

        campaignStartDate.setRequired(true);
        campaignStartDate.setImmediate(true);
        campaignStartDate.setRequiredError("Дата начала акции не выбрана. Выберите дату начала акции.");
        campaignStartDate.setParseErrorMessage("Неверный формат даты. Формат даты: ДД.ММ.ГГ");
        // The two-digit-year format matches the format named in the parse error message.
        campaignStartDate.setDateFormat("dd.MM.yy");
        campaignStartDate.addValueChangeListener(new StartDateListener(campaignStartDate, campaignEndDate));
        // After the shared start/end listener, the date is written into result and the time checks
        // rerun, so a start after the end shows at once in the time-limit block.
        campaignStartDate
                .addValueChangeListener(
                        (Property.ValueChangeListener & Serializable) event -> {
                            result.setBegin((Date)campaignStartDate.getValue());
                            checkTimeValidation(result);
                            log.debug("Start date value change to {}", result.getBegin());
                        }
                );
        // Ticking the no-start-date box makes the date optional; unticking makes it required
        // again.
        campaignStartDateCheck
                .addValueChangeListener(
                        (HasValue.ValueChangeListener & Serializable) event -> campaignStartDate.setRequired(!(Boolean)event.getValue())
                );
        campaignStartDateCheck.addValueChangeListener(new StartDateCheckListener(campaignStartDate, campaignEndDate));

        campaignEndDate.setRequired(true);
        campaignEndDate.setImmediate(true);
        campaignEndDate.setRequiredError("Дата окончания акции не выбрана. Выберите дату окончания акции.");
        campaignEndDate.setParseErrorMessage("Неверный формат даты. Формат даты: ДД.ММ.ГГ");
        campaignEndDate.setDateFormat("dd.MM.yy");
        // Same handling for the end date as for the start date: store it in result, then rerun the
        // time checks.
        campaignEndDate.addValueChangeListener(new EndDateListener(campaignStartDate, campaignEndDate));
        campaignEndDate
                .addValueChangeListener(
                        (Property.ValueChangeListener & Serializable) event -> {
                            result.setEnd((Date)campaignEndDate.getValue());
                            checkTimeValidation(result);
                            log.debug("End date value change to {}", result.getEnd());
                        }
                );
        campaignEndDateCheck
                .addValueChangeListener(
                        (HasValue.ValueChangeListener & Serializable) event -> campaignEndDate.setRequired(!(Boolean)event.getValue())
                );
        campaignEndDateCheck.addValueChangeListener(new EndDateCheckListener(campaignStartDate, campaignEndDate));
        // Each optional checkbox writes its flag into result and reruns the additional-block
        // checks, because the kit and sum-rate rules depend on actualWithAll.
        if (!ObjectUtils.isEmpty(additionalCheck)) {
            additionalCheck
                    .addValueChangeListener(
                            (HasValue.ValueChangeListener & Serializable) event -> {
                                result.setActualWithAll((Boolean)event.getValue());
                                checkActualWithAllValidation(result);
                            }
                    );
        }
        if (!ObjectUtils.isEmpty(noCertificate)) {
            noCertificate
                    .addValueChangeListener(
                            (HasValue.ValueChangeListener & Serializable) event -> {
                                result.setNoCertificate((Boolean)event.getValue());
                                checkActualWithAllValidation(result);
                            }
                    );
        }
        if (!ObjectUtils.isEmpty(noCounterCertificate)) {
            noCounterCertificate
                    .addValueChangeListener(
                            (HasValue.ValueChangeListener & Serializable) event -> {
                                result.setNoCounterCertificate(((Boolean)event.getValue()));
                                checkActualWithAllValidation(result);
                            }
                    );
        }
        // Selecting a condition row stores it in currentCondition through tableConditionClick;
        // null selection is disallowed, so once a row is chosen clicking does not clear the
        // selection.
        conditionsContainer = new ListContainer<>(CampaignCondition.class);
        conditionsTable.setNullSelectionAllowed(false);
        conditionsTable
                .addValueChangeListener(
                        (Property.ValueChangeListener & Serializable) this::tableConditionClick
                );
        conditionsTable
                .addItemClickListener(
                        (ItemClickEvent.ItemClickListener & Serializable) itemClickEvent -> {
                            // Double-clicking a condition row opens it in the condition form in
                            // edit mode.
                            if (itemClickEvent.isDoubleClick()) {
                                editCondition(result);
                            }
                        }
                );
        // The conditions table gets its data source in activateViewState, while the results table
        // below gets it here.
        conditionsTable.setMultiSelectMode(MultiSelectMode.SIMPLE);
        addConditionBigBtn.addClickListener(this::addConditionClick);

        resultsContainer = new ListContainer<>(CampaignResult.class);
        resultsTable.setContainerDataSource(resultsContainer);
        resultsTable.setNullSelectionAllowed(false);
        resultsTable
                .addValueChangeListener(
                        (Property.ValueChangeListener & Serializable) event -> {
                            // The selected CampaignResult becomes the target of the edit and
                            // remove actions.
                            currentResult = (CampaignResult) event.getProperty().getValue();
                            log.debug("result in table selected {}", currentResult);
                        }
                );
        resultsTable.addItemClickListener((ItemClickEvent.ItemClickListener & Serializable) event -> {
            if (event.isDoubleClick()) {
                editResult();
            }
        });

        addTimeLimitBtn.addClickListener((Button.ClickListener&Serializable) event -> {
            showTimeLimit(result);
            log.debug("show datetime limitation panel");
        });
        editResultBtn.addClickListener((Button.ClickListener&Serializable) event->editResult());

        removeResultBtn.addClickListener((Button.ClickListener&Serializable) event-> removeResult());


        addConditionBtn.addClickListener((Button.ClickListener&Serializable)event->addConditionClick());

        editConditionBtn.addClickListener((Button.ClickListener&Serializable) event-> editCondition(result));


        removeConditionBtn.addClickListener((Button.ClickListener&Serializable) event-> removeCondition());
        // For each implemented result interface, the big button is labelled, both buttons go to
        // the interface's button holder and the subclass may extend them. The impact and coupon
        // forms also receive the merge callback from addImpactFormCallback.
        if(this instanceof HasImpactCampaignView){
            HasImpactCampaignView view=(HasImpactCampaignView)this;
            addImpactBig.setText(view.getImpactName());
            addImpactBig.setDescription("Добавить результат - "+view.getImpactName());
            view.getImpactButtons().setBigButton(addImpactBig);
            view.getImpactButtons().setButton(addImpactBtn);
            view.augmentImpactButtons();
            addImpactFormCallback(view.getResultImpactView());
        }
        // Coupon buttons take their caption from getImpactName, the same source as the impact
        // buttons.
        if(this instanceof HasCouponCampaignView){
            HasCouponCampaignView view=(HasCouponCampaignView)this;
            addCouponBig.setText(view.getImpactName());
            addCouponBig.setDescription("Добавить результат - "+view.getImpactName());
            view.getCouponButtons().setBigButton(addCouponBig);
            view.getCouponButtons().setButton(addCouponBtn);
            view.augmentCouponButtons();
            addImpactFormCallback(view.getResultImpactCouponView());
        }
        if(this instanceof HasMessageClientCampaignView){
            HasMessageClientCampaignView view=(HasMessageClientCampaignView)this;
            addClientMesBig.setText("В чек");
            addClientMesBig.setDescription("Добавить результат - Сообщение в чеке");
            view.getClientButtons().setBigButton(addClientMesBig);
            view.getClientButtons().setButton(addClientMesBtn);
            view.augmentMessageClientButtons();
        }
        if(this instanceof HasMessageCashCampaignView){
            HasMessageCashCampaignView view =(HasMessageCashCampaignView)this;
            addCashMesBig.setText("Кассиру");
            addCashMesBig.setDescription("Добавить результат - Сообщение кассиру");
            view.getCashButtons().setBigButton(addCashMesBig);
            view.getCashButtons().setButton(addCashMesBtn);
            view.augmentMessageCashButtons();
        }
        if(this instanceof HasMessageDisplayClientCampaignView){
            HasMessageDisplayClientCampaignView view =(HasMessageDisplayClientCampaignView)this;
            addDisplayClientMesBig.setText("Покупателю");
            addDisplayClientMesBig.setDescription("Добавить результат - Сообщение покупателю");
            view.getDisplayClientButtons().setBigButton(addDisplayClientMesBig);
            view.getDisplayClientButtons().setButton(addDisplayClientMesBtn);
            view.augmentMessageDisplayClientButtons();
        }
        if(this instanceof HasMessageReportCampaignView){
            HasMessageReportCampaignView view = (HasMessageReportCampaignView)this;
            addReportMesBig.setText("Кассовый отчет");
            addReportMesBig.setDescription("Добавить результат - Кассовый отчет");
            view.getReportButtons().setBigButton(addReportMesBig);
            view.getReportButtons().setButton(addReportMesBtn);
            view.augmentMessageReportButtons();
        }
        // Only the position-notification button's visibility follows the property flag; the other
        // big buttons are not hidden here.
        if (this instanceof HasPositionNotificationCampaignView) {
            addPositionNotificationBig.setVisible(isPositionNotificationEnabled);
            HasPositionNotificationCampaignView view = (HasPositionNotificationCampaignView) this;
            addPositionNotificationBig.setText("Уведомление для позиции");
            addPositionNotificationBig.setDescription("Добавить результат - Уведомление для позиции");
            view.getPositionNotificationButtons().setBigButton(addPositionNotificationBig);
            view.getPositionNotificationButtons().setButton(addPositionNotificationBtn);
            view.augmentPositionNotificationButtons();
        }
        // The condition form returns its container through acceptConditionViewCallback; cancelling
        // leaves the campaign unchanged.
        getConditionView().setFormCallback(new ConditionView.FormCallback() {
            @Override
            public void accept(CampaignTemplateContainer campaignTemplateContainer) {
                acceptConditionViewCallback(campaignTemplateContainer);
            }

            @Override
            public void cancel() {
                // нет действий
            }
        });

        // The generated code is set through setValue, so the value listener above also copies it
        // into result.
        generateCodeBtn.addClickListener((Button.ClickListener & Serializable) event ->
                campaignCodeTxt.setValue(generateIdApi.generateCampaignCode())
        );
        // Message forms hand back the edited message; it replaces the equal result in place or is
        // appended, and then the table, buttons and checks refresh.
        messageCallBack=new FormCallback<HasCampaignResultMessageFlavour>() {
            @Override
            public void accept(HasCampaignResultMessageFlavour message) {
                setResultMessage(message);
                updateResultsTable(result);
            }
        };
        campaignTagsBinder = new Binder<>();
        // The setter ignores the value passed by the binder and stores getTags(), which reads the
        // same panel's value.
        campaignTagsBinder
                .forField(shopLabelsPanel)
                .bind(
                        (ValueProvider & Serializable) campaign -> ((Campaign) campaign).getShopGroupLabels(),
                        (Setter & Serializable) (campaign, labels) -> ((Campaign) campaign).setShopGroupLabels(getTags())
                );
        // Visibility uses compositeCampaign as it stands when this method runs.
        if (afterClose != null) {
            afterClose.setVisible(!isCompositeCampaign());
            if (afterCloseLayout != null) {
                afterCloseLayout.setVisible(!isCompositeCampaign());
            }
            afterCloseBinder = new Binder<>();
            afterCloseBinder
                    .forField((HasValue<Boolean>) afterClose)
                    .bind(
                            (ValueProvider & Serializable) (campaign) -> {
                                // Reading the qualifiers can throw IllegalArgumentException; the
                                // checkbox then shows unchecked and the current qualifiers are
                                // logged.
                                try {
                                    return ((Campaign) campaign).hasQualifierAfterClose();
                                } catch (IllegalArgumentException e) {
                                    log.warn("Qualifiers error. Current qualifiers: {}", ((Campaign) campaign).getQualifiers());
                                    return false;
                                }
                            },
                            (Setter & Serializable) (campaign, value) -> ((Campaign) campaign).setQualifiers(((Boolean) value)
                                    ? new HashSet<>(Collections.singletonList(Qualifiers.AFTER_CLOSE))
                                    : null)
                    );
        }
    }


    /**
     * In the two edit modes only removeExcessCatalogs is called and its failure is logged; in
     * every other mode all catalogs collected on the campaign go to removeCatalogs. Both paths end
     * in exit, which releases the lock and collapses the panel.
     */
    private void cancelCampaignForm() {
        if (mode == ModeForm.Mode.EDIT || mode == ModeForm.Mode.EDIT_DRAFT_ACTIVE) {
            try {
                campaignChangeOperationsApi.removeExcessCatalogs(result);
            } catch (ClientException e) {
                log.error("", e);
            }
        } else {
            campaignChangeOperationsApi.removeCatalogs(result.getCampaignCatalogs());
        }
        exit();
    }

    /**
     * Merges a condition returned by the condition form. The condition is matched by identity: an
     * edited condition, being the same object, is removed and put back at its old index, while a
     * new one is appended. With conditions [A, B, C] and B returned, index is 1 and the list ends
     * as [A, B, C]. Catalogs, segment groups, product and card groups, valut and shop id from the
     * container are then merged into result, and the table and checks are refreshed.
     */
    private void acceptConditionViewCallback(CampaignTemplateContainer campaignTemplateContainer) {
            currentCondition = campaignTemplateContainer.getCondition();
            int index = -1;
            for (Object object : result.getConditions().toArray()) {
                log.debug("Condition: {}", object);
                if (object == currentCondition) {
                    CampaignCondition condition = (CampaignCondition) object;
                    index = result.getConditions().indexOf(condition);
                    result.getConditions().remove(condition);
                }
            }
            if (index >= 0) {
                result.getConditions().add(index, currentCondition);
            } else {
                result.getConditions().add(currentCondition);
            }
            result.getCampaignCatalogs()
                    .addAll(campaignTemplateContainer.getCatalogMap().values());
            // The segment map is created on demand because putAll on a null map would throw.
            if (result.getSegmentGroups() == null) {
                result.setSegmentGroups(new HashMap<>());
            }
            result.getSegmentGroups().putAll(campaignTemplateContainer.getSegmentGroups());
            // Product groups are rebuilt per key as new objects holding only code and name, and
            // replace any list already stored under that key.
            for (Map.Entry<String, Map<String, CampaignProductGroup>> groupEntry : campaignTemplateContainer.getCampaignProductGroupMap().entrySet()) {
                List<CampaignProductGroup> groups = new ArrayList<>();
                for (Map.Entry<String, CampaignProductGroup> entry : groupEntry.getValue().entrySet()) {
                    CampaignProductGroup group = new CampaignProductGroup();
                    group.setCode(entry.getKey());
                    group.setName(entry.getValue().getName());
                    groups.add(group);
                }
                result.getProductGroups().put(groupEntry.getKey(), groups);
            }
            // The condition valut is stored under the condition values' toString, the same key
            // editCondition uses to read it back.
            result.addConditionValut(campaignTemplateContainer.getCondition().getValues().toString(), campaignTemplateContainer.getConditionValut());

            result.setShopIdForProductGroup(campaignTemplateContainer.getShopIdForProductGroups());
            // Card group lists replace the stored list per key; the group objects themselves are
            // reused, not copied.
            for (Map.Entry<String, Map<String, SimpleCardGroup>> groupEntry : campaignTemplateContainer.getCampaignCardGroupMap().entrySet()) {
                List<SimpleCardGroup> groups = new ArrayList<>();
                for (Map.Entry<String, SimpleCardGroup> entry : groupEntry.getValue().entrySet()) {
                    groups.add(entry.getValue());
                }
                result.getSimpleCardGroups().put(groupEntry.getKey(), groups);
            }

            updateConditionsTable(result);
            log.debug("Campaign condition object got from condition form: {}", currentCondition);
    }

    private void applyAcceptCallbackToTextNotificationFlavourCampaignView(HasFormCallback callbackOwner) {
        callbackOwner.setCallback(messageCallBack);
    }

    /**
     * Installs on an impact or coupon form the callback that merges the returned container into
     * the campaign and refreshes the results table.
     */
    private void addImpactFormCallback(HasFormCallback<CampaignTemplateContainer> resultImpactView) {
        resultImpactView.setCallback(new FormCallback<CampaignTemplateContainer>() {
                    @Override
                    public void accept(CampaignTemplateContainer campaignTemplateContainer) {
                        currentResult = campaignTemplateContainer.getResult();
                        int index = -1;
                        // Removes every result whose type is in TYPES; index ends as the position
                        // the last removed one had when it was removed. With [MESSAGECASH, IMPACT,
                        // COUPON], IMPACT goes at 1, leaving [MESSAGECASH, COUPON]; COUPON is then
                        // at 1 too, so the new result is inserted at 1: [MESSAGECASH, new].
                        for (Iterator<CampaignResult> iterator = result.getResults().iterator(); iterator.hasNext(); ) {
                            CampaignResult campaignResult = iterator.next();
                            log.debug("Result: {}", campaignResult);
                            if (TYPES.contains(campaignResult.getType())) {
                                index = result.getResults().indexOf(campaignResult);
                                iterator.remove();
                            }
                        }
                        if (index >= 0) {
                            result.getResults().add(index, currentResult);
                        } else {
                            result.getResults().add(currentResult);
                        }
                        result.setObjectType(campaignTemplateContainer.getCampaignType());
                        result.setResultTemplate(campaignTemplateContainer.getResultTemplate());
                        result.setShopIdForProductGroup(campaignTemplateContainer.getShopIdForProductGroups());

                        // Catalogs from the form are appended to the campaign's existing catalogs.
                        if (!campaignTemplateContainer.getCatalogMap().isEmpty()) {
                            result.getCampaignCatalogs()
                                    .addAll(campaignTemplateContainer.getCatalogMap().values());
                        }

                        // A non-empty coupon settings map from the form replaces the campaign's
                        // whole map; an empty one leaves the campaign's settings as they are.
                        if (!campaignTemplateContainer.getCampaignCouponSettings().isEmpty()) {
                            if (result.getCampaignCouponSettings() == null) {
                                result.setCampaignCouponSettings(new HashMap<>());
                            }
                            if (!result.getCampaignCouponSettings().isEmpty()) {
                                result.getCampaignCouponSettings().clear();
                            }
                            result.getCampaignCouponSettings().putAll(campaignTemplateContainer.getCampaignCouponSettings());
                        }

                        // Accumulation and valut are only overwritten when the form supplies them,
                        // so a null from the form never clears an existing value.
                        if (campaignTemplateContainer.getAccumulation() != null) {
                            result.setAccumulation(campaignTemplateContainer.getAccumulation());
                        }

                        if (campaignTemplateContainer.getValut() != null) {
                            result.setValut(campaignTemplateContainer.getValut());
                        }

                        if (!campaignTemplateContainer.getSegmentGroups().isEmpty()) {
                            if (result.getSegmentGroups() == null) {
                                result.setSegmentGroups(new HashMap<>());
                            }
                            result.getSegmentGroups().putAll(campaignTemplateContainer.getSegmentGroups());
                        }

                        // Each life limit with a non-empty id is attached to every counter, in
                        // every result, whose life-limit variable name equals that id.
                        if (CollectionUtils.isNotEmpty(campaignTemplateContainer.getLifeLimits().entrySet())) {
                            campaignTemplateContainer.getLifeLimits().values().stream()
                                    .filter(lifeLimit -> !StringUtils.isEmpty(lifeLimit.getId()))
                                    .forEach(lifeLimit -> {
                                        if (CollectionUtils.isNotEmpty(result.getResults())) {
                                            result.getResults().stream()
                                                    .filter(campaignResult -> CollectionUtils.isNotEmpty(campaignResult.getCounters()))
                                                    .forEach(campaignResult -> campaignResult.getCounters()
                                                            .stream()
                                                            .filter(counter -> StringUtils.equals(counter.getLifeLimitVarName(), lifeLimit.getId()))
                                                            .forEach(counter -> counter.setLifeLimit(lifeLimit)));
                                        }
                                    });
                        }

                        // Then, for each counter template that has a life limit and an empty
                        // variable name, that limit goes to counters with the same counter id; a
                        // template with a variable name matches no counter here.
                        if (campaignTemplateContainer.getResultTemplate() != null && CollectionUtils.isNotEmpty(campaignTemplateContainer.getResultTemplate().getCounterTemplates())) {
                            campaignTemplateContainer.getResultTemplate().getCounterTemplates()
                                    .forEach(counterTemplate -> {
                                        if (counterTemplate.getLifeLimit() != null && CollectionUtils.isNotEmpty(result.getResults())) {
                                            result.getResults().stream()
                                                    .filter(campaignResult -> CollectionUtils.isNotEmpty(campaignResult.getCounters()))
                                                    .forEach(campaignResult -> {
                                                        campaignResult.getCounters()
                                                                .stream()
                                                                .filter(counter -> StringUtils.isEmpty(counterTemplate.getLifeLimitVarName()) && StringUtils.equals(counter.getCounterId(), counterTemplate.getCounterId()))
                                                                .forEach(counter -> counter.setLifeLimit(counterTemplate.getLifeLimit()));
                                                    });
                                        }
                                    });
                        }

                        // Product and card groups are replaced per key as for conditions, but only
                        // when the form supplies any.
                        if (!campaignTemplateContainer.getCampaignProductGroupMap().isEmpty()) {
                            for (Map.Entry<String, Map<String, CampaignProductGroup>> groupEntry : campaignTemplateContainer.getCampaignProductGroupMap().entrySet()) {
                                List<CampaignProductGroup> groups = new ArrayList<>();
                                for (String groupCode : groupEntry.getValue().keySet()) {
                                    groups.add(new CampaignProductGroup(groupCode, groupEntry.getValue().get(groupCode).getName()));
                                }
                                result.getProductGroups().put(groupEntry.getKey(), groups);
                            }
                        }

                        if (!campaignTemplateContainer.getCampaignCardGroupMap().isEmpty()) {
                            for (Map.Entry<String, Map<String, SimpleCardGroup>> groupEntry : campaignTemplateContainer.getCampaignCardGroupMap().entrySet()) {
                                List<SimpleCardGroup> groups = new ArrayList<>();
                                for (Map.Entry<String, SimpleCardGroup> entry : groupEntry.getValue().entrySet()) {
                                    groups.add(entry.getValue());
                                }
                                result.getSimpleCardGroups().put(groupEntry.getKey(), groups);
                            }
                        }

                        updateResultsTable(result);
                        log.debug("Campaign result object got from resultImpact form: {}", currentResult);
                    }
                }
        );
    }

    @Override
    public void activateViewState() {
        // Message forms get messageCallBack only when this view is a text-notification flavour;
        // the callback is reattached on every activation.
        if (this instanceof CampaignViewHasTextNotificationFlavour) {
            if (this instanceof HasMessageCashCampaignView) {
                HasMessageCashCampaignView view =(HasMessageCashCampaignView)this;
                HasFormCallback callbackOwner = view.getResultMessageCashView();
                applyAcceptCallbackToTextNotificationFlavourCampaignView(callbackOwner);
            }
            if (this instanceof HasMessageClientCampaignView) {
                HasMessageClientCampaignView view=(HasMessageClientCampaignView)this;
                HasFormCallback callbackOwner = view.getResultMessageClientView();
                applyAcceptCallbackToTextNotificationFlavourCampaignView(callbackOwner);
            }
            if (this instanceof HasMessageDisplayClientCampaignView) {
                HasMessageDisplayClientCampaignView view=(HasMessageDisplayClientCampaignView) this;
                HasFormCallback callbackOwner = view.getResultMessageDisplayClientView();
                applyAcceptCallbackToTextNotificationFlavourCampaignView(callbackOwner);
            }
            if (this instanceof HasMessageReportCampaignView) {
                HasMessageReportCampaignView view=(HasMessageReportCampaignView)this;
                HasFormCallback callbackOwner = view.getResultMessageReportView();
                applyAcceptCallbackToTextNotificationFlavourCampaignView(callbackOwner);
            }
            if (this instanceof HasPositionNotificationCampaignView) {
                HasPositionNotificationCampaignView view = (HasPositionNotificationCampaignView) this;
                HasFormCallback callbackOwner = view.getResultPositionNotificationView();
                applyAcceptCallbackToTextNotificationFlavourCampaignView(callbackOwner);
            }
        }
        // The target comes from the slide panel for this view's location; the panel is expanded
        // before the null check.
        target = slidePanelService.getTargetPanel(getViewLocation());
        slidePanelService.setExpanded(getViewLocation(), true);
        if (target == null) {
            log.error("target can`t be null. check campaign form invocation");
            Notification.show("", "Неправильно настроен вызов формы акции", Notification.Type.ERROR_MESSAGE);
            return;
        }
        target.setContent(rootPanel);
        setModeForm();
        // A preset result means editing; otherwise a new T is instantiated, and a failure there is
        // only logged, leaving result null for the steps below.
        if (result != null) {
            log.info("{}: Activated (edit) with campaignId: {}.",
                    slidePanelService.getCurrentExpanded(), result);
        } else {
            log.info("{}: Activated (add).",
                    slidePanelService.getCurrentExpanded());
            try {
                result = newInstanceCampaign();
            } catch (IllegalAccessException | InstantiationException e) {
                log.error("Error create Campaign class {}", entityClass, e);
            }
        }

        // The code box is toggled first and then shown only for non-composite campaigns;
        // validationErrorElement toggles it the other way when the code fails validation.
        codeCollaplseBox.toggleInvisible();
        codeCollaplseBox.setVisible(!compositeCampaign);

        // A new field group on each activation binds code, name and dates to result's properties,
        // alongside the value listeners from claraReadyPhase that also write into result.
        BeanFieldGroup<Campaign> fieldGroup=new BeanFieldGroup<>(Campaign.class);
        fieldGroup.setItemDataSource(result);
        fieldGroup.bind(campaignCodeTxt,"code");
        fieldGroup.bind(campaignNameFld,"name");
        fieldGroup.bind(campaignStartDate,"begin");
        fieldGroup.bind(campaignEndDate,"end");
        campaignNameFld.setValidationVisible(false);
        campaignNameFld.focus();

        // A null date ticks the no-date box and disables the field; a present date unticks the box
        // and shows the value.
        initializeDateField(campaignStartDate, campaignStartDateCheck, result.getBegin());
        initializeDateField(campaignEndDate, campaignEndDateCheck, result.getEnd());

        if (!ObjectUtils.isEmpty(additionalCheck)) {
            additionalCheck.setValue(result.getActualWithAll());
        }

        if (!ObjectUtils.isEmpty(noCertificate)) {
            noCertificate.setValue(result.getNoCertificate());
        }

        if (!ObjectUtils.isEmpty(noCounterCertificate)) {
            noCounterCertificate.setValue(result.getNoCounterCertificate());
        }

        // The results table shows only the name column and the conditions table only description;
        // the conditions container is attached here.
        resultsTable.setVisibleColumns("name");
        updateResultsTable(result);

        conditionsTable.setContainerDataSource(conditionsContainer);
        conditionsTable.setVisibleColumns("description");
        updateConditionsTable(result);

        // Blocks and buttons follow the refreshed containers, then the time-limit labels are
        // rebuilt and all checks run on the current campaign.
        visibleTablesAndBlockButtons();
        initDataControlsTimeLimit(result);
        checkAllValidation(result);

        if (!ObjectUtils.isEmpty(additionalCheck)) {
            additionalCheck.setVisible(!isCompositeCampaign());
            if (!ObjectUtils.isEmpty(additionalCheckLayout)) {
                additionalCheckLayout.setVisible(!isCompositeCampaign());
            }
        }
        // Composite campaigns always sum with other campaigns.
        if (isCompositeCampaign()) {
            getResult().setActualWithAll(true);
        }
        // removeBean drops the previous campaign before the tags binder is bound to the current
        // one.
        campaignTagsBinder.removeBean();
        campaignTagsBinder.setBean(getResult());
        if (campaignInfoBlock != null) {
            campaignInfoBlock.addComponent(shopLabelsPanel);
        }
        // The after-close binder exists only when the layout defines afterClose.
        if (afterCloseBinder != null) {
            afterCloseBinder.setBean(result);
        }
    }

    /**
     * Builds the text that saveCommand substitutes for an accumulation id. Each discount range
     * becomes its from value and its to value, or None when to is null, passed to StringTools with
     * a comma; the range strings then go to StringTools with a comma and parenthesis arguments.
     * Without discount ranges an empty list is passed.
     */
    private static String getRangesString(Accumulation accumulation) {
        List<String> strings = new ArrayList<>();
        if (accumulation.getDiscountRanges() != null) {
            for (Accumulation.DiscountRange range : accumulation.getDiscountRanges()) {
                String result = StringTools.getString(Arrays.asList(range.getFrom().toString(), range.getTo() != null ? range.getTo().toString() : "None"), ",");
                strings.add(result);
            }
        }
        return StringTools.getString(strings, ",", "(", ")");
    }


    /**
     * Title and button captions come from ModeForm for the current mode and entity; the warning
     * area shows only for EDIT_DRAFT_ACTIVE.
     */
    protected void setModeForm() {
        formLabel.setValue(ModeForm.getTitle(mode, form));
        cancelCampaignBtn.setCaption(ModeForm.getTextCancel(mode, form));
        saveCampaignBtn.setCaption(ModeForm.getTextSave(mode, form));
        draftActiveWarningArea.setVisible(mode == ModeForm.Mode.EDIT_DRAFT_ACTIVE);
    }

    /**
     * Dates are cleared first, while result is still set, because their listeners write into
     * result. Then the lock is released for result's id and the session user, the panel collapses
     * and the campaign and both selections are reset.
     */
    protected void exit() {
        log.info("{}: Exit from form", getViewLocation());
        campaignStartDate.setValue(null);
        campaignEndDate.setValue(null);
        getCampaignLockApi().unlockCampaign(result.getId(), SessionService.getUser().getUid());
        slidePanelService.setExpanded(getViewLocation(), false);
        result = null;
        currentCondition = null;
        currentResult = null;
    }

    /**
     * A missing date means no limit on that side: the field is made optional, emptied and
     * disabled, and its box ticked. A present date unticks the box and shows the value.
     */
    private static void initializeDateField(DateField dateField, CheckBox checkBox, Date date) {

        if (date == null) {
            dateField.setRequired(false);
            checkBox.setValue(Boolean.TRUE);
            dateField.setValue(null);
            dateField.setEnabled(false);
        } else {
            checkBox.setValue(Boolean.FALSE);
            dateField.setValue(date);
        }
    }

    /**
     * Current value of the shop-labels panel; saved into the campaign and passed to the condition
     * and impact forms.
     */
    public List<ShopGroupLabel> getTags(){
        return shopLabelsPanel.getValue();
    }

    /**
     * Rebuilds the labels that describe the campaign's time-of-day and weekday limits.
     */
    private void initDataControlsTimeLimit(Campaign campaign) {
        List<Integer> weekDayLimits = campaign.getWeekDayLimit();
        com.vaadin.v7.ui.Label days = new com.vaadin.v7.ui.Label();
        days.addStyleName("small");
        com.vaadin.v7.ui.Label time = new com.vaadin.v7.ui.Label();
        time.addStyleName("small");
        time.setContentMode(ContentMode.HTML);
        String timeLimits = CampaignUtils.getTimeLimitsAsString(campaign.getMultipleTimeLimits());
        if (StringUtils.isNotEmpty(timeLimits)) {
            time.setValue("Время действия акции: " + timeLimits);
        }

        StringBuilder builder = new StringBuilder();
        if (weekDayLimits != null && !weekDayLimits.isEmpty()) {
            builder.append("Дни недели: ");
            for (Integer day : weekDayLimits) {
                builder.append(LoyaltyConstants.WEEK_DAYS.get(day)).append(", ");
            }
            // Removes the ", " appended after the last day: two days a and b give the prefix
            // followed by "a, b, ", and the last two characters are cut off.
            days.setValue(builder.substring(0, builder.length() - 2));
        }
        timeLimitLabels.removeAllComponents();
        // With neither time nor day text, a single no-limits label is shown in their place.
        if (time.getValue().isEmpty() && days.getValue().isEmpty()) {
            timeLimitLabels.addComponent(new com.vaadin.v7.ui.Label("Время действия акции - без ограничений"));
        } else {
            if(!time.getValue().isEmpty()) {
                timeLimitLabels.addComponent(time);
                timeLimitLabels.setComponentAlignment(time, Alignment.MIDDLE_CENTER);
            }
            if(!days.getValue().isEmpty()) {
                timeLimitLabels.addComponent(days);
                timeLimitLabels.setComponentAlignment(days, Alignment.MIDDLE_CENTER);
            }
        }
    }
    /**
     * Receives true when the result list is empty and false otherwise.
     */
    protected abstract void switchCampaignResultButtonReachable(boolean reachable);

    /**
     * Shows the table or the empty block for results and for conditions, and disables the add
     * button of each result type handled in the switch below once a result of that type is
     * present.
     */
    private void visibleTablesAndBlockButtons() {

        boolean resultsNotEmpty = resultsContainer.size() != 0;
        noResultBlock.setVisible(!resultsNotEmpty);
        resultsTable.setVisible(resultsNotEmpty);
        editResultBtn.setVisible(resultsNotEmpty);
        removeResultBtn.setVisible(resultsNotEmpty);
        // All buttons are re-enabled before the loop; in the other order the loop's disabling
        // would be undone.
        if(this instanceof CanEnableButtons){
            ((CanEnableButtons)this).setEnabled(true);
        }
       switchCampaignResultButtonReachable(CollectionUtils.isEmpty(resultsContainer.getInputList()));

        for(CampaignResult res : resultsContainer.getInputList()){
            switch (res.getType()){
                // KIT_OBJECT and IMPACT share the impact button, since both come from the impact
                // form.
                case KIT_OBJECT:
                case IMPACT:{
                    addImpactBtn.setEnabled(false);break;
                }
                case COUPON:{
                    addCouponBtn.setEnabled(false);break;
                }
                case MESSAGECASH:{
                    addCashMesBtn.setEnabled(false);break;
                }
                case MESSAGECLIENT:{
                    addClientMesBtn.setEnabled(false);break;
                }
                case MESSAGEDISPLAYCLIENT:{
                    addDisplayClientMesBtn.setEnabled(false);break;
                }
                case POSITION_NOTIFICATION:{
                    addPositionNotificationBtn.setEnabled(false);
                    break;
                }

            }
        }

        boolean conditionsNotEmpty = conditionsContainer.size() != 0;
        noConditionBlock.setVisible(!conditionsNotEmpty);
        conditionsTable.setVisible(conditionsNotEmpty);
        // The small add-condition button shows only alongside a non-empty table; with no
        // conditions the empty block is shown instead.
        addConditionBtn.setVisible(conditionsNotEmpty);
        editConditionBtn.setVisible(conditionsNotEmpty);
        removeConditionBtn.setVisible(conditionsNotEmpty);
    }

    /**
     * Opens the form for the selected result in edit mode, after the cash-server check passes.
     * Impact, kit and coupon results go through openImpactEditForm; message types hand the result
     * and EDIT mode to their builder and activate it. Other types are only logged.
     */
    private void editResult() {
        if (!cashServerChecker.isCashServerAccessible()) {
            return;
        }
        if (currentResult == null) {
            showWarning("Не выбран результат для редактирования!");
            return;
        }
        log.info("{}: Transition to the result edit form. Result: {}.",
                slidePanelService.getCurrentExpanded(), currentResult);

        IResultMessageViewStateBuilder builder;


        switch (currentResult.getType()) {
            case KIT_OBJECT:
            case IMPACT:{
                openImpactEditForm(((HasImpactCampaignView)this).getResultImpactView(), result);
                break;
            }
            case COUPON:{
                openImpactEditForm(((HasCouponCampaignView)this).getResultImpactCouponView(), result);
                break;
            }
            case MESSAGECASH:
                builder = ((HasMessageCashCampaignView)this).getResultMessageCashView();
                builder.setResult((CampaignResultMessageCash) currentResult);
                builder.setMode(ModeForm.Mode.EDIT);
                builder.activateViewState();
                break;
            case MESSAGECLIENT:
                builder = ((HasMessageClientCampaignView)this).getResultMessageClientView();
                builder.setResult((CampaignResultMessageClient) currentResult);
                builder.setMode(ModeForm.Mode.EDIT);
                builder.activateViewState();
                break;
            case MESSAGEDISPLAYCLIENT:
                builder = ((HasMessageDisplayClientCampaignView)this).getResultMessageDisplayClientView();
                builder.setResult((CampaignResultMessageDisplayClient) currentResult);
                builder.setMode(ModeForm.Mode.EDIT);
                builder.activateViewState();
                break;
            case POSITION_NOTIFICATION:
                builder = ((HasPositionNotificationCampaignView)this).getResultPositionNotificationView();
                builder.setResult((CampaignResultPositionNotification) currentResult);
                builder.setMode(ModeForm.Mode.EDIT);
                builder.activateViewState();
                break;
            case MESSAGEREPORT:
                builder = ((HasMessageReportCampaignView)this).getResultMessageReportView();
                builder.setResult((CampaignResultMessageReport) currentResult);
                builder.setMode(ModeForm.Mode.EDIT);
                builder.activateViewState();
                break;
            default:
                log.error("Unsupported type of result: {}", currentResult.getType());
        }

    }


    /**
     * Rebuilds currentContainer from the campaign in the shape the impact form returns, the
     * reverse of addImpactFormCallback, and activates the form in edit mode. Without a result
     * template the edit is refused with a warning.
     */
    private void openImpactEditForm(ResultImpactViewStateBuilder resultImpactView,Campaign campaign){
        if (campaign.getResultTemplate() == null) {
            Notification.show(
                    "Невозможно отредактировать результат",
                    "Шаблон, на основе которого был сделан результат, не найден. Удалите выбранный результат и добавьте его заново",
                    Notification.Type.WARNING_MESSAGE
            );
            log.warn("Edit result is impossible: template is null");
            return;
        }

        if (currentContainer == null) {
            currentContainer = new CampaignTemplateContainer();
        }
        currentContainer.setResult(currentResult);
        currentContainer.setCampaignType(campaign.getObjectType());
        currentContainer.setResultTemplate(campaign.getResultTemplate());
        // The catalog map is cleared so catalogs from a previous edit do not carry over; null
        // catalogs are skipped.
        currentContainer.getCatalogMap().clear();

        if (campaign.getCampaignCatalogs() != null) {
            campaign.getCampaignCatalogs().forEach(catalog -> {
                if (!ObjectUtils.isEmpty(catalog)) {
                    currentContainer.getCatalogMap().put(catalog.getCatalogId(), catalog);
                }
            });
        }

        if(campaign.getCampaignCouponSettings()==null){
            currentContainer.setCampaignCouponSettings(new HashMap<>());
        }
        else {
            currentContainer.setCampaignCouponSettings(campaign.getCampaignCouponSettings());
        }

        currentContainer.setAccumulation(campaign.getAccumulation());
        currentContainer.setValut(campaign.getValut());

        // Life limits are gathered by id from every counter, a repeated id keeping the last one
        // found. They are set only when at least one is found, so otherwise the reused container
        // keeps its earlier value.
        Map<String, LifeLimit> lifeLimits = new HashMap<>();
        if (campaign.getResults() != null) {
            campaign.getResults().forEach(campaignResult -> {
                if (campaignResult.getCounters() != null) {
                    campaignResult.getCounters().forEach(counter -> {
                        if (counter.getLifeLimit() != null && !StringUtils.isEmpty(counter.getLifeLimit().getId())) {
                            lifeLimits.put(counter.getLifeLimit().getId(), counter.getLifeLimit());
                        }
                    });
                }
            });
            if (!lifeLimits.isEmpty()) {
                currentContainer.setLifeLimits(lifeLimits);
            }
        }

        // Product groups are keyed by code in list order; two groups with the same code keep the
        // later one.
        Map<String, Map<String, CampaignProductGroup>> productGroups = new HashMap<>();
        if (campaign.getProductGroups() != null) {
            for (Map.Entry<String, List<CampaignProductGroup>> groupEntry : campaign.getProductGroups().entrySet()) {
                Map<String, CampaignProductGroup> groups = new LinkedHashMap<>();
                for (CampaignProductGroup productGroup : groupEntry.getValue()) {
                    groups.put(productGroup.getCode(), productGroup);
                }
                productGroups.put(groupEntry.getKey(), groups);
            }
        }
        currentContainer.setCampaignProductGroupMap(productGroups);
        currentContainer.setShopIdForProductGroups(campaign.getShopIdForProductGroup());

        Map<String, Map<String, SimpleCardGroup>> cardGroups = new HashMap<>();
        if (campaign.getSimpleCardGroups() != null) {
            for (Map.Entry<String, List<SimpleCardGroup>> entry : campaign.getSimpleCardGroups().entrySet()) {
                Map<String, SimpleCardGroup> groups = new LinkedHashMap<>();
                for (SimpleCardGroup campaignCardGroup : entry.getValue()) {
                    // Card groups are keyed by the string form of their card group id.
                    groups.put(campaignCardGroup.getIdcardgroup().toString(), campaignCardGroup);
                }
                cardGroups.put(entry.getKey(), groups);
            }
        }
        currentContainer.setCampaignCardGroupMap(cardGroups);

        currentContainer.setSegmentGroups(campaign.getSegmentGroups());
        resultImpactView.setResult(currentContainer);
        resultImpactView.setMode(ModeForm.Mode.EDIT);
        resultImpactView.setShopGroupLabels(getTags());
        resultImpactView.activateViewState();
    }

    /**
     * Asks for confirmation showing the result's name; confirming runs removeResultOk.
     */
    private void removeResult() {
        if (!cashServerChecker.isCashServerAccessible()) {
            return;
        }
        if (currentResult != null) {
            ConfirmDialog removeForm = new ConfirmDialog(
                    (Button.ClickListener & Serializable) event -> this.removeResultOk(result),
                    "Удаление результата",
                    "Действительно хотите удалить результат?",
                    currentResult.getName()
            );
            removeForm.showWidow();
        }
        else {
            showWarning("Не выбран результат для удаления!");
        }
    }

    /**
     * Fills currentContainer from the campaign and opens the condition form in edit mode for the
     * selected condition. Unlike openImpactEditForm, this assumes the catalogs, product groups,
     * card groups and condition valut map are all non-null.
     */
    private void editCondition(Campaign campaign) {
        if (!cashServerChecker.isCashServerAccessible()) {
            return;
        }


        if (currentCondition == null) {
            showWarning("Не выбрано условие для редактирования!");
            return;
        }
        if (currentContainer==null) {
            currentContainer = new CampaignTemplateContainer();
        }
        currentContainer.setCondition(currentCondition);

        currentContainer.getCatalogMap().clear();
        campaign.getCampaignCatalogs().forEach(catalog -> {
            Catalog catalog1=currentContainer.getCatalogMap().put(catalog.getCatalogId(), catalog);
        });
        Map<String, Map<String, CampaignProductGroup>> productGroups = new HashMap<>();
        for (Map.Entry<String, List<CampaignProductGroup>> entry : campaign.getProductGroups().entrySet()) {
            Map<String, CampaignProductGroup> groups = new LinkedHashMap<>();
            for (CampaignProductGroup campaignProductGroup : entry.getValue()) {
                groups.put(campaignProductGroup.getCode(), campaignProductGroup);
            }
            productGroups.put(entry.getKey(), groups);
        }
        currentContainer.setCampaignProductGroupMap(productGroups);
        currentContainer.setShopIdForProductGroups(result.getShopIdForProductGroup());
        Map<String, Map<String, SimpleCardGroup>> cardGroups = new HashMap<>();
        for (Map.Entry<String, List<SimpleCardGroup>> entry : campaign.getSimpleCardGroups().entrySet()) {
            Map<String, SimpleCardGroup> groups = new LinkedHashMap<>();
            for (SimpleCardGroup campaignCardGroup : entry.getValue()) {
                groups.put(campaignCardGroup.getIdcardgroup().toString(), campaignCardGroup);
            }
            cardGroups.put(entry.getKey(), groups);
        }
        currentContainer.setCampaignCardGroupMap(cardGroups);
        getConditionView().setCampaignCondition(currentContainer);
        // The valut is read with the same values-toString key under which
        // acceptConditionViewCallback stored it.
        currentContainer.setConditionValut(campaign.getConditionValut().get(currentContainer.getCondition().getValues().toString()));
        currentContainer.setSegmentGroups(result.getSegmentGroups());

        log.info("{}: Transition to the edit condition form. Condition: {}",
                slidePanelService.getCurrentExpanded(), currentCondition);

        // The condition form is pointed at its slide panel, given the condition, EDIT mode and the
        // current tags, activated, and only then is its panel expanded.
        SlidePanelService.Location location = getConditionView().getViewLocation();
        Panel tPanel = slidePanelService.getTargetPanel(location);
        getConditionView().setTargetComponent(tPanel);
        getConditionView().setCondition(currentCondition);
        getConditionView().setMode(ModeForm.Mode.EDIT);
        getConditionView().setShopGroupLabels(getTags());
        getConditionView().activateViewState();
        slidePanelService.setExpanded(location, true);
    }

    /**
     * Asks for confirmation showing the condition's description; confirming runs
     * removeConditionOk.
     */
    private void removeCondition() {
        if (!cashServerChecker.isCashServerAccessible()) {
            return;
        }
        if (currentCondition != null) {
            ConfirmDialog removeForm = new ConfirmDialog(
                    (Button.ClickListener & Serializable) event -> this.removeConditionOk(result),
                    "Удаление условия",
                    "Действительно хотите удалить условие?",
                    currentCondition.getDescription()
            );
            removeForm.showWidow();
        } else {
            showWarning("Не выбрано условие для удаления!");
        }
    }

    /**
     * Shows the time-limit error, if any, under the time-limit block and marks the block gray; a
     * passing check hides the message.
     */
    private void checkTimeValidation(Campaign campaign) {
        try {
            checkTimeLimit(campaign);
            timeLimitBlock.removeStyleName(BORDER_COLOR_GRAY_STYLE);
            timeConstraint.setVisible(false);
        } catch (ClientException ex) {
            timeLimitBlock.addStyleName(BORDER_COLOR_GRAY_STYLE);
            timeConstraintLbl.setValue(ex.getMessage());
            timeConstraint.setVisible(true);
        }
    }

    /**
     * Проверяет, находятся ли временные ограничения в пределах доступности акции
     *
     * @param campaign Акция для проверки
     * @throws ClientException Ошибка, если начальное время после конечного
     */
    public static void checkTimeLimit(Campaign campaign) throws ClientException {
        // Time-of-day limits are checked in two cases: begin and end on the same calendar day, or
        // end falling on today. A campaign with both dates on one day and a limit of 10:00 to
        // 09:00 throws; the same limit on a campaign ending on a later day passes. A begin after
        // the end throws before either case is checked.
        if (campaign != null) {
            if (campaign.getBegin() != null && campaign.getEnd() != null) {
                if (campaign.getBegin().after(campaign.getEnd())) {
                    log.error("Campaign begin date after campaign end date.");
                    throw new ClientException("Дата начала действия акции позже даты окончания.");
                }
                Calendar calStart = Calendar.getInstance();
                Calendar calFinish = Calendar.getInstance();
                calStart.setTime(campaign.getBegin());
                calFinish.setTime(campaign.getEnd());

                if (calStart.get(Calendar.YEAR) == calFinish.get(Calendar.YEAR) && calStart.get(Calendar.MONTH) == calFinish.get(Calendar.MONTH)
                        && calStart.get(Calendar.DAY_OF_MONTH) == calFinish.get(Calendar.DAY_OF_MONTH)) {
                    checkTimeLimits(campaign);
                }
            }
            if (campaign.getEnd() != null) {
                Calendar calCurrent = Calendar.getInstance();
                Calendar calFinish = Calendar.getInstance();
                calCurrent.setTime(new Date());
                calFinish.setTime(campaign.getEnd());
                if (calCurrent.get(Calendar.YEAR) == calFinish.get(Calendar.YEAR) && calCurrent.get(Calendar.MONTH) == calFinish.get(Calendar.MONTH)
                        && calCurrent.get(Calendar.DAY_OF_MONTH) == calFinish.get(Calendar.DAY_OF_MONTH)) {
                    checkTimeLimits(campaign);
                }
            }
        }
    }


    /**
     * Each limit's start and end are parsed as LocalTime, for example 10:00; a start after its end
     * throws. A string LocalTime cannot parse throws DateTimeParseException rather than
     * ClientException.
     */
    private static void checkTimeLimits(Campaign campaign) throws ClientException {
        if (campaign.getMultipleTimeLimits() != null && !campaign.getMultipleTimeLimits().isEmpty()) {
            for (CampaignTimeLimit limit : campaign.getMultipleTimeLimits()) {
                if (LocalTime.parse(limit.getDateTimeStart()).isAfter(LocalTime.parse(limit.getDateTimeEnd()))) {
                    log.error("Time limits go beyond the validity period of the campaign.");
                    throw new ClientException("Временные ограничения выходят за период действия акции.");
                }
            }
        }
    }

    /**
     * Shows the positional-condition error, if any, under the conditions panel and marks it gray.
     */
    private void checkConditionValidation(Campaign campaign) {
        try {
            checkConditionPosition(campaign);
            campaignConditions.removeStyleName(BORDER_COLOR_GRAY_STYLE);
            campaignConditionConstraint.setVisible(false);
        } catch (ClientException ex) {
            campaignConditions.addStyleName(BORDER_COLOR_GRAY_STYLE);
            campaignConditionConstraintLbl.setValue(ex.getMessage());
            campaignConditionConstraint.setVisible(true);
        }
    }


    /**
     * The style is removed first, so it is present only after a failure. The kit check runs before
     * the sum check, so a kit conflict's message is the one shown.
     */
    private void checkActualWithAllValidation(Campaign campaign) {
        if (additionalBlock != null && !compositeCampaign) {
            try {
                additionalBlock.removeStyleName(BORDER_COLOR_GRAY_STYLE);
                checkActualWithAll(campaign);
                checkSumRateInCheck(campaign);
                actualWithAllConstraint.setVisible(false);
            } catch (ClientException ex) {
                additionalBlock.addStyleName(BORDER_COLOR_GRAY_STYLE);
                actualWithAllConstraintLbl.setValue(ex.getMessage());
                actualWithAllConstraint.setVisible(true);
            }
        }
    }

    /**
     * Проверка суммового результата на основе чека
     */
    public static void checkSumRateInCheck(Campaign campaign) throws ClientException {
        // For check-level campaigns, any IMPACT result with a SUM rate requires actualWithAll. For
        // example, an IMPACT SUM result with actualWithAll false throws, while a null or non-CHECK
        // object type passes without looking at results.
        if (campaign != null) {
            if (campaign.getObjectType() != null && campaign.getObjectType()==CampaignObjectType.CHECK) {
                for (CampaignResult result : campaign.getResults()) {
                    if (result.getType() == CampaignResult.ResultType.IMPACT
                            && ((CampaignResultImpact) result).getRate().getType() == DiscountRate.RateType.SUM
                                    && !campaign.getActualWithAll()) {
                        log.error("Campaign contains actual with all result, but flag actualWithAll = false.");
                        throw new ClientException("Акция с суммовым результатом на всю покупку должна суммироваться с другими акциями.");
                    }
                }
            }
        }
    }
    /**
     * Проверка наличия набора в списке результатов
     */
    public static void checkActualWithAll(Campaign campaign) throws ClientException {
        // A KIT_OBJECT result together with actualWithAll true throws; a null result list passes.
        if (campaign != null) {
            if (campaign.getResults() != null ) {
                for (CampaignResult result : campaign.getResults()) {
                    if (result.getType() == CampaignResult.ResultType.KIT_OBJECT
                            && campaign.getActualWithAll()) {
                        log.error("Kit campaign can not be combined with other campaigns.");
                        throw new ClientException("Наборную акцию нельзя суммировать с другими акциями.");
                    }
                }
            }
        }
    }

    /**
     * Runs every display check in a fixed order; each one updates its own block, so one failing
     * check does not stop the others.
     */
    private void checkAllValidation(Campaign campaign) {
        checkActualWithAllValidation(campaign);
        checkConditionValidation(campaign);
        checkTimeValidation(campaign);
        checkCampaignContainsKit(campaign);
    }

    /**
     * Commits the code (only when non-empty), name and both dates, counting failures. It returns
     * the message of the last failure, a generic message when there was more than one, or null
     * when all passed. An empty name plus a missing end date gives a count of 2 and the generic
     * message.
     */
    private String validationErrorElement() {
        campaignNameFld.setValidationVisible(true);

        int countError=0;
        String error = null;
        if (!campaignCodeTxt.isEmpty()) {
            try {
                campaignCodeTxt.commit();
            } catch (Validator.InvalidValueException e) {
                countError++;
                error = "Поле ввода кода акции заполнено некорректно";
                codeCollaplseBox.toggleVisible();
            }
        }
        if (StringUtils.isEmpty(campaignNameFld.getValue())) {
            countError++;
            error = "Поле ввода названия акции не заполнено. Заполните название акции.";

        } else {

            try {
                // The trimmed name is written back before commit, which also fires the name
                // listener that stores it in result.
                campaignNameFld.setValue(campaignNameFld.getValue().trim());
                campaignNameFld.commit();
            } catch (Validator.InvalidValueException e) {
                countError++;
                error = "Поле ввода названия акции заполнено некорректно.";
            }
        }

        try {
            campaignStartDate.commit();
        } catch (Validator.InvalidValueException e) {
            countError++;
            error = "Дата начала акции не выбрана. Выберите дату начала акции.";
        }

        try {
            campaignEndDate.commit();
        } catch (Validator.InvalidValueException e) {
            countError++;
            error = "Дата окончания акции не выбрана. Выберите дату окончания акции.";
        }
        if (countError>1) error = "Несколько полей заполнены некорректно";

        return error;
    }

    private static void showWarning(String message) {
        Notification.show(message, Notification.Type.WARNING_MESSAGE);
    }

    @Override
    public SingleComponentContainer getTargetComponent() {
        return this.target;
    }

    @Override
    public void setTargetComponent(SingleComponentContainer component) {
        this.target=component;
    }

    @Override
    public ModeForm.Mode getMode() {
        return this.mode;
    }

    @Override
    public void setMode(ModeForm.Mode mode) {
        this.mode=mode;
    }

    public void setForm(ModeForm.Entity form) {
        this.form = form;
    }

    /**
     * A new callback is installed before each opening. Saving replaces the campaign's time limits
     * and weekdays, rebuilds the labels and reruns the time checks; exit does nothing.
     */
    private void showTimeLimit(Campaign campaign) {
        timeLimitWindow.setTimeLimitCallBack(new TimeLimitCallBack() {

            @Override
            public void save(List<CampaignTimeLimit> multipleTimeLimits, List<Integer> selected) {
                campaign.setWeekDayLimit(null);
                campaign.setMultipleTimeLimits(multipleTimeLimits);
                campaign.setWeekDayLimit(selected);
                initDataControlsTimeLimit(campaign);
                checkTimeValidation(campaign);
            }

            @Override
            public void exit() {
            }
        });
        timeLimitWindow.open(campaign.getMultipleTimeLimits(), campaign.getWeekDayLimit());
    }

    /**
     * Replaces, at its position, the first result equal to the returned message according to
     * equals; with no equal result the message is appended.
     */
    private void setResultMessage(HasCampaignResultMessageFlavour message){
        currentResult=(CampaignResult)message;
        int index = -1;

        int ind=result.getResults().indexOf(currentResult);
        for (Iterator<CampaignResult> iterator = result.getResults().iterator(); iterator.hasNext(); ) {
            CampaignResult campaignResult = iterator.next();
            log.debug("{}",campaignResult);
            if (Objects.equals(campaignResult,currentResult)) {
                index = result.getResults().indexOf(campaignResult);
                iterator.remove();
                break;
            }
        }
        if (index >= 0) {
            result.getResults().add(index, currentResult);
        } else {
            result.getResults().add(currentResult);
        }
        log.debug("Result message object got from message form: {}", currentResult);
    }

    @Override
    public CampaignFormCallback getCallback() {
        return this.campaignViewCallback;
    }

    /**
     * Only a CampaignFormCallback is accepted, because saving calls both its accept and its edit
     * methods.
     */
    @Override
    public void setCallback(FormCallback<Campaign> callback) {
        if(!(callback instanceof CampaignFormCallback)){
            throw new IllegalArgumentException(CampaignFormCallback.class.getName()+" expected.");
        }
        campaignViewCallback=(CampaignFormCallback)callback;
    }

    /**
     * Points the container at the campaign's results, refreshes blocks and checks, and keeps the
     * current selection or else selects and stores the first row.
     */
    private void updateResultsTable(Campaign campaign){
        resultsContainer.setInputList(campaign.getResults());
        resultsTable.refreshRowCache();
        visibleTablesAndBlockButtons();
        checkAllValidation(campaign);
        if (currentResult != null) {
            resultsTable.select(currentResult);
        } else if (resultsContainer.size() > 0) {
            resultsTable.select(resultsContainer.firstItemId());
            currentResult = (CampaignResult) resultsContainer.firstItemId();
        }
    }


    /**
     * Same refresh for conditions, keeping the selected condition or falling back to the first
     * row.
     */
    private void updateConditionsTable(Campaign campaign){
        conditionsContainer.setInputList(campaign.getConditions());
        conditionsTable.refreshRowCache();
        visibleTablesAndBlockButtons();
        checkAllValidation(campaign);
        if (currentCondition != null) {
            conditionsTable.select(currentCondition);
        } else if (conditionsContainer.size() > 0) {
            conditionsTable.select(conditionsContainer.firstItemId());
            currentCondition = (CampaignCondition) conditionsContainer.firstItemId();
        }
    }

    private ICampaignLockApi getCampaignLockApi() {
        return campaignLockApi;
    }

    public void setSaveCampaignBtn(Button saveCampaignBtn) {
        this.saveCampaignBtn = saveCampaignBtn;
    }

    public void setCancelCampaignBtn(Button cancelCampaignBtn) {
        this.cancelCampaignBtn = cancelCampaignBtn;
    }

    @Override
    public boolean isCompositeCampaign() {
        return this.compositeCampaign;
    }

    @Override
    public void setCompositeCampaign(boolean compositeCampaign) {
        this.compositeCampaign = compositeCampaign;
    }

    public void setEditResultBtn(Button editResultBtn) {
        this.editResultBtn = editResultBtn;
    }

    public void setRemoveResultBtn(Button removeResultBtn) {
        this.removeResultBtn = removeResultBtn;
    }

    /**
     * Saving runs in this order: release the lock for an existing campaign, validate fields, check
     * positional conditions and print mode, clean up catalogs and groups, substitute accumulation
     * ids, derive BY_VALUT and validate qualifiers, check position notifications, store tags, call
     * the callback, publish the event and exit. Any failing check shows a warning and stops before
     * the callback.
     */
    private void saveCommand(Campaign campaign) {
        if (campaign.getId() != null) {
            LoyaltyUser loyaltyUser = SessionService.getUser();
            if (loyaltyUser == null) {
                Notification.show(
                        "Произошла ошибка получения пользователя. Повторите операцию.",
                        Notification.Type.WARNING_MESSAGE
                );
                return;
            }
            // A lock returned from unlocking stops the save and shows the notification built from
            // that lock.
            CampaignLock campaignLock = getCampaignLockApi().unlockCampaign(campaign.getId(), loyaltyUser.getUid());

            if (campaignLock != null) {
                loyaltyTableService.getNotificationCampaignLock(campaignLock).show(Page.getCurrent());
                return;
            }
        }
        // The container is dropped so the next edit form starts from a fresh one.
        currentContainer = null;
        String error = validationErrorElement();
        if (error != null) {
            Notification.show(error, Notification.Type.WARNING_MESSAGE);
            return;
        }
        try {
            checkConditionPosition(campaign);
        } catch (ClientException e) {
            log.warn("", e);
            Notification.show(e.getMessage(), Notification.Type.WARNING_MESSAGE);
            return;
        }
        try {
            validatePrintMode(campaign);
        } catch (ClientException ex) {
            Notification.show(ex.getMessage(), Notification.Type.WARNING_MESSAGE);
            return;
        }
        // Each cleanup failure is only logged; saving continues with the campaign returned by the
        // last successful cleanup.
        try {
            campaign = campaignChangeOperationsApi.removeExcessCatalogs(campaign);
        } catch (ClientException ex) {
            log.error("Не удалось выполнить очистку устаревших каталогов", ex);
        }
        try {
            campaign = campaignChangeOperationsApi.removeExcessCardCroups(campaign);
        } catch (ClientException ex) {
            log.error("Не удалось выполнить очистку устаревших групп карт", ex);
        }

        try {
            campaign = campaignChangeOperationsApi.removeExcessProductGroups(campaign);
        } catch (ClientException ex) {
            log.error("Не удалось выполнить очистку устаревших групп товаров", ex);
        }
        // The accumulation id is replaced literally, through Pattern.quote, in each IMPACT rate
        // expression and in that result's conditions and condition counters. With id acc1 and a
        // ranges text R, x*acc1 becomes x*R.
        if (campaign.getAccumulation() != null) {
            String id = campaign.getAccumulation().getId();
            String ranges = getRangesString(campaign.getAccumulation());
            if (campaign.getResults() != null) {
                campaign.getResults().stream()
                        .filter(result -> result.getType() == CampaignResult.ResultType.IMPACT)
                        .forEach(result -> {
                            CampaignResultImpact impact = (CampaignResultImpact) result;
                            impact.getRate().setCalculateExpression(StringUtils.replaceAll(impact.getRate().getCalculateExpression(), Pattern.quote(id), ranges));
                            changeValues(result, id, ranges);
                        });
            }
        }

        // BY_VALUT is added when any IMPACT rate expression, any IMPACT result's condition or any
        // campaign condition matches REGEX, and removed otherwise.
        if (checkResultValut(campaign) || checkResultConditionValut(campaign) ||
                (CollectionUtils.isNotEmpty(campaign.getConditions()) && campaign.getConditions().stream().anyMatch(e1 -> e1.getExpression().matches(REGEX)))) {
            campaign.addQualifier(Qualifiers.BY_VALUT);
        } else {
            campaign.removeQualifier(Qualifiers.BY_VALUT);
        }
        // Campaigns that end up with BY_VALUT are checked for gifts, messages and other qualifiers
        // that do not combine with it.
        if (CollectionUtils.isNotEmpty(campaign.getQualifiers()) && campaign.getQualifiers().contains(Qualifiers.BY_VALUT)) {
            ValidationResult validationResult = checkCampaignQualifiers(campaign);
            if (validationResult.isFailed()) {
                String validError = validationResult.getErrorMessage();
                log.error("Valut discount cannot be saved");
                Notification.show(validError, Notification.Type.WARNING_MESSAGE);
                return;
            }
        }

        ValidationResult notificationValidation = checkPositionNotificationAndCampaignObject(campaign);
        if (notificationValidation.isFailed()) {
            String errorMessage = notificationValidation.getErrorMessage();
            log.error("Campaign object check and result type position notification can not be saved");
            Notification.show(errorMessage, Notification.Type.WARNING_MESSAGE);
            return;
        }
        campaign.setShopGroupLabels(getTags());
        if (mode == ModeForm.Mode.ADD || mode == ModeForm.Mode.COPY) {
            log.info("{}: Save new campaign: {}.", slidePanelService.getCurrentExpanded(), campaign);
            campaignViewCallback.accept(campaign);
        } else {
            log.info("{}: Save campaign after edit: {}.", slidePanelService.getCurrentExpanded(), campaign);
            campaignViewCallback.edit(campaign);
        }
        // The event is published only after the callback has received the campaign, and exit then
        // releases the lock and closes the form.
        eventManager.publish(new SaveCampaignsEvent(Collections.singletonList(campaign), UI.getCurrent().getSession()));
        exit();
    }

    /**
     * A check-level campaign may not have a POSITION_NOTIFICATION result; any other object type
     * passes. It reports the outcome through the returned ValidationResult.
     */
    public static ValidationResult checkPositionNotificationAndCampaignObject(Campaign campaign) throws ClientException {
        if (campaign != null && campaign.getObjectType() != null && campaign.getObjectType() == CampaignObjectType.CHECK) {
            for (CampaignResult result : campaign.getResults()) {
                if (result.getType() == CampaignResult.ResultType.POSITION_NOTIFICATION) {
                    return ValidationResult.fail("Уведомление на позицию не может быть применено в акции с результатом на чек");
                }
            }
        }
        return ValidationResult.ok();
    }

    /**
     * For a CHECK campaign with at least one result, a condition tagged POSITION or whose parsed
     * expression contains the POSITION type is rejected. This needs a non-null result list, and an
     * unparsed expression counts as containing no types.
     */
    public void checkConditionPosition(Campaign campaign) throws ClientException {
        if (campaign != null) {
            if (!campaign.getResults().isEmpty()) {
                if (campaign.getObjectType() == CampaignObjectType.CHECK) {
                    if (!CollectionUtils.isEmpty(campaign.getConditions())) {
                        for (CampaignCondition condition : campaign.getConditions()) {
                            if (condition.getTags().contains(ConditionTags.POSITION)
                                    || ((List) syntaxTreeApi.parseConditionExpressionForTypesPresent(condition.getExpression()).orElse(Collections.emptyList())).contains(ConditionTypeLM.POSITION)) {
                                log.error("Campaign contains result with type check. Use positional condition is forbidden.");
                                throw new ClientException("Условие \"" + condition.getDescription() + "\" неприменимо, т.к. в акции присутствует результат с типом \"чек\".");
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A BONUS campaign whose condition holds a printmode node must have the AFTER_CLOSE qualifier;
     * the message names the first such condition's template.
     */
    private void validatePrintMode(Campaign campaign) throws ClientException {
        if (campaign != null) {
            if (campaign.getCampaignType().equals(Campaign.CampaignType.BONUS) && CollectionUtils.isNotEmpty(campaign.getConditions())) {
                for (CampaignCondition condition : campaign.getConditions()) {
                    if (syntaxTreeApi.isExistNodeByName(condition.getExpression(), PRINT_MODE_NAME) && !campaign.hasQualifierAfterClose()) {
                        log.error("Campaign contains condition with printmode. Use qualifiers afterClose.");
                        throw new ClientException(MessageFormat.format(PRINT_MODE_ERROR, condition.getTemplate().getName()));
                    }
                }
            }
        }
    }

    /**
     * String.replaceAll with a quoted pattern replaces literal occurrences; in the replacement
     * text, $ and backslash keep their special meaning.
     */
    private static void changeValues(CampaignResult result, String oldValue, String newValue) {
        if (result.getConditions() != null) {
            result.getConditions().forEach(condition ->
                    condition.setExpression(condition.getExpression().replaceAll(Pattern.quote(oldValue), newValue)));
        }
        if (result.getConditionCounters() != null) {
            result.getConditionCounters().forEach(condition ->
                    condition.setExpression(condition.getExpression().replaceAll(Pattern.quote(oldValue), newValue)));
        }
    }

    /**
     * True when any IMPACT rate expression matches REGEX; null expressions are skipped.
     */
    private Boolean checkResultValut(Campaign campaign) {
        return CollectionUtils.isNotEmpty(campaign.getResults()) && campaign.getResults().stream()
                .anyMatch(e -> e.getType() == CampaignResult.ResultType.IMPACT
                        && ((CampaignResultImpact) e).getRate().getCalculateExpression() != null
                        && ((CampaignResultImpact) e).getRate().getCalculateExpression().matches(REGEX));
    }

    /**
     * True when any condition of any IMPACT result matches REGEX; once true, the || stops
     * evaluating further streams.
     */
    private Boolean checkResultConditionValut(Campaign campaign) {
        boolean isMatch = false;
        if (CollectionUtils.isNotEmpty(campaign.getResults())) {
            for(CampaignResult campaignResult : campaign.getResults()) {
                if (campaignResult.getType() == CampaignResult.ResultType.IMPACT && CollectionUtils.isNotEmpty(campaignResult.getConditions())) {
                    isMatch = isMatch || campaignResult.getConditions().stream()
                            .anyMatch(c -> c.getExpression().matches(REGEX));
                }
            }
        }
        return isMatch;
    }

    /**
     * Collects the campaign's qualifiers plus those of every IMPACT counter, and fails when an
     * IMPACT result has gifts or a message-type result meets BY_VALUT. Messages accumulate in one
     * builder after the header. The campaign's qualifier set must be non-null, which saveCommand
     * ensures before calling.
     */
    public static ValidationResult checkCampaignQualifiers(Campaign campaign) {
        ValidationResult validationResult = ValidationResult.ok();
        StringBuilder messageErrorBuilder = new StringBuilder();
        messageErrorBuilder.append("Акция со скидкой по валюте не может быть сохранена: \n");
        Set<Qualifiers> qualifiers = new HashSet<>(campaign.getQualifiers());
        for (CampaignResult result : campaign.getResults()) {
            if (result.getType() == CampaignResult.ResultType.IMPACT) {
                if (!CollectionUtils.isEmpty(result.getCounters())) {
                    qualifiers.addAll(result.getCounters()
                            .stream()
                            .filter(e -> e.getQualifiers() != null)
                            .flatMap(counter -> counter.getQualifiers().stream()).collect(Collectors.toList()));
                }
                if (!CollectionUtils.isEmpty(((CampaignResultImpact) result).getGifts())
                        && campaign.hasQualifier(Qualifiers.BY_VALUT)) {
                    messageErrorBuilder.append(" - Подарки не совместимы со скидкой по валюте. \n");
                    validationResult = ValidationResult.fail(messageErrorBuilder.toString());
                }
            }
            if (Arrays.asList(CampaignResult.ResultType.MESSAGECASH,
                            CampaignResult.ResultType.MESSAGECLIENT,
                            CampaignResult.ResultType.MESSAGEDISPLAYCLIENT,
                            CampaignResult.ResultType.MESSAGEREPORT,
                            CampaignResult.ResultType.POSITION_NOTIFICATION).contains(result.getType())
                    && checkMessageByValutQualifier(result, campaign)) {
                messageErrorBuilder.append(" - Сообщения не совместимы со скидкой по валюте. \n");
                validationResult = ValidationResult.fail(messageErrorBuilder.toString());
            }
        }
        return validateValutSpecificators(qualifiers, validationResult, messageErrorBuilder);
    }

    /**
     * A message result conflicts when the campaign itself is by-valut or any of its counters is.
     */
    private static boolean checkMessageByValutQualifier(CampaignResult result, Campaign campaign) {
        return campaign.hasQualifierByValut() || (!CollectionUtils.isEmpty(result.getCounters()) &&
                result.getCounters().stream().anyMatch(Counter::hasQualifierByValut));
    }

    /**
     * BY_VALUT together with any other qualifier fails, appending one line per AFTER_CLOSE or
     * BACK. For example {BY_VALUT, AFTER_CLOSE} fails with the after-close line; BY_VALUT alone
     * keeps the incoming result. Any qualifier other than these three throws
     * IllegalArgumentException.
     */
    public static ValidationResult validateValutSpecificators(Collection<Qualifiers> qualifiers,
                                                             ValidationResult validationResult,
                                                             StringBuilder messageErrorBuilder) {
        if (!CollectionUtils.isEmpty(qualifiers)
                && qualifiers.contains(Qualifiers.BY_VALUT)
                && qualifiers.size() > 1) {
            for (Qualifiers qualifier : qualifiers) {
                if (qualifier == Qualifiers.AFTER_CLOSE) {
                    messageErrorBuilder.append(" - Акция со скидкой по валюте не будет работать после закрытия чека. \n");
                } else if (qualifier == Qualifiers.BACK) {
                    messageErrorBuilder.append(" - Акция со скидкой по валюте не будет работать в чеке возврата. \n");
                } else if (qualifier == Qualifiers.BY_VALUT) {
                    continue;
                } else {
                    throw new IllegalArgumentException(String.format("Qualifier %s is not supported", qualifier.toString()));
                }
            }
            validationResult = ValidationResult.fail(messageErrorBuilder.toString());
        }
        return validationResult;
    }

    /**
     * Opens the condition form in add mode with the current tags and the campaign's product-group
     * shop id, then expands its panel; the cash-server check must pass first.
     */
    private void addConditionClick() {
        if (!cashServerChecker.isCashServerAccessible()) {
            return;
        }
        log.info("{}: Transition to the add condition form.",
                slidePanelService.getCurrentExpanded());
        SlidePanelService.Location location = getConditionView().getViewLocation();
        Panel pan = slidePanelService.getTargetPanel(location);
        getConditionView().setTargetComponent(pan);
        getConditionView().setMode(ModeForm.Mode.ADD);
        getConditionView().setShopGroupLabels(getTags());
        getConditionView().setShopIdForProductGroups(result.getShopIdForProductGroup());
        getConditionView().activateViewState();
        slidePanelService.setExpanded(location, true);

    }

    private void tableConditionClick(Property.ValueChangeEvent event) {
        tableConditionClick((CampaignCondition) event.getProperty().getValue());
    }

    /**
     * Only updates the selection; the edit and remove actions read it later.
     */
    private void tableConditionClick(CampaignCondition campaignCondition) {
        currentCondition = campaignCondition;
        log.debug("condition in table selected {}", currentCondition);
    }

    /**
     * Removes the selected result and selects the row now at its old position, or the last row.
     * Removing index 1 of three selects the former third row; removing index 2 of three selects
     * the new last row, index 1. Only the shop id is taken from the cleaned campaign returned by
     * removeExcessProductGroups.
     */
    private void removeResultOk(Campaign campaign) {
        int number = resultsContainer.getInputList().indexOf(currentResult);
        result.getResults().remove(currentResult);
        resultsContainer.removeItem(currentResult);
        resultsTable.refreshRowCache();
        visibleTablesAndBlockButtons();
        log.info("{}: Result removed: {}.",
                slidePanelService.getCurrentExpanded(), currentResult);
        currentResult = null;
        checkAllValidation(result);
        if (resultsContainer.size() > number) {
            resultsTable.select(resultsContainer.getInputList().get(number));
        } else if (resultsContainer.size() > 0) {
            resultsTable.select(resultsContainer.getInputList().get(resultsContainer.size() - 1));
        }
        try {
            campaign.setShopIdForProductGroup(campaignChangeOperationsApi.removeExcessProductGroups(campaign).getShopIdForProductGroup());
        } catch (ClientException ex) {
            log.error("Не удалось выполнить очистку устаревших групп товаров", ex);
        }
    }

    /**
     * Same removal and reselection for conditions; only the condition check is rerun, not the
     * other checks.
     */
    private void removeConditionOk(Campaign campaign) {
        int number = conditionsContainer.getInputList().indexOf(currentCondition);
        conditionsContainer.removeItem(currentCondition);
        campaign.getConditions().remove(currentCondition);
        conditionsTable.refreshRowCache();
        visibleTablesAndBlockButtons();
        log.info("{}: Condition removed: {}.",
                slidePanelService.getCurrentExpanded(), currentCondition);
        currentCondition = null;
        checkConditionValidation(campaign);
        if (conditionsContainer.size() > number) {
            conditionsTable.select(conditionsContainer.getInputList().get(number));
        } else if (conditionsContainer.size() > 0) {
            conditionsTable.select(conditionsContainer.getInputList().get(conditionsContainer.size() - 1));
        }
        try {
            campaign.setShopIdForProductGroup(campaignChangeOperationsApi.removeExcessProductGroups(campaign).getShopIdForProductGroup());
        } catch (ClientException ex) {
            log.error("Не удалось выполнить очистку устаревших групп товаров", ex);
        }
    }

    /**
     * While a kit result is present, the visible priority selector is cleared and disabled;
     * without one it is enabled again.
     */
    private void checkCampaignContainsKit(Campaign campaign) {
        if (campaign != null && priority.isVisible()) {
            if (campaign.getResults() != null) {
                boolean hasKit = false;
                for (CampaignResult campaignResult : campaign.getResults()) {
                    if (campaignResult.getType() == CampaignResult.ResultType.KIT_OBJECT) {
                        hasKit = true;
                        break;
                    }
                }
                if (hasKit) {
                    priority.setSelectedItem(null);
                }
                priority.setEnabled(!hasKit);
            }
        }
    }
    /**
     * Requires result to be set, so it works only while the form is active.
     */
    public String getShopIdForProductGroups(){
        return result.getShopIdForProductGroup();
    }

    /**
     * Needs an accessible no-argument constructor on T; a failure surfaces as the declared
     * exceptions.
     */
    @Override
    public T newInstanceCampaign() throws IllegalAccessException, InstantiationException{
        return entityClass.newInstance();
    }

    @Override
    public void setResult(T result) {
        this.result=result;
    }

    @Override
    public T getResult() {
        return (T)result;
    }

    public ModeForm.Entity getForm(){
        return form;
    }

    public Button getSaveCampaignBtn() {
        return saveCampaignBtn;
    }

    public Button getCancelCampaignBtn() {
        return cancelCampaignBtn;
    }

    public Button getEditResultBtn() {
        return editResultBtn;
    }

    public Button getRemoveResultBtn() {
        return removeResultBtn;
    }

    public Button getAddConditionBtn() {
        return addConditionBtn;
    }

    public Button getEditConditionBtn() {
        return editConditionBtn;
    }

    public Button getRemoveConditionBtn() {
        return removeConditionBtn;
    }

    public BigStrangeButton getAddConditionBigBtn() {
        return addConditionBigBtn;
    }

    /**
     * Callback from the time-limit window: save receives the chosen time limits and weekday
     * numbers, and exit is called when the window closes without saving.
     */
    public interface TimeLimitCallBack {
        void save(List<CampaignTimeLimit> multipleTimeLimits, List<Integer> weekDayLimits);

        void exit();
    }

}
