/*
 * Session-scoped Vaadin editor for bonus campaigns, built on the generic CampaignView. It supplies
 * the bonus-specific API, the condition and result sub-views and six result button sets, and adds
 * an editor for how long bonuses stay valid. claraReadyPhase binds the button sets from the Clara
 * template, then builds in-memory containers and controls for the begin and end conditions,
 * interval metrics, write-off weight and discount-campaign policy. activateViewState copies the
 * campaign held by getResult() into the policy radio group and the lifetime summary. The modal
 * dialog from showBonusLiveLimit reuses those same controls: it loads them from the result, and on
 * Apply validates them, runs liveLimitChecker, writes them back and redraws the summary;
 * activateViewState, the dialog, setEnabled and the button-visibility code all dereference fields
 * that claraReadyPhase creates.
 */
package su.obvaza.viewstate.impl;

import com.vaadin.data.HasValue;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.util.IndexedContainer;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.DateField;
import com.vaadin.v7.ui.OptionGroup;
import com.vaadin.v7.ui.TextField;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.vaadin.hene.flexibleoptiongroup.v7.FlexibleOptionGroup;
import org.vaadin.hene.flexibleoptiongroup.v7.FlexibleOptionGroupItemComponent;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.IBonusCampaignMongoBaseApi;
import su.obvaza.loyalty.api.ICampaignChangeOperationsApi;
import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.ICampaignLockApi;
import su.obvaza.loyalty.api.ICampaignMongoBaseApi;
import su.obvaza.loyalty.api.ILoyaltyGenerateIdApi;
import su.obvaza.loyalty.api.exceptions.ClientException;
import su.obvaza.loyalty.api.models.BonusCampaign;
import su.obvaza.loyalty.api.models.CampaignResultMessageCash;
import su.obvaza.loyalty.api.models.CampaignResultMessageClient;
import su.obvaza.loyalty.api.models.CampaignResultMessageDisplayClient;
import su.obvaza.loyalty.api.models.CampaignResultMessageReport;
import su.obvaza.loyalty.api.models.CampaignResultPositionNotification;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.utils.DateLocalizator;
import su.obvaza.viewstate.IBonusCampaignEditViewStateBuilder;
import su.obvaza.viewstate.IConditionViewStateBuilder;
import su.obvaza.viewstate.IResultMessageViewStateBuilder;
import su.obvaza.viewstate.impl.campaignview.AddResultImpactClickListener;
import su.obvaza.viewstate.impl.campaignview.AddResultMessageCashClickListener;
import su.obvaza.viewstate.impl.campaignview.AddResultMessageClientClickListener;
import su.obvaza.viewstate.impl.campaignview.AddResultMessageDisplayClientClickListener;
import su.obvaza.viewstate.impl.campaignview.AddResultMessageReportClickListener;
import su.obvaza.viewstate.impl.campaignview.AddResultPositionNotificationClickListener;
import su.obvaza.viewstate.impl.campaignview.CashServerChecker;
import su.obvaza.viewstate.impl.validator.IntValidator;
import su.obvaza.viewstate.ui.result.spec.ResultButtonSet;
import su.obvaza.viewstate.ui.result.spec.ResultButtonSetBinder;

@Component
@Scope(value = "session", proxyMode = ScopedProxyMode.NO)
@ClaraWired(templates = "bonus-campaign-form.xml")
public class BonusCampaignView extends CampaignView<BonusCampaign> implements IBonusCampaignEditViewStateBuilder {

    /**
     * Static so that the static liveLimitChecker can log as well as the instance methods.
     */
    private static final Logger log = LoggerFactory.getLogger(BonusCampaignView.class);

    @UiField("BonusLiveTimeLimit")
    private VerticalLayout bonusLiveTimeLimit;

    /**
     * Holds the read-only lifetime summary; initDataControlsBonusLimit empties it and refills it
     * with one to three labels each time it runs.
     */
    @UiField("LiveLimitLabels")
    private VerticalLayout liveLimitLabels;

    /**
     * Opens the lifetime dialog; its click listener is attached at the very end of
     * claraReadyPhase.
     */
    @UiField("addHeaderLiveLimitBtn")
    private Button addHeaderLiveLimitBtn;

    /**
     * Bonus-specific persistence API, handed to the base class through getCampaignApi.
     */
    @Autowired
    private IBonusCampaignMongoBaseApi bonusCampaignMongoApi;

    @Autowired
    @Lazy
    private BonusConditionView bonusConditionForm;

    @Autowired
    @Lazy
    private BonusCampaignTableView tableViewStateBuilder;

    @Autowired
    @Lazy
    private BonusResultImpactView resultImpactView;

    @Autowired
    @Lazy
    private ResultMessageCashViewStateBuilder resultMessageCashView;

    @Autowired
    @Lazy
    private ResultMessageClientViewStateBuilder resultMessageClientView;

    @Autowired
    @Lazy
    private ResultMessageDispalyClientViewStateBuilder resultMessageDisplayClientView;

    @Autowired
    @Lazy
    private ResultButtonSetBinder resultButtonSetBinder;

    /**
     * Listener beans whose apply(this) is called from the matching augment... methods below; they
     * receive this view rather than a single button.
     */
    @Autowired
    private AddResultImpactClickListener addResultImpactClickListener;

    @Autowired
    private AddResultMessageCashClickListener resultMessageCashClickListener;

    @Autowired
    private AddResultMessageClientClickListener resultMessageClientClickListener;

    @Autowired
    private AddResultMessageDisplayClientClickListener resultMessageDisplayClientClickListener;

    /**
     * Each set pairs a large and a compact button bound from the template in claraReadyPhase; all
     * of these stay null until that phase has run.
     */
    private ResultButtonSet cashButtonsResultSet;
    private ResultButtonSet clientButtonsResultSet;
    private ResultButtonSet impactButtonsResultSet;
    private ResultButtonSet displayClientResultSet;
    private ResultButtonSet reportButtonsResultSet;

    @Autowired
    @Lazy
    private ResultMessageReportViewStateBuilder resultMessageReportView;

    @Autowired
    private AddResultMessageReportClickListener resultMessageReportClickListener;

    @Autowired
    @Lazy
    private ResultPositionNotificationViewStateBuilder resultPositionNotificationView;

    @Autowired
    private AddResultPositionNotificationClickListener resultPositionNotificationClickListener;

    /**
     * Compact button visibility for this set also depends on the inherited
     * isPositionNotificationEnabled flag, see switchCampaignResultButtonReachable.
     */
    private ResultButtonSet positionNotificationButtonsResultSet;

    public BonusCampaignView(
            SlidePanelService slidePanelService,
            ICampaignDataApi restCampaignDataApi,
            ICampaignLockApi campaignLockApi,
            TimeLimitWindow timeLimitWindow,
            ICampaignChangeOperationsApi campaignChangeOperationsApi,
            CashServerChecker cashServerChecker,
            ILoyaltyGenerateIdApi generateIdApi,
            LoyaltyTableService loyaltyTableService) {
        super(
                slidePanelService,
                restCampaignDataApi,
                campaignLockApi,
                timeLimitWindow,
                campaignChangeOperationsApi,
                cashServerChecker,
                generateIdApi,
                loyaltyTableService);
    }


    /**
     * When the campaign has no results yet, every compact add button is hidden; otherwise they are
     * shown, except the position notification one, which also needs isPositionNotificationEnabled.
     * Only getButton() is toggled, the large buttons are left as they are.
     */
    @Override
    protected void switchCampaignResultButtonReachable(final boolean resultsEmpty) {
        impactButtonsResultSet.getButton().setVisible(!resultsEmpty);
        cashButtonsResultSet.getButton().setVisible(!resultsEmpty);
        clientButtonsResultSet.getButton().setVisible(!resultsEmpty);
        displayClientResultSet.getButton().setVisible(!resultsEmpty);
        reportButtonsResultSet.getButton().setVisible(!resultsEmpty);
        positionNotificationButtonsResultSet.getButton()
                .setVisible(isPositionNotificationEnabled && !resultsEmpty);
    }

    /**
     * The bonus API is returned through a raw cast to the generic base interface, so the compiler
     * does not check the type argument.
     */
    @Override
    public ICampaignMongoBaseApi<BonusCampaign> getCampaignApi() {
        return (ICampaignMongoBaseApi) bonusCampaignMongoApi;
    }

    @Override
    public SlidePanelService.Location getViewLocation() {
        return SlidePanelService.Location.BONUS_CAMPAIGN;
    }

    /**
     * Each getter below hands the base class the bonus-specific bean for one part of the form; the
     * base class decides when to call them.
     */
    @Override
    public IConditionViewStateBuilder getConditionView() {
        return bonusConditionForm;
    }

    @Override
    public ResultImpactViewStateBuilder getResultImpactView() {
        return resultImpactView;
    }

    @Override
    public IResultMessageViewStateBuilder<CampaignResultMessageCash> getResultMessageCashView() {
        return resultMessageCashView;
    }

    @Override
    public IResultMessageViewStateBuilder<CampaignResultMessageClient> getResultMessageClientView() {
        return resultMessageClientView;
    }

    /**
     * Template radio group for how bonus points combine with discount campaigns; its values are
     * item ids of allowContainer, whose "type" property maps each id to a DisAppliedType.
     */
    @UiField("allowCampaign")
    private OptionGroup allowCampaign;
    private IndexedContainer allowContainer;

    /**
     * Every item has a "name" caption, a "type" enum and a "component" holding that condition's
     * inline editor (null for NOT_SET); the item ids are the values of beginConditionOptions.
     */
    private IndexedContainer beginConditionContainer;

    /**
     * Inline editors for the begin conditions; each HorizontalLayout is stored in the container's
     * "component" property and is enabled only while its condition is selected.
     */
    private HorizontalLayout beginAfterHL;
    private TextField beginAfterCount;
    private ComboBox beginAfterCountMetric;

    private HorizontalLayout beginDateHL;
    private DateField beginDate;

    private HorizontalLayout beginCurrentHL;
    private ComboBox beginCurrentMetric;

    private HorizontalLayout beginNextHL;
    private ComboBox beginNextMetric;

    /**
     * Same schema as beginConditionContainer, but with only NOT_SET, THROUGH and DATE as choices.
     */
    private IndexedContainer endConditionContainer;

    private HorizontalLayout endAfterHL;
    private TextField endAfterCount;
    private ComboBox endAfterCountMetric;

    private HorizontalLayout endDateHL;
    private DateField endDate;

    /**
     * FlexibleOptionGroup exposes each radio button as its own component, which lets
     * showBonusLiveLimit place every condition's editor on the same row as its radio.
     */
    private FlexibleOptionGroup beginConditionOptions;
    private FlexibleOptionGroup endConditionOptions;

    /**
     * The check box means no write-off weight is set; while it is checked the weight combo is
     * disabled.
     */
    private CheckBox bonusWeightNotSet;
    private ComboBox bonusWeight;

    /**
     * One container shared by the four interval combos (begin-after, begin-current, begin-next and
     * end-after), so all of them list the same DAY, WEEK and MONTH items and their values are item
     * ids of this container.
     */
    private IndexedContainer intervalMetricContainer;
    private IndexedContainer bonusWeightContainer;

    // Resets the fields of a disabled condition to default values
    private TraverseCallback traverseCallback = new TraverseCallback() {
        @Override
        public void visit(com.vaadin.ui.Component component) {
            // Resets used for editors of unselected conditions: today's date, combo item id 1, and
            // text "0". Only leaf components reach this method, because traverseComponentTree
            // descends into layouts instead of visiting them.
            if (component instanceof DateField) {
                ((DateField) component).setValue(new Date());
            }
            // 1 is an item id of the combo's container, not an enum constant or a list position.
            if (component instanceof ComboBox) {
                ((ComboBox) component).setValue(1);
            }
            // "0" keeps the count text parsable, since Apply runs Integer.parseInt on both count
            // fields even when their condition is not selected.
            if (component instanceof TextField) {
                ((TextField) component).setValue("0");
            }
        }
    };

    @Override
    public void claraReadyPhase() {

        // The six button sets are bound before the superclass phase runs.
        // switchCampaignResultButtonReachable, setEnabled and the get...Buttons accessors
        // dereference them, so any of those called during that phase needs them already set.
        impactButtonsResultSet = resultButtonSetBinder.bind(this, "addImpactBig", "addImpactBtn");
        cashButtonsResultSet = resultButtonSetBinder.bind(this, "addCashMesBig", "addCashMesBtn");
        clientButtonsResultSet = resultButtonSetBinder.bind(this, "addClientMesBig", "addClientMesBtn");

        displayClientResultSet = resultButtonSetBinder.bind(this, "addDisplayClientMesBig", "addDisplayClientMesBtn");

        reportButtonsResultSet = resultButtonSetBinder.bind(this, "addReportMesBig", "addReportMesBtn");

        positionNotificationButtonsResultSet =
                resultButtonSetBinder.bind(this, "addPositionNotificationBig", "addPositionNotificationBtn");

        super.claraReadyPhase();


        // Everything below is built in code rather than taken from the template, except
        // allowCampaign and addHeaderLiveLimitBtn.
        beginConditionOptions = new FlexibleOptionGroup();
        endConditionOptions = new FlexibleOptionGroup();
        bonusWeight = new ComboBox();
        bonusWeight.addStyleName("small");
        bonusWeight.setNullSelectionAllowed(false);
        bonusWeight.setTextInputAllowed(false);
        bonusWeightNotSet = new CheckBox("Не установлена");

        // Container schema: "name" is the caption shown by the option groups, "type" is the enum
        // value stored in the campaign, and "component" is the editor laid out next to the radio
        // button.
        this.beginConditionContainer = new IndexedContainer();
        beginConditionContainer.addContainerProperty("name", String.class, "");
        beginConditionContainer.addContainerProperty("type", BonusCampaign.BeginCondition.class, "");
        beginConditionContainer.addContainerProperty("component", com.vaadin.ui.Component.class, "");
        this.endConditionContainer = new IndexedContainer();
        endConditionContainer.addContainerProperty("name", String.class, "");
        endConditionContainer.addContainerProperty("type", BonusCampaign.EndCondition.class, "");
        endConditionContainer.addContainerProperty("component", com.vaadin.ui.Component.class, "");

        // bonusWeightContainer and intervalMetricContainer have no "component" column; they only
        // feed combo boxes.
        bonusWeightContainer = new IndexedContainer();
        bonusWeightContainer.addContainerProperty("name", String.class, "");
        bonusWeightContainer.addContainerProperty("type", BonusCampaign.BonusWight.class, "");

        intervalMetricContainer = new IndexedContainer();
        intervalMetricContainer.addContainerProperty("name", String.class, "");
        intervalMetricContainer.addContainerProperty("type", BonusCampaign.IntervalMetric.class, "");

        // Insertion order sets the display order. Later lookups never rely on particular id
        // values; they scan getItemIds() and compare the "type" property.
        Object itemId = this.bonusWeightContainer.addItem();
        this.bonusWeightContainer.getItem(itemId).getItemProperty("name").setValue(BonusCampaign.BonusWight.FIRST.getName());
        this.bonusWeightContainer.getItem(itemId).getItemProperty("type").setValue(BonusCampaign.BonusWight.FIRST);
        itemId = this.bonusWeightContainer.addItem();
        this.bonusWeightContainer.getItem(itemId).getItemProperty("name").setValue(BonusCampaign.BonusWight.SECOND.getName());
        this.bonusWeightContainer.getItem(itemId).getItemProperty("type").setValue(BonusCampaign.BonusWight.SECOND);
        itemId = this.bonusWeightContainer.addItem();
        this.bonusWeightContainer.getItem(itemId).getItemProperty("name").setValue(BonusCampaign.BonusWight.THIRD.getName());
        this.bonusWeightContainer.getItem(itemId).getItemProperty("type").setValue(BonusCampaign.BonusWight.THIRD);

        itemId = this.intervalMetricContainer.addItem();
        this.intervalMetricContainer.getItem(itemId).getItemProperty("name").setValue(BonusCampaign.IntervalMetric.DAY.getName());
        this.intervalMetricContainer.getItem(itemId).getItemProperty("type").setValue(BonusCampaign.IntervalMetric.DAY);
        itemId = this.intervalMetricContainer.addItem();
        this.intervalMetricContainer.getItem(itemId).getItemProperty("name").setValue(BonusCampaign.IntervalMetric.WEEK.getName());
        this.intervalMetricContainer.getItem(itemId).getItemProperty("type").setValue(BonusCampaign.IntervalMetric.WEEK);
        itemId = this.intervalMetricContainer.addItem();
        this.intervalMetricContainer.getItem(itemId).getItemProperty("name").setValue(BonusCampaign.IntervalMetric.MONTH.getName());
        this.intervalMetricContainer.getItem(itemId).getItemProperty("type").setValue(BonusCampaign.IntervalMetric.MONTH);

        // NOT_SET has a null component, so enableDisableElements skips it and showBonusLiveLimit
        // puts only a radio and a caption on its row.
        itemId = this.beginConditionContainer.addItem();
        this.beginConditionContainer.getItem(itemId).getItemProperty("name").setValue(BonusCampaign.BeginCondition.NOT_SET.getName());
        this.beginConditionContainer.getItem(itemId).getItemProperty("type").setValue(BonusCampaign.BeginCondition.NOT_SET);
        this.beginConditionContainer.getItem(itemId).getItemProperty("component").setValue(null);

        // Begin after a count of intervals
        itemId = this.beginConditionContainer.addItem();
        this.beginConditionContainer.getItem(itemId).getItemProperty("name").setValue(BonusCampaign.BeginCondition.THROUGH.getName());
        this.beginConditionContainer.getItem(itemId).getItemProperty("type").setValue(BonusCampaign.BeginCondition.THROUGH);
        this.beginAfterHL = new HorizontalLayout();
        beginAfterHL.setSpacing(true);
        this.beginAfterCount = new TextField();
        beginAfterCount.setImmediate(true);
        // setImmediate sends each edit to the server at once. The IntValidator result is read only
        // through isValid() when Apply is pressed, which blocks saving.
        beginAfterCount.addValidator(new IntValidator());
        beginAfterCount.addStyleName("tiny");
        beginAfterCount.setWidth("40px");
        this.beginAfterCountMetric = new ComboBox();
        beginAfterCountMetric.setWidth("100px");
        beginAfterCountMetric.setNullSelectionAllowed(false);
        beginAfterCountMetric.setTextInputAllowed(false);
        beginAfterCountMetric.addStyleName("tiny");
        // Value and captions come from the shared interval container; the selected value is an
        // item id that Apply maps back to an IntervalMetric through "type".
        beginAfterCountMetric.setContainerDataSource(this.intervalMetricContainer);
        beginAfterCountMetric.setItemCaptionPropertyId("name");
        beginAfterHL.addComponent(beginAfterCount);
        beginAfterHL.addComponent(beginAfterCountMetric);
        this.beginConditionContainer.getItem(itemId).getItemProperty("component").setValue(beginAfterHL);

        // Begin at a date

        itemId = this.beginConditionContainer.addItem();
        this.beginConditionContainer.getItem(itemId).getItemProperty("name").setValue(BonusCampaign.BeginCondition.DATE.getName());
        this.beginConditionContainer.getItem(itemId).getItemProperty("type").setValue(BonusCampaign.BeginCondition.DATE);
        this.beginDateHL = new HorizontalLayout();
        beginDateHL.setSpacing(true);
        this.beginDate = new DateField();
        beginDate.setWidth("100px");
        beginDate.addStyleName("tiny");
        beginDate.setImmediate(true);
        // Two-digit-year pattern; text that cannot be parsed makes isValid() false, which Apply
        // reports as a warning instead of saving.
        beginDate.setParseErrorMessage("Неверный формат даты. Формат даты: ДД.ММ.ГГ");
        beginDate.setDateFormat("dd.MM.yy");
        beginDateHL.addComponent(beginDate);
        this.beginConditionContainer.getItem(itemId).getItemProperty("component").setValue(beginDateHL);
        // Begin from the start of the current interval
        itemId = this.beginConditionContainer.addItem();
        this.beginConditionContainer.getItem(itemId).getItemProperty("name").setValue(BonusCampaign.BeginCondition.BEGIN_CURRENT.getName());
        this.beginConditionContainer.getItem(itemId).getItemProperty("type").setValue(BonusCampaign.BeginCondition.BEGIN_CURRENT);
        this.beginCurrentHL = new HorizontalLayout();
        beginCurrentHL.setSpacing(true);
        this.beginCurrentMetric = new ComboBox();
        beginCurrentMetric.setWidth("100px");
        beginCurrentMetric.setNullSelectionAllowed(false);
        beginCurrentMetric.setTextInputAllowed(false);
        beginCurrentMetric.addStyleName("tiny");
        beginCurrentMetric.setContainerDataSource(this.intervalMetricContainer);
        beginCurrentMetric.setItemCaptionPropertyId("name");
        beginCurrentHL.addComponent(beginCurrentMetric);
        this.beginConditionContainer.getItem(itemId).getItemProperty("component").setValue(beginCurrentHL);
        // Begin from the start of the next interval
        itemId = this.beginConditionContainer.addItem();
        this.beginConditionContainer.getItem(itemId).getItemProperty("name").setValue(BonusCampaign.BeginCondition.BEGIN_NEXT.getName());
        this.beginConditionContainer.getItem(itemId).getItemProperty("type").setValue(BonusCampaign.BeginCondition.BEGIN_NEXT);
        this.beginNextHL = new HorizontalLayout();
        beginNextHL.setSpacing(true);
        this.beginNextMetric = new ComboBox();
        beginNextMetric.setWidth("100px");
        beginNextMetric.setNullSelectionAllowed(false);
        beginNextMetric.setTextInputAllowed(false);
        beginNextMetric.addStyleName("tiny");
        beginNextMetric.setContainerDataSource(this.intervalMetricContainer);
        beginNextMetric.setItemCaptionPropertyId("name");
        beginNextHL.addComponent(beginNextMetric);
        this.beginConditionContainer.getItem(itemId).getItemProperty("component").setValue(beginNextHL);



        // The end conditions are built the same way as the begin ones, but without the
        // current-interval and next-interval choices.
        itemId = this.endConditionContainer.addItem();
        this.endConditionContainer.getItem(itemId).getItemProperty("name").setValue(BonusCampaign.EndCondition.NOT_SET.getName());
        this.endConditionContainer.getItem(itemId).getItemProperty("type").setValue(BonusCampaign.EndCondition.NOT_SET);
        this.endConditionContainer.getItem(itemId).getItemProperty("component").setValue(null);

        // End after a count of intervals
        itemId = this.endConditionContainer.addItem();
        this.endConditionContainer.getItem(itemId).getItemProperty("name").setValue(BonusCampaign.EndCondition.THROUGH.getName());
        this.endConditionContainer.getItem(itemId).getItemProperty("type").setValue(BonusCampaign.EndCondition.THROUGH);
        this.endAfterHL = new HorizontalLayout();
        endAfterHL.setSpacing(true);
        this.endAfterCount = new TextField();
        endAfterCount.setImmediate(true);
        endAfterCount.addValidator(new IntValidator());
        endAfterCount.addStyleName("tiny");
        endAfterCount.setWidth("40px");
        this.endAfterCountMetric = new ComboBox();
        endAfterCountMetric.setWidth("100px");
        endAfterCountMetric.setNullSelectionAllowed(false);
        endAfterCountMetric.setTextInputAllowed(false);
        endAfterCountMetric.addStyleName("tiny");
        endAfterCountMetric.setContainerDataSource(this.intervalMetricContainer);
        endAfterCountMetric.setItemCaptionPropertyId("name");
        endAfterHL.addComponent(endAfterCount);
        endAfterHL.addComponent(endAfterCountMetric);
        this.endConditionContainer.getItem(itemId).getItemProperty("component").setValue(endAfterHL);
        // End at a date
        itemId = this.endConditionContainer.addItem();
        this.endConditionContainer.getItem(itemId).getItemProperty("name").setValue(BonusCampaign.EndCondition.DATE.getName());
        this.endConditionContainer.getItem(itemId).getItemProperty("type").setValue(BonusCampaign.EndCondition.DATE);
        this.endDateHL = new HorizontalLayout();
        endDateHL.setSpacing(true);
        this.endDate = new DateField();
        endDate.setWidth("100px");
        endDate.addStyleName("tiny");
        endDate.setImmediate(true);
        endDate.setParseErrorMessage("Неверный формат даты. Формат даты: ДД.ММ.ГГ");
        endDate.setDateFormat("dd.MM.yy");
        endDateHL.addComponent(endDate);
        this.endConditionContainer.getItem(itemId).getItemProperty("component").setValue(endDateHL);


        // The option group's value is a container item id, which the listener casts to Integer.
        // Switching the radio therefore enables the chosen editor and disables and resets the
        // editors of the other conditions.
        this.beginConditionOptions.setContainerDataSource(this.beginConditionContainer);
        beginConditionOptions.setItemCaptionPropertyId("name");

        // The intersection cast makes the lambda Serializable, as listeners attached to Vaadin
        // components are kept in the serializable session state.
        this.beginConditionOptions.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
            enableDisableElements(beginConditionContainer, (Integer) event.getProperty().getValue());
        });

        this.endConditionOptions.setContainerDataSource(this.endConditionContainer);
        endConditionOptions.setItemCaptionPropertyId("name");
        this.endConditionOptions.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
            enableDisableElements(endConditionContainer, (Integer) event.getProperty().getValue());
        });

        bonusWeight.setContainerDataSource(bonusWeightContainer);
        bonusWeight.setItemCaptionPropertyId("name");

        // Checking "not set" disables the weight combo and moves it to item id 1; unchecking only
        // enables it again and leaves the current selection.
        this.bonusWeightNotSet.addValueChangeListener((HasValue.ValueChangeListener & Serializable) event -> {
            bonusWeight.setEnabled(Boolean.FALSE.equals(event.getValue()));
            if (Boolean.TRUE.equals(event.getValue())) {
                bonusWeight.setValue(1);
            }
        });

        // Three fixed policies: any discount campaign, only allowed discount campaigns, or none.
        // Their captions are shown in the radio group.
        allowContainer = new IndexedContainer();
        allowContainer.addContainerProperty("name", String.class, "");
        allowContainer.addContainerProperty("type", BonusCampaign.DisAppliedType.class, "");
        itemId = allowContainer.addItem();
        allowContainer.getItem(itemId).getItemProperty("name").setValue("Начислять баллы на любые скидочные акции!");
        allowContainer.getItem(itemId).getItemProperty("type").setValue(BonusCampaign.DisAppliedType.ALL_CAMPAIGN);
        itemId = allowContainer.addItem();
        allowContainer.getItem(itemId).getItemProperty("name").setValue("Начислять баллы только на разрешенные скидочные акции");
        allowContainer.getItem(itemId).getItemProperty("type").setValue(BonusCampaign.DisAppliedType.ALLOW_CAMPAIGN);
        itemId = allowContainer.addItem();
        allowContainer.getItem(itemId).getItemProperty("name").setValue("Не начислять баллы на скидочные акции");
        allowContainer.getItem(itemId).getItemProperty("type").setValue(BonusCampaign.DisAppliedType.NO_CAMPAIGN);

        allowCampaign.setContainerDataSource(allowContainer);
        allowCampaign.setItemCaptionPropertyId("name");

        // Unlike the lifetime dialog, which writes only on Apply, this listener writes the
        // selected policy into getResult() as soon as the selection changes.
        allowCampaign.addValueChangeListener(new Property.ValueChangeListener() {
            @Override
            public void valueChange(Property.ValueChangeEvent event) {
                BonusCampaign.DisAppliedType applied = (BonusCampaign.DisAppliedType)allowContainer.getItem(event.getProperty().getValue()).getItemProperty("type").getValue();
                getResult().setDisAppliedType(applied);
            }
        });

        this.addHeaderLiveLimitBtn.addClickListener((Button.ClickListener & Serializable) event -> showBonusLiveLimit());

    }

    @Override
    public String getImpactName() {
        return "Бонус";
    }

    @Override
    public void activateViewState() {
        // The bonus form mode is set before the base activation runs, so base code that reads the
        // mode during activation sees BONUS.
        super.setForm(ModeForm.Entity.BONUS);
        super.activateViewState();
        if (this.getResult() != null) {
            BonusCampaign.DisAppliedType type = this.getResult().getDisAppliedType();
            if (type != null) {
                // Enum constants are compared by identity. Selecting the matching item changes the
                // radio value, which fires the listener above and writes the same type back into
                // the result.
                for (Object list : allowContainer.getItemIds()) {
                    if (allowContainer.getItem(list).getItemProperty("type").getValue() == type) {
                        allowCampaign.select(list);
                        break;
                    }
                }
            } else {
                // A campaign with no stored policy shows ALLOW_CAMPAIGN; when that changes the
                // selection, the listener also stores ALLOW_CAMPAIGN in the result.
                for (Object list : allowContainer.getItemIds()) {
                    if (allowContainer.getItem(list).getItemProperty("type").getValue() == BonusCampaign.DisAppliedType.ALLOW_CAMPAIGN) {
                        allowCampaign.select(list);
                    }
                }
            }
            // Rebuilds the summary labels from the freshly activated result.
            initDataControlsBonusLimit();
        }
    }

    /**
     * Builds a new modal window on every call, but moves the view's shared condition and weight
     * controls into it. Adding a Vaadin component to a new layout detaches it from its previous
     * parent, so the same fields can serve every opening of the dialog.
     */
    private void showBonusLiveLimit() {
        log.debug("show bonus limit view");
        final Window subWindow = new Window("Срок действия бонусов");
        subWindow.addStyleName("BonusLiveLimitDialog");
        final VerticalLayout content = new VerticalLayout();
        content.setSpacing(true);
        content.setMargin(true);
        content.setWidth(450, Sizeable.Unit.PIXELS);
        subWindow.setContent(content);
        subWindow.setResizable(false);
        subWindow.setClosable(true);
        subWindow.setModal(true);
        content.addStyleName("blue-background-color");

        final Panel bonusStart = new Panel();
        bonusStart.setCaption("Начало действия");
        final VerticalLayout startLayout = new VerticalLayout();
        startLayout.addStyleName("startLayout");
        startLayout.setSpacing(true);
        startLayout.setMargin(true);
        bonusStart.setContent(startLayout);
        content.addComponent(bonusStart);

        // One row per begin condition: its radio item component, a caption label, and the
        // condition's editor when the container item has one.
        Iterator<FlexibleOptionGroupItemComponent> iter = beginConditionOptions.getItemComponentIterator();
        while (iter.hasNext()) {
            HorizontalLayout layout = new HorizontalLayout();
            layout.setSpacing(true);
            layout.addStyleName("radioBtnsMiddleAlignment");
            startLayout.addComponent(layout);

            FlexibleOptionGroupItemComponent comp = iter.next();
            layout.addComponent(comp);
            layout.addComponent(new Label(comp.getCaption()));
            if (beginConditionOptions.getItem(comp.getItemId()).getItemProperty("component").getValue() != null) {
                layout.addComponent((com.vaadin.ui.Component) beginConditionOptions
                        .getItem(comp.getItemId())
                        .getItemProperty("component").getValue());
            }
        }

        final Panel bonusEnd = new Panel();
        bonusEnd.setCaption("Окончание действия");
        final VerticalLayout endLayout = new VerticalLayout();
        endLayout.addStyleName("endLayout");
        endLayout.setSpacing(true);
        endLayout.setMargin(true);
        bonusEnd.setContent(endLayout);
        content.addComponent(bonusEnd);

        Iterator<FlexibleOptionGroupItemComponent> iter1 = endConditionOptions.getItemComponentIterator();
        while (iter1.hasNext()) {
            HorizontalLayout layout = new HorizontalLayout();
            layout.setSpacing(true);
            layout.addStyleName("radioBtnsMiddleAlignment");
            endLayout.addComponent(layout);

            FlexibleOptionGroupItemComponent comp = iter1.next();
            layout.addComponent(comp);
            layout.addComponent(new Label(comp.getCaption()));
            if (endConditionOptions.getItem(comp.getItemId()).getItemProperty("component").getValue() != null) {
                layout.addComponent((com.vaadin.ui.Component) endConditionOptions
                        .getItem(comp.getItemId())
                        .getItemProperty("component").getValue());
            }
        }

        final Panel limitPriority = new Panel();
        limitPriority.setCaption("Очередь списания");
        final HorizontalLayout limitLayout = new HorizontalLayout();
        limitLayout.addStyleName("limitLayout");
        limitLayout.addStyleName("radioBtnsMiddleAlignment");
        limitLayout.setSpacing(true);
        limitLayout.setMargin(true);
        limitPriority.setContent(limitLayout);
        content.addComponent(limitPriority);
        // The weight check box and combo are the view's fields, so their state carries over
        // between dialog openings.
        limitLayout.addComponent(this.bonusWeightNotSet);
        limitLayout.addComponent(this.bonusWeight);


        final HorizontalLayout btnLayout = new HorizontalLayout();
        btnLayout.addStyleName("btnLayout");
        btnLayout.setSpacing(true);
        final Button cancel = new Button("Отмена");
        btnLayout.addComponent(cancel);
        cancel.addStyleName("btn-highlight-white");
        cancel.addStyleName("cancelBtn");
        cancel.setWidth("100px");
        cancel.setHeight("36px");
        final Button save = new Button("Применить");
        btnLayout.addComponent(save);
        save.addStyleName("btn-highlight-black");
        save.addStyleName("okBtn");
        save.setWidth("100px");
        save.setHeight("36px");
        content.addComponent(btnLayout);
        content.setComponentAlignment(btnLayout, Alignment.MIDDLE_RIGHT);

        //set value
        if (this.getResult() != null) {
            // Selecting the stored condition fires the option group listener, which resets the
            // other conditions' editors before their stored values are loaded below.
            BonusCampaign.BeginCondition beginCondition = this.getResult().getBeginBonusesIntervalCondition();
            for (Object list : beginConditionContainer.getItemIds()) {
                if (beginConditionContainer.getItem(list).getItemProperty("type").getValue() == beginCondition) {
                    this.beginConditionOptions.select(list);
                    break;
                }
            }
            // Every editor is filled from the result, whichever condition is selected, so each
            // editor starts from its own stored value.
            Integer beginAfterCountLocal = this.getResult().getBeginBonusesIntervalValue();
            this.beginAfterCount.setValue(beginAfterCountLocal.toString());
            BonusCampaign.IntervalMetric beginAfterCountMetricLocal = this.getResult().getBeginBonusesIntervalMetric();
            for (Object list : intervalMetricContainer.getItemIds()) {
                if (intervalMetricContainer.getItem(list).getItemProperty("type").getValue() == beginAfterCountMetricLocal) {
                    this.beginAfterCountMetric.select(list);
                    break;
                }
            }
            Date beginDateLocal = this.getResult().getBeginRangeDate();
            this.beginDate.setValue(beginDateLocal);
            BonusCampaign.IntervalMetric beginCurrentMetricLocal = this.getResult().getBeginDateWithBeginCurrentMetric();
            for (Object list : intervalMetricContainer.getItemIds()) {
                if (intervalMetricContainer.getItem(list).getItemProperty("type").getValue() == beginCurrentMetricLocal) {
                    this.beginCurrentMetric.select(list);
                    break;
                }
            }
            BonusCampaign.IntervalMetric beginNextMetricLocal = this.getResult().getBeginDateWithBeginNextMetric();
            for (Object list : intervalMetricContainer.getItemIds()) {
                if (intervalMetricContainer.getItem(list).getItemProperty("type").getValue() == beginNextMetricLocal) {
                    this.beginNextMetric.select(list);
                    break;
                }
            }
            BonusCampaign.EndCondition endCondition = this.getResult().getEndBonusesIntervalCondition();
            for (Object list : endConditionContainer.getItemIds()) {
                if (endConditionContainer.getItem(list).getItemProperty("type").getValue() == endCondition) {
                    this.endConditionOptions.select(list);
                    break;
                }
            }
            Integer endAfterCountLocal = this.getResult().getEndBonusesIntervalValue();
            this.endAfterCount.setValue(endAfterCountLocal.toString());
            BonusCampaign.IntervalMetric endAfterCountMetricLocal = this.getResult().getEndBonusesIntervalMetric();
            for (Object list : intervalMetricContainer.getItemIds()) {
                if (intervalMetricContainer.getItem(list).getItemProperty("type").getValue() == endAfterCountMetricLocal) {
                    this.endAfterCountMetric.select(list);
                    break;
                }
            }
            Date endDateLocal = this.getResult().getEndRangeDate();
            this.endDate.setValue(endDateLocal);
            // Setting the check box fires its listener: checked disables the combo and moves it to
            // item id 1, and the loop below then selects the stored weight in the combo whether it
            // is enabled or not.
            Boolean bonusWeightNotSetLocal = this.getResult().isWeightNotSet();
            this.bonusWeightNotSet.setValue(bonusWeightNotSetLocal);
            BonusCampaign.BonusWight bonusWeightLocal = this.getResult().getWeight();
            for (Object list : bonusWeightContainer.getItemIds()) {
                if (bonusWeightContainer.getItem(list).getItemProperty("type").getValue() == bonusWeightLocal) {
                    this.bonusWeight.select(list);
                    break;
                }
            }
        }

        // These explicit calls are needed because select() fires no event when the value is
        // already selected. They refresh the enabled state, and they also reset the editors of
        // unselected conditions to the defaults, so those defaults are what Apply writes for them.
        enableDisableElements(beginConditionContainer, (Integer) beginConditionOptions.getValue());
        enableDisableElements(endConditionContainer, (Integer) endConditionOptions.getValue());

        // Apply writes every editor's value into the campaign, not only the selected condition's,
        // then redraws the summary and closes the window.
        save.addClickListener(new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                if (BonusCampaignView.this.getResult() != null) {
                    // Field-level checks come first: the two counts through their IntValidator and
                    // the two dates through their parse state. Any failure shows a warning and
                    // keeps the window open.
                    if (!BonusCampaignView.this.beginAfterCount.isValid() || !BonusCampaignView.this.endAfterCount.isValid() ||
                            !BonusCampaignView.this.beginDate.isValid() || !BonusCampaignView.this.endDate.isValid()) {
                        Notification.show("Есть некорректно заполненные поля", Notification.Type.WARNING_MESSAGE);
                        return;
                    }
                    try {
                        // Cross-field rule from liveLimitChecker: for example, begin NOT_SET with
                        // end DATE is rejected with the exception's message, and nothing is
                        // written.
                        liveLimitChecker(
                                (BonusCampaign.BeginCondition) BonusCampaignView.this.beginConditionOptions.getItem(BonusCampaignView.this.beginConditionOptions.getValue()).getItemProperty("type").getValue(),
                                (BonusCampaign.EndCondition) BonusCampaignView.this.endConditionOptions.getItem(BonusCampaignView.this.endConditionOptions.getValue()).getItemProperty("type").getValue());
                    } catch (ClientException ex){
                        Notification.show(ex.getMessage(), Notification.Type.WARNING_MESSAGE);
                        return;
                    }
                    // Each radio or combo value is an item id that is mapped back to its enum
                    // through the container's "type" property.
                    BonusCampaignView.this.getResult().setBeginBonusesIntervalCondition(
                            (BonusCampaign.BeginCondition) BonusCampaignView.this.beginConditionOptions.getItem(BonusCampaignView.this.beginConditionOptions.getValue()).getItemProperty("type").getValue());
                    // Parsing relies on the text having passed the isValid() check above; disabled
                    // count fields hold "0" after a reset.
                    BonusCampaignView.this.getResult().setBeginBonusesIntervalValue(
                            Integer.parseInt((String) BonusCampaignView.this.beginAfterCount.getValue()));
                    BonusCampaignView.this.getResult().setBeginBonusesIntervalMetric(
                            (BonusCampaign.IntervalMetric) BonusCampaignView.this.beginAfterCountMetric.getItem(BonusCampaignView.this.beginAfterCountMetric.getValue()).getItemProperty("type").getValue());
                    BonusCampaignView.this.getResult().setBeginRangeDate(
                            (Date) BonusCampaignView.this.beginDate.getValue());
                    BonusCampaignView.this.getResult().setBeginDateWithBeginCurrentMetric(
                            (BonusCampaign.IntervalMetric) BonusCampaignView.this.beginCurrentMetric.getItem(BonusCampaignView.this.beginCurrentMetric.getValue()).getItemProperty("type").getValue());
                    BonusCampaignView.this.getResult().setBeginDateWithBeginNextMetric(
                            (BonusCampaign.IntervalMetric) BonusCampaignView.this.beginNextMetric.getItem(BonusCampaignView.this.beginNextMetric.getValue()).getItemProperty("type").getValue());
                    BonusCampaignView.this.getResult().setEndBonusesIntervalCondition(
                            (BonusCampaign.EndCondition) BonusCampaignView.this.endConditionOptions.getItem(BonusCampaignView.this.endConditionOptions.getValue()).getItemProperty("type").getValue());
                    BonusCampaignView.this.getResult().setEndBonusesIntervalValue(
                            Integer.parseInt((String) BonusCampaignView.this.endAfterCount.getValue()));
                    BonusCampaignView.this.getResult().setEndBonusesIntervalMetric(
                            (BonusCampaign.IntervalMetric) BonusCampaignView.this.endAfterCountMetric.getItem(BonusCampaignView.this.endAfterCountMetric.getValue()).getItemProperty("type").getValue());
                    BonusCampaignView.this.getResult().setEndRangeDate(
                            (Date) BonusCampaignView.this.endDate.getValue());
                    BonusCampaignView.this.getResult().setWeightNotSet(
                            BonusCampaignView.this.bonusWeightNotSet.getValue());
                    BonusCampaignView.this.getResult().setWeight(
                            (BonusCampaign.BonusWight) BonusCampaignView.this.bonusWeight.getItem(BonusCampaignView.this.bonusWeight.getValue()).getItemProperty("type").getValue());
                }
                // The summary is redrawn and the window closed after the writes.
                BonusCampaignView.this.initDataControlsBonusLimit();
                subWindow.close();
            }
        });
        // Cancel only closes the window. Edits made in the controls are not written to the result,
        // and the next opening reloads the controls from the result.
        cancel.addClickListener((Button.ClickListener & Serializable) event -> subWindow.close());
        // Attaching to the current UI shows the modal window; it is removed again by close().
        UI.getCurrent().addWindow(subWindow);
    }

    // Enables the selected condition's controls, disables and resets the others
    private void enableDisableElements(IndexedContainer container, int currentIndex) {
        // Items with a null component (NOT_SET) are skipped, so selecting NOT_SET disables and
        // resets every other editor in the container.
        for (Object object : container.getItemIds()) {
            com.vaadin.ui.Component component = (com.vaadin.ui.Component) container.getItem(object).getItemProperty("component").getValue();
            if (component == null) {
                continue;
            }
            // The int is boxed for Objects.equals, so it matches the Integer item id by value; for
            // example, a selection of id 3 enables only item 3's editor.
            if (Objects.equals(currentIndex, object)) {
                component.setEnabled(true);
            } else {
                component.setEnabled(false);
                traverseComponentTree(component, traverseCallback);
            }
        }

    }

    @Override
    public ResultButtonSet getPositionNotificationButtons() {
        return this.positionNotificationButtonsResultSet;
    }

    @Override
    public IResultMessageViewStateBuilder<CampaignResultPositionNotification> getResultPositionNotificationView() {
        return resultPositionNotificationView;
    }

    @Override
    public void augmentPositionNotificationButtons() {
        resultPositionNotificationClickListener.apply(this);
    }

    //traverse callback
    public interface TraverseCallback {
        /**
         * Receives leaf components only, never layouts or other containers.
         */
        void visit(com.vaadin.ui.Component component);
    }


    /**
     * Depth-first walk: any HasComponents is descended into without being visited itself, and only
     * leaves are passed to the callback, so a row such as the begin-after HorizontalLayout yields
     * its TextField and its ComboBox.
     */
    private void traverseComponentTree(com.vaadin.ui.Component root, TraverseCallback callback) {
        if (root instanceof HasComponents) {
            HasComponents holder = (HasComponents) root;
            for (Iterator<com.vaadin.ui.Component> iterator = holder.iterator(); iterator.hasNext(); ) {
                traverseComponentTree(iterator.next(), callback);
            }
        } else {
            callback.visit(root);
        }
    }

    /**
     * Rebuilds the lifetime summary from getResult(), which it reads without a null check;
     * activateViewState checks for a result before calling it.
     */
    private void initDataControlsBonusLimit() {
        this.liveLimitLabels.removeAllComponents();
        Label bonusStart = new Label();
        bonusStart.addStyleName("small");
        Label bonusEnd = new Label();
        bonusEnd.addStyleName("small");
        // This local label hides the bonusWeight combo field inside this method.
        Label bonusWeight = new Label();
        bonusWeight.addStyleName("small");
        // Only when both conditions are NOT_SET and no weight is set does a single "no limits"
        // label replace the three labels.
        if (this.getResult().getBeginBonusesIntervalCondition() == BonusCampaign.BeginCondition.NOT_SET &&
                this.getResult().getEndBonusesIntervalCondition() == BonusCampaign.EndCondition.NOT_SET &&
                this.getResult().isWeightNotSet()) {
            this.liveLimitLabels.addComponent(new Label("\u0421рок действия бонусов - без ограничений"));
        } else {
            // The start and end labels are added first and removed again for NOT_SET. For example,
            // begin and end both NOT_SET with a weight set leaves only the weight label.
            this.liveLimitLabels.addComponent(bonusStart);
            this.liveLimitLabels.addComponent(bonusEnd);
            switch (this.getResult().getBeginBonusesIntervalCondition()) {
                case NOT_SET:
                    this.liveLimitLabels.removeComponent(bonusStart);
                    break;
                case THROUGH:
                    // For example, a value of 3 with the WEEK metric gives the prefix, then "3 ",
                    // then WEEK's getName().
                    bonusStart.setValue("Начало действия бонусов - через " +
                            this.getResult().getBeginBonusesIntervalValue() + " " +
                            this.getResult().getBeginBonusesIntervalMetric().getName());
                    break;
                case DATE:
                    bonusStart.setValue("Начало действия бонусов - " +
                            DateLocalizator.getRusDate(this.getResult().getBeginRangeDate()));
                    break;
                case BEGIN_CURRENT:
                    bonusStart.setValue("Начало действия бонусов - с начала текущ. " +
                            this.getResult().getBeginDateWithBeginCurrentMetric().getName());
                    break;
                case BEGIN_NEXT:
                    bonusStart.setValue("Начало действия бонусов - начиная со след. " +
                            this.getResult().getBeginDateWithBeginNextMetric().getName());
                    break;
                // Reached only for begin constants not listed above; an error text is shown
                // instead of a description.
                default:
                    bonusStart.setValue("Ошибка. Обратитесь к администратору.");
            }
            switch (this.getResult().getEndBonusesIntervalCondition()) {
                case NOT_SET:
                    this.liveLimitLabels.removeComponent(bonusEnd);
                    break;
                case THROUGH:
                    bonusEnd.setValue("Окончание действия бонусов - через " +
                            this.getResult().getEndBonusesIntervalValue() + " " +
                            this.getResult().getEndBonusesIntervalMetric().getName());
                    break;
                case DATE:
                    bonusEnd.setValue("Окончание действия бонусов - " +
                            DateLocalizator.getRusDate(this.getResult().getEndRangeDate()));
                    break;
                default:
                    bonusEnd.setValue("Ошибка. Обратитесь к администратору.");
            }
            // The weight label is appended last, after the start and end labels.
            if (!this.getResult().isWeightNotSet()) {
                bonusWeight.setValue("Очередь списания бонусов - " +
                        this.getResult().getWeight().getName());
                this.liveLimitLabels.addComponent(bonusWeight);
            }
        }
    }

    @Override
    protected void exit() {
        // The composite-campaign flag is cleared before the base exit logic runs.
        setCompositeCampaign(false);
        super.exit();
    }

    @Override
    public ResultButtonSet getImpactButtons() {
        return this.impactButtonsResultSet;
    }

    /**
     * The augment... methods pass this view to the matching listener bean, which works on the
     * button set exposed by the corresponding getter.
     */
    @Override
    public void augmentImpactButtons() {
        addResultImpactClickListener.apply(this);
    }

    @Override
    public ResultButtonSet getCashButtons() {
        return this.cashButtonsResultSet;
    }

    @Override
    public void augmentMessageCashButtons() {
        resultMessageCashClickListener.apply(this);
    }

    @Override
    public ResultButtonSet getClientButtons() {
        return this.clientButtonsResultSet;
    }

    @Override
    public void augmentMessageClientButtons() {
        resultMessageClientClickListener.apply(this);
    }

    /**
     * Overrides the view-level setEnabled to toggle only the large and compact button of each of
     * the six result sets; no other control on the form is touched.
     */
    @Override
    public void setEnabled(boolean enabled) {
        this.impactButtonsResultSet.getBigButton().setEnabled(enabled);
        this.impactButtonsResultSet.getButton().setEnabled(enabled);
        this.cashButtonsResultSet.getBigButton().setEnabled(enabled);
        this.cashButtonsResultSet.getButton().setEnabled(enabled);
        this.clientButtonsResultSet.getBigButton().setEnabled(enabled);
        this.clientButtonsResultSet.getButton().setEnabled(enabled);
        this.displayClientResultSet.getBigButton().setEnabled(enabled);
        this.displayClientResultSet.getButton().setEnabled(enabled);
        this.reportButtonsResultSet.getBigButton().setEnabled(enabled);
        this.reportButtonsResultSet.getButton().setEnabled(enabled);
        this.positionNotificationButtonsResultSet.getBigButton().setEnabled(enabled);
        this.positionNotificationButtonsResultSet.getButton().setEnabled(enabled);
    }

    @Override
    public ResultButtonSet getDisplayClientButtons() {
        return this.displayClientResultSet;
    }

    @Override
    public IResultMessageViewStateBuilder<CampaignResultMessageDisplayClient> getResultMessageDisplayClientView() {
        return resultMessageDisplayClientView;
    }

    @Override
    public void augmentMessageDisplayClientButtons() {
        resultMessageDisplayClientClickListener.apply(this);
    }

    @Override
    public ResultButtonSet getReportButtons() {
        return this.reportButtonsResultSet;
    }

    @Override
    public IResultMessageViewStateBuilder<CampaignResultMessageReport> getResultMessageReportView() {
        return resultMessageReportView;
    }

    @Override
    public void augmentMessageReportButtons() {
        resultMessageReportClickListener.apply(this);
    }

    /**
     * Static so the dialog's Apply handler, and any other caller, can run the same rule. An end
     * condition without a begin condition is rejected: begin NOT_SET with end THROUGH or DATE
     * throws, while begin DATE with end NOT_SET, or both NOT_SET, pass.
     */
    public static void liveLimitChecker(BonusCampaign.BeginCondition beginCondition, BonusCampaign.EndCondition endCondition) throws ClientException {
        if (beginCondition == BonusCampaign.BeginCondition.NOT_SET && endCondition != BonusCampaign.EndCondition.NOT_SET) {
            log.error("Bonus end condition != null, but start condition == null.");
            throw new ClientException("Нельзя задать окончание действия без начала");
        }
    }
}
