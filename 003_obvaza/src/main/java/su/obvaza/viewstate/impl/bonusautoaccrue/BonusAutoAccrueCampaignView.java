/*
 * Session-scoped Vaadin editor for a bonus auto-accrual campaign, built on the shared CampaignView
 * base, which supplies the edited campaign through getResult(). claraReadyPhase creates the item
 * containers and input widgets once per view. Those widgets are reused by every modal dialog that
 * showBonusLiveLimit opens to set when accrued bonuses start and end and their write-off priority.
 * The dialog loads its fields from the campaign, and saveCampaign validates them and writes them
 * back. initDataControlsBonusLimit then turns the same campaign fields into summary labels on the
 * form. claraReadyPhase must run before activateViewState or the dialog, because the containers
 * and widgets they use are null until then.
 */
package su.obvaza.viewstate.impl.bonusautoaccrue;

import com.vaadin.server.Sizeable;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.util.IndexedContainer;
import com.vaadin.v7.ui.CheckBox;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.DateField;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.Label;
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

import su.obvaza.loyalty.api.IBonusAutoAccrueCampaignMongoBaseApi;
import su.obvaza.loyalty.api.ICampaignChangeOperationsApi;
import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.ICampaignLockApi;
import su.obvaza.loyalty.api.ICampaignMongoBaseApi;
import su.obvaza.loyalty.api.ILoyaltyGenerateIdApi;
import su.obvaza.loyalty.api.exceptions.ClientException;
import su.obvaza.loyalty.api.models.BonusAutoAccrueCampaign;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.utils.DateLocalizator;
import su.obvaza.viewstate.IBonusAutoAccrueCampaignEditViewStateBuilder;
import su.obvaza.viewstate.IConditionViewStateBuilder;
import su.obvaza.viewstate.impl.CampaignView;
import su.obvaza.viewstate.impl.LoyaltyTableService;
import su.obvaza.viewstate.impl.ModeForm;
import su.obvaza.viewstate.impl.ResultImpactViewStateBuilder;
import su.obvaza.viewstate.impl.SlidePanelService;
import su.obvaza.viewstate.impl.TimeLimitWindow;
import su.obvaza.viewstate.impl.campaignview.AddResultImpactClickListener;
import su.obvaza.viewstate.impl.campaignview.CashServerChecker;
import su.obvaza.viewstate.impl.validator.IntValidator;
import su.obvaza.viewstate.ui.result.spec.ResultButtonSet;
import su.obvaza.viewstate.ui.result.spec.ResultButtonSetBinder;

@Component
@Scope(value = "session", proxyMode = ScopedProxyMode.NO)
@ClaraWired(templates = "bonus-auto-accrue-campaign-form.xml")
public class BonusAutoAccrueCampaignView
        extends CampaignView<BonusAutoAccrueCampaign>
        implements IBonusAutoAccrueCampaignEditViewStateBuilder {

    /**
     * Static so the static bonusLiveLimitChecker can log through it too.
     */
    private static final Logger log = LoggerFactory.getLogger(BonusAutoAccrueCampaignView.class);

    @UiField("CampaignTagsDynamic")
    private GridLayout tagInsertBlock;

    @UiField("BonusAutoAccrueLiveTimeLimit")
    private VerticalLayout bonusLiveTimeLimit;

    /**
     * Target of the summary labels; initDataControlsBonusLimit empties it and refills it on every
     * call.
     */
    @UiField("LiveLimitLabels")
    private VerticalLayout liveLimitLabels;

    /**
     * Each click opens a freshly built dialog through showBonusLiveLimit.
     */
    @UiField("addHeaderLiveLimitBtn")
    private Button addHeaderLiveLimitBtn;

    /**
     * Returned, through a raw cast, by getCampaignApi.
     */
    @Autowired
    private IBonusAutoAccrueCampaignMongoBaseApi bonusAutoAccrueCampaignMongoApi;

    /**
     * Injected as a lazy proxy, so the real bean is resolved on first use rather than when this
     * view is created.
     */
    @Autowired
    @Lazy
    private BonusAutoAccrueConditionView bonusAutoAccrueConditionForm;

    @Autowired
    @Lazy
    private BonusAutoAccrueResultImpactView resultImpactView;

    @Autowired
    @Lazy
    private ResultButtonSetBinder resultButtonSetBinder;

    @Autowired
    private AddResultImpactClickListener resultImpactClickListener;

    /**
     * Null until claraReadyPhase binds it; switchCampaignResultButtonReachable, setEnabled and
     * getImpactButtons all dereference it.
     */
    private ResultButtonSet impactButtonsResultSet;

    /**
     * Discount-campaign mode chooser; its selection is written straight into the campaign by a
     * listener added in claraReadyPhase.
     */
    @UiField("allowCampaign")
    private OptionGroup allowCampaign;
    /**
     * Three items pairing a caption with a DisAppliedType; activateViewState finds the item to
     * select by comparing that type.
     */
    private IndexedContainer allowContainer;

    /**
     * Replaced each time the dialog opens; the Apply and Cancel handlers close whichever window
     * was opened last.
     */
    private Window subWindow;

    /**
     * Begin options with properties name, type (the enum constant) and component (the editor shown
     * beside the radio, or null for NOT_SET).
     */
    private IndexedContainer beginConditionContainer;
    /**
     * Editors belonging to the begin options; they are created once and moved into each new
     * dialog.
     */
    private TextField beginAfterCount;
    private ComboBox beginAfterCountMetric;
    private DateField beginDate;
    private ComboBox beginCurrentMetric;
    private ComboBox beginNextMetric;

    /**
     * End options, which cover only NOT_SET, THROUGH and DATE.
     */
    private IndexedContainer endConditionContainer;
    private TextField endAfterCount;
    private ComboBox endAfterCountMetric;
    private DateField endDate;

    /**
     * Radio groups whose items are rendered one by one in the dialog, so each radio can sit next
     * to its own editor.
     */
    private FlexibleOptionGroup beginConditionOptions;
    private FlexibleOptionGroup endConditionOptions;

    /**
     * When checked, the weight combo is disabled and set to item id 1.
     */
    private CheckBox bonusAutoAccrueWeightNotSet;
    private ComboBox bonusAutoAccrueWeight;

    /**
     * Shared data source of all four metric combos, so they all choose among the same item ids.
     */
    private IndexedContainer intervalMetricContainer;
    private IndexedContainer bonusAutoAccrueWeightContainer;

    /**
     * Passes every collaborator to the base class; no widgets are created here, only later in
     * claraReadyPhase.
     */
    public BonusAutoAccrueCampaignView(
            SlidePanelService slidePanelService,
            ICampaignDataApi restCampaignDataApi,
            ICampaignLockApi campaignLockApi,
            TimeLimitWindow timeLimitWindow,
            ICampaignChangeOperationsApi campaignChangeOperationsApi,
            CashServerChecker cashServerChecker,
            ILoyaltyGenerateIdApi generateIdApi,
            LoyaltyTableService loyaltyTableService) {
        super(slidePanelService,
              restCampaignDataApi,
              campaignLockApi,
              timeLimitWindow,
              campaignChangeOperationsApi,
              cashServerChecker,
              generateIdApi,
              loyaltyTableService
        );
    }

    /**
     * Dereferences impactButtonsResultSet, so this works only after claraReadyPhase has bound the
     * button set.
     */
    @Override
    protected void switchCampaignResultButtonReachable(boolean resultsEmpty) {

        // The button is visible only when results are not empty.
        impactButtonsResultSet.getButton().setVisible(!resultsEmpty);
    }

    @Override
    public ICampaignMongoBaseApi<BonusAutoAccrueCampaign> getCampaignApi() {
        // The raw cast adapts the bonus-specific API to the generic type the base class expects.
        return (ICampaignMongoBaseApi) this.bonusAutoAccrueCampaignMongoApi;
    }

    @Override
    public SlidePanelService.Location getViewLocation() {
        // Key under which the slide panel service places this view.
        return SlidePanelService.Location.BONUS_AUTO_ACCRUE_CAMPAIGN;
    }

    @Override
    public IConditionViewStateBuilder getConditionView() {
        // Returns the lazily injected condition form.
        return this.bonusAutoAccrueConditionForm;
    }

    @Override
    public ResultImpactViewStateBuilder getResultImpactView() {
        return this.resultImpactView;
    }

    /**
     * Visitor applied by traverseComponentTree to each leaf component, never to containers.
     */
    private interface TraverseCallback {

        void visit(com.vaadin.ui.Component component);
    }

    /**
     * Resets the inputs of an option that is not selected: dates become now, combos select item id
     * 1, text fields become "0". A disabled count therefore still parses as an integer on save.
     */
    private TraverseCallback traverseCallback = component -> {
        if (component instanceof DateField) {
            ((DateField) component).setValue(new Date());
        }
        if (component instanceof ComboBox) {
            ((ComboBox) component).setValue(1);
        }
        if (component instanceof TextField) {
            ((TextField) component).setValue("0");
        }
    };

    /**
     * Builds the dialog model: four fixed-option containers, the begin, end and weight editors,
     * and the listeners that link them. Everything here is created once and reused by every later
     * dialog.
     */
    @Override
    public void claraReadyPhase() {
        // Bound before the base phase runs, so the button set is already non-null during
        // super.claraReadyPhase().
        this.impactButtonsResultSet = resultButtonSetBinder.bind(this, "addImpactBig", "addImpactBtn");
        super.claraReadyPhase();

        beginConditionOptions = new FlexibleOptionGroup();
        endConditionOptions = new FlexibleOptionGroup();

        // Allows no empty choice and no typing, so only the three weight items can be picked.
        bonusAutoAccrueWeight = new ComboBox();
        bonusAutoAccrueWeight.addStyleName("small");
        bonusAutoAccrueWeight.setNullSelectionAllowed(false);
        bonusAutoAccrueWeight.setTextInputAllowed(false);

        bonusAutoAccrueWeightNotSet = new CheckBox("Не установлена");

        // The component property carries the editor layout that the dialog places beside each
        // option's radio button.
        beginConditionContainer = new IndexedContainer();
        beginConditionContainer.addContainerProperty("name", String.class, "");
        beginConditionContainer.addContainerProperty("type", BonusAutoAccrueCampaign.BeginCondition.class, "");
        beginConditionContainer.addContainerProperty("component", com.vaadin.ui.Component.class, "");

        endConditionContainer = new IndexedContainer();
        endConditionContainer.addContainerProperty("name", String.class, "");
        endConditionContainer.addContainerProperty("type", BonusAutoAccrueCampaign.EndCondition.class, "");
        endConditionContainer.addContainerProperty("component", com.vaadin.ui.Component.class, "");

        bonusAutoAccrueWeightContainer = new IndexedContainer();
        bonusAutoAccrueWeightContainer.addContainerProperty("name", String.class, "");
        bonusAutoAccrueWeightContainer.addContainerProperty("type", BonusAutoAccrueCampaign.BonusWight.class, "");

        intervalMetricContainer = new IndexedContainer();
        intervalMetricContainer.addContainerProperty("name", String.class, "");
        intervalMetricContainer.addContainerProperty("type", BonusAutoAccrueCampaign.IntervalMetric.class, "");

        // Weight items are added in the order FIRST, SECOND, THIRD, with captions from getName();
        // the generated ids become the combo's values.
        Object itemId = bonusAutoAccrueWeightContainer.addItem();
        bonusAutoAccrueWeightContainer.getItem(itemId)
                .getItemProperty("name").setValue(BonusAutoAccrueCampaign.BonusWight.FIRST.getName());
        bonusAutoAccrueWeightContainer.getItem(itemId)
                .getItemProperty("type").setValue(BonusAutoAccrueCampaign.BonusWight.FIRST);

        itemId = bonusAutoAccrueWeightContainer.addItem();
        bonusAutoAccrueWeightContainer.getItem(itemId)
                .getItemProperty("name").setValue(BonusAutoAccrueCampaign.BonusWight.SECOND.getName());
        bonusAutoAccrueWeightContainer.getItem(itemId)
                .getItemProperty("type").setValue(BonusAutoAccrueCampaign.BonusWight.SECOND);

        itemId = bonusAutoAccrueWeightContainer.addItem();
        bonusAutoAccrueWeightContainer.getItem(itemId)
                .getItemProperty("name").setValue(BonusAutoAccrueCampaign.BonusWight.THIRD.getName());
        bonusAutoAccrueWeightContainer.getItem(itemId)
                .getItemProperty("type").setValue(BonusAutoAccrueCampaign.BonusWight.THIRD);

        // DAY, WEEK and MONTH are added in that order; every metric combo reads this container.
        itemId = intervalMetricContainer.addItem();
        intervalMetricContainer.getItem(itemId)
                .getItemProperty("name").setValue(BonusAutoAccrueCampaign.IntervalMetric.DAY.getName());
        intervalMetricContainer.getItem(itemId)
                .getItemProperty("type").setValue(BonusAutoAccrueCampaign.IntervalMetric.DAY);

        itemId = intervalMetricContainer.addItem();
        intervalMetricContainer.getItem(itemId)
                .getItemProperty("name").setValue(BonusAutoAccrueCampaign.IntervalMetric.WEEK.getName());
        intervalMetricContainer.getItem(itemId)
                .getItemProperty("type").setValue(BonusAutoAccrueCampaign.IntervalMetric.WEEK);

        itemId = intervalMetricContainer.addItem();
        intervalMetricContainer.getItem(itemId)
                .getItemProperty("name").setValue(BonusAutoAccrueCampaign.IntervalMetric.MONTH.getName());
        intervalMetricContainer.getItem(itemId)
                .getItemProperty("type").setValue(BonusAutoAccrueCampaign.IntervalMetric.MONTH);

        // NOT_SET gets a null component, so enableDisableElements skips it and the dialog shows
        // only its radio and caption.
        itemId = beginConditionContainer.addItem();
        beginConditionContainer.getItem(itemId)
                .getItemProperty("name").setValue(BonusAutoAccrueCampaign.BeginCondition.NOT_SET.getName());
        beginConditionContainer.getItem(itemId)
                .getItemProperty("type").setValue(BonusAutoAccrueCampaign.BeginCondition.NOT_SET);
        beginConditionContainer.getItem(itemId)
                .getItemProperty("component").setValue(null);

        // THROUGH edits a count plus a metric, such as 3 plus the WEEK item.
        itemId = beginConditionContainer.addItem();
        beginConditionContainer.getItem(itemId)
                .getItemProperty("name").setValue(BonusAutoAccrueCampaign.BeginCondition.THROUGH.getName());
        beginConditionContainer.getItem(itemId)
                .getItemProperty("type").setValue(BonusAutoAccrueCampaign.BeginCondition.THROUGH);

        HorizontalLayout beginAfterHL = new HorizontalLayout();
        beginAfterHL.setSpacing(true);

        // Immediate mode sends edits to the server at once; saveCampaign checks isValid() before
        // it calls parseInt on the text.
        beginAfterCount = new TextField();
        beginAfterCount.setImmediate(true);
        beginAfterCount.addValidator(new IntValidator());
        beginAfterCount.addStyleName("tiny");
        beginAfterCount.setWidth("40px");

        beginAfterCountMetric = new ComboBox();
        beginAfterCountMetric.setWidth("100px");
        beginAfterCountMetric.setNullSelectionAllowed(false);
        beginAfterCountMetric.setTextInputAllowed(false);
        beginAfterCountMetric.addStyleName("tiny");
        beginAfterCountMetric.setContainerDataSource(intervalMetricContainer);
        beginAfterCountMetric.setItemCaptionPropertyId("name");

        beginAfterHL.addComponent(beginAfterCount);
        beginAfterHL.addComponent(beginAfterCountMetric);
        // itemId still holds the THROUGH item, because it is not reassigned until the DATE item is
        // added.
        beginConditionContainer.getItem(itemId)
                .getItemProperty("component").setValue(beginAfterHL);

        // DATE option, edited with a single date field.
        itemId = beginConditionContainer.addItem();
        beginConditionContainer.getItem(itemId)
                .getItemProperty("name").setValue(BonusAutoAccrueCampaign.BeginCondition.DATE.getName());
        beginConditionContainer.getItem(itemId)
                .getItemProperty("type").setValue(BonusAutoAccrueCampaign.BeginCondition.DATE);

        HorizontalLayout beginDateHL = new HorizontalLayout();
        beginDateHL.setSpacing(true);
        beginDate = new DateField();
        beginDate.setWidth("100px");
        beginDate.addStyleName("tiny");
        beginDate.setImmediate(true);
        // The pattern has a two-digit year; text that cannot be parsed shows the given message.
        beginDate.setParseErrorMessage("Неверный формат даты. Формат даты: ДД.ММ.ГГ");
        beginDate.setDateFormat("dd.MM.yy");
        beginDateHL.addComponent(beginDate);
        beginConditionContainer.getItem(itemId)
                .getItemProperty("component").setValue(beginDateHL);

        // BEGIN_CURRENT takes only a metric, shown as starting from the beginning of the current
        // period.
        itemId = beginConditionContainer.addItem();
        beginConditionContainer.getItem(itemId)
                .getItemProperty("name").setValue(BonusAutoAccrueCampaign.BeginCondition.BEGIN_CURRENT.getName());
        beginConditionContainer.getItem(itemId)
                .getItemProperty("type").setValue(BonusAutoAccrueCampaign.BeginCondition.BEGIN_CURRENT);

        HorizontalLayout beginCurrentHL = new HorizontalLayout();
        beginCurrentHL.setSpacing(true);
        beginCurrentMetric = new ComboBox();
        beginCurrentMetric.setWidth("100px");
        beginCurrentMetric.setNullSelectionAllowed(false);
        beginCurrentMetric.setTextInputAllowed(false);
        beginCurrentMetric.addStyleName("tiny");
        beginCurrentMetric.setContainerDataSource(intervalMetricContainer);
        beginCurrentMetric.setItemCaptionPropertyId("name");
        beginCurrentHL.addComponent(beginCurrentMetric);
        beginConditionContainer.getItem(itemId)
                .getItemProperty("component").setValue(beginCurrentHL);

        // BEGIN_NEXT takes only a metric, shown as starting from the next period.
        itemId = beginConditionContainer.addItem();
        beginConditionContainer.getItem(itemId)
                .getItemProperty("name").setValue(BonusAutoAccrueCampaign.BeginCondition.BEGIN_NEXT.getName());
        beginConditionContainer.getItem(itemId)
                .getItemProperty("type").setValue(BonusAutoAccrueCampaign.BeginCondition.BEGIN_NEXT);

        HorizontalLayout beginNextHL = new HorizontalLayout();
        beginNextHL.setSpacing(true);
        beginNextMetric = new ComboBox();
        beginNextMetric.setWidth("100px");
        beginNextMetric.setNullSelectionAllowed(false);
        beginNextMetric.setTextInputAllowed(false);
        beginNextMetric.addStyleName("tiny");
        beginNextMetric.setContainerDataSource(intervalMetricContainer);
        beginNextMetric.setItemCaptionPropertyId("name");
        beginNextHL.addComponent(beginNextMetric);
        beginConditionContainer.getItem(itemId)
                .getItemProperty("component").setValue(beginNextHL);

        // End options mirror the begin setup, without BEGIN_CURRENT and BEGIN_NEXT.
        itemId = endConditionContainer.addItem();
        endConditionContainer.getItem(itemId)
                .getItemProperty("name").setValue(BonusAutoAccrueCampaign.EndCondition.NOT_SET.getName());
        endConditionContainer.getItem(itemId)
                .getItemProperty("type").setValue(BonusAutoAccrueCampaign.EndCondition.NOT_SET);
        endConditionContainer.getItem(itemId)
                .getItemProperty("component").setValue(null);

        itemId = endConditionContainer.addItem();
        endConditionContainer.getItem(itemId)
                .getItemProperty("name").setValue(BonusAutoAccrueCampaign.EndCondition.THROUGH.getName());
        endConditionContainer.getItem(itemId)
                .getItemProperty("type").setValue(BonusAutoAccrueCampaign.EndCondition.THROUGH);

        // THROUGH editor for the end: a count and a metric, built the same way as the begin one.
        HorizontalLayout endAfterHL = new HorizontalLayout();
        endAfterHL.setSpacing(true);

        endAfterCount = new TextField();
        endAfterCount.setImmediate(true);
        endAfterCount.addValidator(new IntValidator());
        endAfterCount.addStyleName("tiny");
        endAfterCount.setWidth("40px");

        endAfterCountMetric = new ComboBox();
        endAfterCountMetric.setWidth("100px");
        endAfterCountMetric.setNullSelectionAllowed(false);
        endAfterCountMetric.setTextInputAllowed(false);
        endAfterCountMetric.addStyleName("tiny");
        endAfterCountMetric.setContainerDataSource(intervalMetricContainer);
        endAfterCountMetric.setItemCaptionPropertyId("name");

        endAfterHL.addComponent(endAfterCount);
        endAfterHL.addComponent(endAfterCountMetric);
        endConditionContainer.getItem(itemId)
                .getItemProperty("component").setValue(endAfterHL);

        // DATE editor for the end, using the same date pattern.
        itemId = endConditionContainer.addItem();
        endConditionContainer.getItem(itemId)
                .getItemProperty("name").setValue(BonusAutoAccrueCampaign.EndCondition.DATE.getName());
        endConditionContainer.getItem(itemId)
                .getItemProperty("type").setValue(BonusAutoAccrueCampaign.EndCondition.DATE);

        HorizontalLayout endDateHL = new HorizontalLayout();
        endDateHL.setSpacing(true);
        endDate = new DateField();
        endDate.setWidth("100px");
        endDate.addStyleName("tiny");
        endDate.setImmediate(true);
        endDate.setParseErrorMessage("Неверный формат даты. Формат даты: ДД.ММ.ГГ");
        endDate.setDateFormat("dd.MM.yy");
        endDateHL.addComponent(endDate);
        endConditionContainer.getItem(itemId)
                .getItemProperty("component").setValue(endDateHL);

        // The selected value is an item id; the listener casts it to Integer, enables that row's
        // editor and disables and resets the others.
        beginConditionOptions.setContainerDataSource(beginConditionContainer);
        beginConditionOptions.setItemCaptionPropertyId("name");
        beginConditionOptions.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
            enableDisableElements(beginConditionContainer, (Integer) event.getProperty().getValue());
        });

        endConditionOptions.setContainerDataSource(endConditionContainer);
        endConditionOptions.setItemCaptionPropertyId("name");
        // Same enable-and-reset handling for the end rows.
        endConditionOptions.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
            enableDisableElements(endConditionContainer, (Integer) event.getProperty().getValue());
        });

        bonusAutoAccrueWeight.setContainerDataSource(bonusAutoAccrueWeightContainer);
        bonusAutoAccrueWeight.setItemCaptionPropertyId("name");

        // Checking disables the weight combo and selects item id 1. Unchecking only re-enables it
        // and leaves the current value in place.
        bonusAutoAccrueWeightNotSet.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
            boolean checked = ((Boolean) event.getProperty().getValue());
            bonusAutoAccrueWeight.setEnabled(!checked);
            if (checked) {
                bonusAutoAccrueWeight.setValue(1);
            }
        });

        // Caption and type per discount mode, in the order ALL_CAMPAIGN, ALLOW_CAMPAIGN,
        // NO_CAMPAIGN.
        allowContainer = new IndexedContainer();
        allowContainer.addContainerProperty("name", String.class, "");
        allowContainer.addContainerProperty("type", BonusAutoAccrueCampaign.DisAppliedType.class, "");

        itemId = allowContainer.addItem();
        allowContainer.getItem(itemId).getItemProperty("name").setValue("Начислять баллы на любые скидочные акции!");
        allowContainer.getItem(itemId).getItemProperty("type").setValue(BonusAutoAccrueCampaign.DisAppliedType.ALL_CAMPAIGN);

        itemId = allowContainer.addItem();
        allowContainer.getItem(itemId).getItemProperty("name").setValue("Начислять баллы только на разрешенные скидочные акции");
        allowContainer.getItem(itemId).getItemProperty("type").setValue(BonusAutoAccrueCampaign.DisAppliedType.ALLOW_CAMPAIGN);

        itemId = allowContainer.addItem();
        allowContainer.getItem(itemId).getItemProperty("name").setValue("Не начислять баллы на скидочные акции");
        allowContainer.getItem(itemId).getItemProperty("type").setValue(BonusAutoAccrueCampaign.DisAppliedType.NO_CAMPAIGN);

        allowCampaign.setContainerDataSource(allowContainer);
        allowCampaign.setItemCaptionPropertyId("name");

        // Writes the chosen mode into the campaign at once, unlike the dialog settings, which are
        // written only on Apply. The select() calls in activateViewState trigger this whenever the
        // selection actually changes.
        allowCampaign.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
            BonusAutoAccrueCampaign.DisAppliedType applied = (BonusAutoAccrueCampaign.DisAppliedType)
                    allowContainer.getItem(event.getProperty().getValue()).getItemProperty("type").getValue();
            getResult().setDisAppliedType(applied);
        });

        // A new dialog window is built on every click.
        addHeaderLiveLimitBtn.addClickListener((Button.ClickListener & Serializable) event -> {
            showBonusLiveLimit();
        });
    }

    @Override
    public String getImpactName() {
        // Name under which the base class refers to this impact type.
        return "автоначисление бонусов";
    }

    /**
     * Puts the shared form into bonus auto-accrue mode before the base activation runs, then syncs
     * the discount mode and the summary with the loaded campaign.
     */
    @Override
    public void activateViewState() {
        super.setForm(ModeForm.Entity.BONUS_AUTO_ACCRUE);
        super.activateViewState();

        // Everything below needs a campaign; with none loaded, the discount mode and summary are
        // left untouched.
        if (getResult() != null) {
            BonusAutoAccrueCampaign.DisAppliedType type = getResult().getDisAppliedType();
            if (type != null) {
                // Enum constants are compared by identity; the loop stops at the first item whose
                // type matches.
                for (Object itemId : allowContainer.getItemIds()) {
                    if (allowContainer.getItem(itemId).getItemProperty("type").getValue() == type) {
                        allowCampaign.select(itemId);
                        break;
                    }
                }
            } else {
                // A campaign with no stored type shows ALLOW_CAMPAIGN; only one item carries that
                // type, so the loop selects once.
                for (Object itemId : allowContainer.getItemIds()) {
                    if (allowContainer.getItem(itemId).getItemProperty("type").getValue() == BonusAutoAccrueCampaign.DisAppliedType.ALLOW_CAMPAIGN) {
                        allowCampaign.select(itemId);
                    }
                }
            }

            // Rebuilds the summary labels from the freshly loaded campaign.
            initDataControlsBonusLimit();

            this.result.setActualWithAll(true);
        }
    }

    /**
     * Opens a new modal window but reuses the option groups and editors from claraReadyPhase.
     * Adding a component to a new layout detaches it from its old parent, so each open moves them
     * into the latest window.
     */
    private void showBonusLiveLimit() {
        subWindow = new Window("Срок действия автоначислений бонусов");
        subWindow.addStyleName("BonusLiveLimitDialog");

        com.vaadin.v7.ui.VerticalLayout content = new com.vaadin.v7.ui.VerticalLayout();
        content.setSpacing(true);
        content.setMargin(true);
        content.setWidth(450, Sizeable.Unit.PIXELS);

        subWindow.setContent(content);
        subWindow.setResizable(false);
        subWindow.setClosable(true);
        subWindow.setModal(true);

        content.addStyleName("blue-background-color");

        // Start
        Panel bonusStart = new Panel();
        bonusStart.setCaption("Начало действия");

        com.vaadin.v7.ui.VerticalLayout startLayout = new com.vaadin.v7.ui.VerticalLayout();
        startLayout.addStyleName("startLayout");
        startLayout.setSpacing(true);
        startLayout.setMargin(true);
        bonusStart.setContent(startLayout);

        content.addComponent(bonusStart);

        // One row per option in container order: the radio, a caption label, then the editor
        // layout if the option has one.
        Iterator<FlexibleOptionGroupItemComponent> beginIter = beginConditionOptions.getItemComponentIterator();
        while (beginIter.hasNext()) {
            HorizontalLayout layout = new HorizontalLayout();
            layout.setSpacing(true);
            layout.addStyleName("radioBtnsMiddleAlignment");
            startLayout.addComponent(layout);
            FlexibleOptionGroupItemComponent comp = beginIter.next();
            layout.addComponent(comp);
            layout.addComponent(new Label(comp.getCaption()));
            // Rows whose component is null, the NOT_SET options, get no editor.
            if (beginConditionOptions.getItem(comp.getItemId()).getItemProperty("component").getValue() != null) {
                layout.addComponent((com.vaadin.ui.Component) beginConditionOptions.getItem(comp.getItemId())
                        .getItemProperty("component").getValue());
            }
        }

        // End
        Panel bonusEnd = new Panel();
        bonusEnd.setCaption("Окончание действия");

        com.vaadin.v7.ui.VerticalLayout endLayout = new com.vaadin.v7.ui.VerticalLayout();
        endLayout.addStyleName("endLayout");
        endLayout.setSpacing(true);
        endLayout.setMargin(true);
        bonusEnd.setContent(endLayout);

        content.addComponent(bonusEnd);

        // End rows are built the same way as the begin rows.
        Iterator<FlexibleOptionGroupItemComponent> endIter = endConditionOptions.getItemComponentIterator();
        while (endIter.hasNext()) {
            HorizontalLayout layout = new HorizontalLayout();
            layout.setSpacing(true);
            layout.addStyleName("radioBtnsMiddleAlignment");
            endLayout.addComponent(layout);
            FlexibleOptionGroupItemComponent comp = endIter.next();
            layout.addComponent(comp);
            layout.addComponent(new Label(comp.getCaption()));
            if (endConditionOptions.getItem(comp.getItemId()).getItemProperty("component").getValue() != null) {
                layout.addComponent((com.vaadin.ui.Component) endConditionOptions.getItem(comp.getItemId())
                        .getItemProperty("component").getValue());
            }
        }

        // Write-off priority
        Panel limitPriority = new Panel();
        limitPriority.setCaption("Очередь списания");

        HorizontalLayout limitLayout = new HorizontalLayout();
        limitLayout.addStyleName("limitLayout");
        limitLayout.addStyleName("radioBtnsMiddleAlignment");
        limitLayout.setSpacing(true);
        limitLayout.setMargin(true);
        limitPriority.setContent(limitLayout);

        content.addComponent(limitPriority);

        // The same checkbox and combo instances as in earlier dialogs, moved into this window.
        limitLayout.addComponent(bonusAutoAccrueWeightNotSet);
        limitLayout.addComponent(bonusAutoAccrueWeight);

        HorizontalLayout btnLayout = new HorizontalLayout();
        btnLayout.addStyleName("btnLayout");
        btnLayout.setSpacing(true);
        Button cancel = new Button("Отмена");
        btnLayout.addComponent(cancel);
        cancel.addStyleName("btn-highlight-white");
        cancel.addStyleName("cancelBtn");
        cancel.setWidth("100px");
        cancel.setHeight("36px");
        Button save = new Button("Применить");
        btnLayout.addComponent(save);
        save.addStyleName("btn-highlight-black");
        save.addStyleName("okBtn");
        save.addStyleName("primary");
        save.setWidth("100px");
        save.setHeight("36px");
        content.addComponent(btnLayout);
        content.setComponentAlignment(btnLayout, Alignment.MIDDLE_RIGHT);

        // Initializing fields when opening dialog
        if (getResult() != null) {
            BonusAutoAccrueCampaign.BeginCondition beginCondition = getResult().getBeginBonusesIntervalCondition();
            for (Object itemId : beginConditionContainer.getItemIds()) {
                if (beginConditionContainer.getItem(itemId).getItemProperty("type").getValue() == beginCondition) {
                    beginConditionOptions.select(itemId);
                    break;
                }
            }

            // The count is shown as decimal text, so 7 becomes "7".
            Integer beginAfterCountLocal = getResult().getBeginBonusesIntervalValue();
            beginAfterCount.setValue(beginAfterCountLocal.toString());

            BonusAutoAccrueCampaign.IntervalMetric beginAfterCountMetricLocal = getResult().getBeginBonusesIntervalMetric();
            // Metric item ids are looked up by enum identity; each of the four metric combos gets
            // its own lookup.
            for (Object itemId : intervalMetricContainer.getItemIds()) {
                if (intervalMetricContainer.getItem(itemId).getItemProperty("type").getValue() == beginAfterCountMetricLocal) {
                    beginAfterCountMetric.select(itemId);
                    break;
                }
            }

            Date beginDateLocal = getResult().getBeginRangeDate();
            beginDate.setValue(beginDateLocal);

            BonusAutoAccrueCampaign.IntervalMetric beginCurrentMetricLocal = getResult().getBeginDateWithBeginCurrentMetric();
            for (Object itemId : intervalMetricContainer.getItemIds()) {
                if (intervalMetricContainer.getItem(itemId).getItemProperty("type").getValue() == beginCurrentMetricLocal) {
                    beginCurrentMetric.select(itemId);
                    break;
                }
            }

            BonusAutoAccrueCampaign.IntervalMetric beginNextMetricLocal = getResult().getBeginDateWithBeginNextMetric();
            for (Object itemId : intervalMetricContainer.getItemIds()) {
                if (intervalMetricContainer.getItem(itemId).getItemProperty("type").getValue() == beginNextMetricLocal) {
                    beginNextMetric.select(itemId);
                    break;
                }
            }

            BonusAutoAccrueCampaign.EndCondition endCondition = getResult().getEndBonusesIntervalCondition();
            for (Object itemId : endConditionContainer.getItemIds()) {
                if (endConditionContainer.getItem(itemId).getItemProperty("type").getValue() == endCondition) {
                    endConditionOptions.select(itemId);
                    break;
                }
            }

            Integer endAfterCountLocal = getResult().getEndBonusesIntervalValue();
            endAfterCount.setValue(endAfterCountLocal.toString());

            BonusAutoAccrueCampaign.IntervalMetric endAfterCountMetricLocal = getResult().getEndBonusesIntervalMetric();
            for (Object itemId : intervalMetricContainer.getItemIds()) {
                if (intervalMetricContainer.getItem(itemId).getItemProperty("type").getValue() == endAfterCountMetricLocal) {
                    endAfterCountMetric.select(itemId);
                    break;
                }
            }

            Date endDateLocal = getResult().getEndRangeDate();
            endDate.setValue(endDateLocal);

            // Setting the checkbox fires its listener; when true it disables the combo and selects
            // item 1, and the saved weight is then selected below while the combo stays disabled.
            Boolean bonusWeightNotSetLocal = getResult().isWeightNotSet();
            bonusAutoAccrueWeightNotSet.setValue(bonusWeightNotSetLocal);

            BonusAutoAccrueCampaign.BonusWight bonusWeightLocal = getResult().getWeight();
            for (Object itemId : bonusAutoAccrueWeightContainer.getItemIds()) {
                if (bonusAutoAccrueWeightContainer.getItem(itemId).getItemProperty("type").getValue() == bonusWeightLocal) {
                    bonusAutoAccrueWeight.select(itemId);
                    break;
                }
            }
        }

        // Re-applies enable and reset after loading, so only the selected option's editor keeps
        // loaded values. With DATE chosen for begin, for example, the THROUGH count goes back to
        // "0".
        enableDisableElements(beginConditionContainer, (Integer) beginConditionOptions.getValue());
        enableDisableElements(endConditionContainer, (Integer) endConditionOptions.getValue());

        // These listeners go on buttons created for this window only, so they never pile up across
        // dialogs.
        save.addClickListener((Button.ClickListener & Serializable) event -> saveCampaign());
        cancel.addClickListener((Button.ClickListener & Serializable) event -> subWindow.close());

        // Shown in the UI of the current request, which is the one whose click opened the dialog.
        UI.getCurrent().addWindow(subWindow);
    }

    /**
     * On Apply: validates the fields, checks the begin/end pairing, copies every widget value into
     * the campaign, refreshes the summary and closes the dialog. Either failure returns early and
     * leaves the dialog open.
     */
    private void saveCampaign() {
        log.debug("Save BonusAutoAccrueCampaign");
        if (getResult() != null) {
            // Any invalid field, such as a count that fails IntValidator or a date that cannot be
            // parsed, stops the save with a warning.
            if (!beginAfterCount.isValid() || !endAfterCount.isValid() ||
                    !beginDate.isValid() || !endDate.isValid()) {
                Notification.show("Есть некорректно заполненные поля", Notification.Type.WARNING_MESSAGE);
                return;
            }

            // An end condition is allowed only together with a begin condition.
            try {
                // Selected item ids are mapped back to enum constants through each item's type
                // property.
                bonusLiveLimitChecker(
                        (BonusAutoAccrueCampaign.BeginCondition) beginConditionOptions.getItem(beginConditionOptions.getValue()).getItemProperty("type").getValue(),
                        (BonusAutoAccrueCampaign.EndCondition) endConditionOptions.getItem(endConditionOptions.getValue()).getItemProperty("type").getValue()
                );
            } catch (ClientException ex) {
                Notification.show(ex.getMessage(), Notification.Type.WARNING_MESSAGE);
                return;
            }

            // Every field is written whatever option is chosen; editors of unselected options hold
            // the reset values. With begin DATE, for example, beginBonusesIntervalValue is stored
            // as 0.
            BonusAutoAccrueCampaign bonusAutoAccrueCampaign = this.getResult();
            bonusAutoAccrueCampaign.setBeginBonusesIntervalCondition((BonusAutoAccrueCampaign.BeginCondition) beginConditionOptions.getItem(beginConditionOptions.getValue()).getItemProperty("type").getValue());
            bonusAutoAccrueCampaign.setBeginBonusesIntervalValue(Integer.parseInt((String) beginAfterCount.getValue()));
            bonusAutoAccrueCampaign.setBeginBonusesIntervalMetric((BonusAutoAccrueCampaign.IntervalMetric) beginAfterCountMetric.getItem(beginAfterCountMetric.getValue()).getItemProperty("type").getValue());
            bonusAutoAccrueCampaign.setBeginRangeDate((Date) beginDate.getValue());
            bonusAutoAccrueCampaign.setBeginDateWithBeginCurrentMetric((BonusAutoAccrueCampaign.IntervalMetric) beginCurrentMetric.getItem(beginCurrentMetric.getValue()).getItemProperty("type").getValue());
            bonusAutoAccrueCampaign.setBeginDateWithBeginNextMetric((BonusAutoAccrueCampaign.IntervalMetric) beginNextMetric.getItem(beginNextMetric.getValue()).getItemProperty("type").getValue());
            bonusAutoAccrueCampaign.setEndBonusesIntervalCondition((BonusAutoAccrueCampaign.EndCondition) endConditionOptions.getItem(endConditionOptions.getValue()).getItemProperty("type").getValue());
            bonusAutoAccrueCampaign.setEndBonusesIntervalValue(Integer.parseInt((String) endAfterCount.getValue()));
            bonusAutoAccrueCampaign.setEndBonusesIntervalMetric((BonusAutoAccrueCampaign.IntervalMetric) endAfterCountMetric.getItem(endAfterCountMetric.getValue()).getItemProperty("type").getValue());
            bonusAutoAccrueCampaign.setEndRangeDate((Date) endDate.getValue());
            bonusAutoAccrueCampaign.setWeightNotSet((Boolean) bonusAutoAccrueWeightNotSet.getValue());
            // The weight is stored even when weightNotSet is true; in that case it is whatever the
            // disabled combo holds.
            bonusAutoAccrueCampaign.setWeight((BonusAutoAccrueCampaign.BonusWight) bonusAutoAccrueWeight.getItem(bonusAutoAccrueWeight.getValue()).getItemProperty("type").getValue());
        }

        // Refreshes the form summary so it shows the values just written.
        initDataControlsBonusLimit();

        // Closing dialog
        subWindow.close();
    }

    /**
     * Rejects only a set end without a begin: begin NOT_SET with end DATE throws, while begin DATE
     * with end NOT_SET passes. Being static, it can be called without a view instance.
     */
    public static void bonusLiveLimitChecker(
            BonusAutoAccrueCampaign.BeginCondition beginCondition,
            BonusAutoAccrueCampaign.EndCondition endCondition
    ) throws ClientException {
        if (beginCondition == BonusAutoAccrueCampaign.BeginCondition.NOT_SET &&
                endCondition != BonusAutoAccrueCampaign.EndCondition.NOT_SET) {
            log.error("Bonus end condition != null, but start condition == null.");
            throw new ClientException("Нельзя задать окончание действия бонусов без начала");
        }
    }

    /**
     * Enables the editor of the item whose id equals currentIndex; all other editors are disabled
     * and reset. Objects.equals boxes the int, so it matches Integer item ids, and selecting id 2
     * enables only row 2's editor.
     */
    private void enableDisableElements(IndexedContainer container, int currentIndex) {
        for (Object object : container.getItemIds()) {
            com.vaadin.ui.Component component = (com.vaadin.ui.Component) container.getItem(object).getItemProperty("component").getValue();
            if (component == null) {
                continue;
            }
            if (Objects.equals(currentIndex, object)) {
                component.setEnabled(true);
            } else {
                component.setEnabled(false);
                // A disabled editor is also reset, so stale input from an option that is not
                // selected never stays on screen.
                traverseComponentTree(component, traverseCallback);
            }
        }
    }

    /**
     * Depth-first walk where containers are only descended into and each leaf gets the callback.
     * For the THROUGH layout, the text field and the metric combo are the leaves reset.
     */
    private void traverseComponentTree(com.vaadin.ui.Component root, TraverseCallback callback) {
        if (root instanceof HasComponents) {
            HasComponents holder = (HasComponents) root;
            Iterator<com.vaadin.ui.Component> iterator = holder.iterator();
            while (iterator.hasNext()) {
                traverseComponentTree(iterator.next(), callback);
            }
        } else {
            callback.visit(root);
        }
    }

    /**
     * Rebuilds the form summary from the campaign fields, not from the dialog widgets, so it shows
     * only values already saved.
     */
    private void initDataControlsBonusLimit() {

        liveLimitLabels.removeAllComponents();
        Label bonusStart = new Label();
        bonusStart.addStyleName("small");
        Label bonusEnd = new Label();
        bonusEnd.addStyleName("small");
        Label bonusWeight = new Label();
        bonusWeight.addStyleName("small");

        // When begin, end and weight are all unset, a single no-limits line replaces the detailed
        // labels.
        if (
                getResult().getBeginBonusesIntervalCondition() == BonusAutoAccrueCampaign.BeginCondition.NOT_SET &&
                        getResult().getEndBonusesIntervalCondition() == BonusAutoAccrueCampaign.EndCondition.NOT_SET &&
                        getResult().isWeightNotSet()
                ) {
            liveLimitLabels.addComponent(new Label("Срок действия автоначислений бонусов - без ограничений"));
            return;
        } else {
            // Both labels are added first; the switches below remove either one whose condition is
            // NOT_SET.
            liveLimitLabels.addComponent(bonusStart);
            liveLimitLabels.addComponent(bonusEnd);
        }

        switch (getResult().getBeginBonusesIntervalCondition()) {
            case NOT_SET:
                liveLimitLabels.removeComponent(bonusStart);
                break;
            case THROUGH:
                // THROUGH shows the count and the metric name, such as 3 and the WEEK item's
                // caption.
                bonusStart.setValue("Начало действия автоначислений бонусов - " + "через " + getResult().getBeginBonusesIntervalValue() + " " + getResult().getBeginBonusesIntervalMetric().getName());
                break;
            case DATE:
                bonusStart.setValue("Начало действия автоначислений бонусов - " + DateLocalizator.getRusDate(getResult().getBeginRangeDate()));
                break;
            case BEGIN_CURRENT:
                bonusStart.setValue("Начало действия автоначислений бонусов - " + "с начала текущ. " + getResult().getBeginDateWithBeginCurrentMetric().getName());
                break;
            case BEGIN_NEXT:
                bonusStart.setValue("Начало действия автоначислений бонусов - " + "начиная со след. " + getResult().getBeginDateWithBeginNextMetric().getName());
                break;
            // Any begin value not listed above shows an error text.
            default:
                bonusStart.setValue("Ошибка. Обратитесь к администратору.");
                break;
        }
        // End supports only NOT_SET, THROUGH and DATE; anything else falls into the error text.
        switch (getResult().getEndBonusesIntervalCondition()) {
            case NOT_SET:
                liveLimitLabels.removeComponent(bonusEnd);
                break;
            case THROUGH:
                bonusEnd.setValue("Окончание действия автоначислений бонусов - " + "через " + getResult().getEndBonusesIntervalValue() + " " + getResult().getEndBonusesIntervalMetric().getName());
                break;
            case DATE:
                bonusEnd.setValue("Окончание действия автоначислений бонусов - " + DateLocalizator.getRusDate(getResult().getEndRangeDate()));
                break;
            default:
                bonusEnd.setValue("Ошибка. Обратитесь к администратору.");
                break;
        }
        // The weight line comes after the start and end lines, and only when a weight is set.
        if (!getResult().isWeightNotSet()) {
            bonusWeight.setValue("Очередь списания автоначислений бонусов - " + getResult().getWeight().getName());
            liveLimitLabels.addComponent(bonusWeight);
        }
    }

    @Override
    public ResultButtonSet getImpactButtons() {
        // Null until claraReadyPhase binds the set.
        return this.impactButtonsResultSet;
    }

    @Override
    public void augmentImpactButtons() {
        // Passes this view to the injected AddResultImpactClickListener.
        this.resultImpactClickListener.apply(this);
    }


    /**
     * Toggles only the two impact buttons; super.setEnabled is not called, so the rest of the view
     * keeps its enabled state.
     */
    @Override
    public void setEnabled(boolean enabled) {
        this.impactButtonsResultSet.getBigButton().setEnabled(enabled);
        this.impactButtonsResultSet.getButton().setEnabled(enabled);
    }

    @Override
    protected void exit() {
        // Clears the composite flag before the base exit runs.
        setCompositeCampaign(false);
        super.exit();
    }
}
