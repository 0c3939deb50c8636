/*
 * A Spring session-scoped Vaadin form for editing a coupon campaign: its priority, a qualifier
 * checkbox, the add buttons for coupon and cash results, and the coupon validity period chosen in
 * a modal dialog. claraReadyPhase builds all controls once, after the template fields are
 * injected, and activateViewState loads the campaign returned by getResult() into them each time
 * the view is shown. The validity dialog reuses the option groups and input fields built in
 * claraReadyPhase. Its Apply button validates the input and runs liveLimitChecker before writing
 * the fields back into that same campaign object. initDataControlsCouponLimit then rebuilds the
 * read-only summary labels from the campaign.
 */
package su.obvaza.viewstate.impl.coupon;

import com.vaadin.data.Binder;
import com.vaadin.data.HasValue;
import com.vaadin.data.ValueProvider;
import com.vaadin.server.Setter;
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
import com.vaadin.ui.themes.ValoTheme;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.util.IndexedContainer;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.DateField;
import com.vaadin.v7.ui.TextField;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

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

import su.obvaza.loyalty.api.ICampaignChangeOperationsApi;
import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.ICampaignLockApi;
import su.obvaza.loyalty.api.ICampaignMongoBaseApi;
import su.obvaza.loyalty.api.ICouponCampaignMongoBaseApi;
import su.obvaza.loyalty.api.ILoyaltyGenerateIdApi;
import su.obvaza.loyalty.api.IPropertiesApi;
import su.obvaza.loyalty.api.exceptions.ClientException;
import su.obvaza.loyalty.api.models.BonusCampaign;
import su.obvaza.loyalty.api.models.CampaignResultMessageCash;
import su.obvaza.loyalty.api.models.CouponCampaign;
import su.obvaza.loyalty.api.models.Qualifiers;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.utils.CampaignPriority;
import su.obvaza.loyalty.utils.DateLocalizator;
import su.obvaza.viewstate.IConditionViewStateBuilder;
import su.obvaza.viewstate.ICouponCampaignEditViewStateBuilder;
import su.obvaza.viewstate.IResultMessageViewStateBuilder;
import su.obvaza.viewstate.impl.CampaignView;
import su.obvaza.viewstate.impl.CouponResultImpactView;
import su.obvaza.viewstate.impl.LoyaltyTableService;
import su.obvaza.viewstate.impl.ModeForm;
import su.obvaza.viewstate.impl.ResultMessageCashViewStateBuilder;
import su.obvaza.viewstate.impl.SlidePanelService;
import su.obvaza.viewstate.impl.TimeLimitWindow;
import su.obvaza.viewstate.impl.campaignview.AddResultMessageCashClickListener;
import su.obvaza.viewstate.impl.campaignview.AddResultMessageClientClickListener;
import su.obvaza.viewstate.impl.campaignview.AddResultMessageCouponClickListener;
import su.obvaza.viewstate.impl.campaignview.CashServerChecker;
import su.obvaza.viewstate.impl.validator.IntValidator;
import su.obvaza.viewstate.ui.result.spec.ResultButtonSet;
import su.obvaza.viewstate.ui.result.spec.ResultButtonSetBinder;

/**
 * Session scope gives each HTTP session its own instance, so every control field below holds one
 * user's form state. The template named in ClaraWired supplies the fields marked UiField.
 */
@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
@ClaraWired(templates = "coupon-campaign-form.xml")
public class CouponCampaignView extends CampaignView<CouponCampaign> implements ICouponCampaignEditViewStateBuilder {

    private static final Logger log = LoggerFactory.getLogger(CouponCampaignView.class);

    /**
     * Read on every initDataControlsCouponLimit call to fetch the coupon.oldFormat property, which
     * decides whether the validity section is shown.
     */
    @Autowired private IPropertiesApi propertiesApi;
    @Autowired
    @Lazy private ICouponCampaignMongoBaseApi couponCampaignMongoApi;
    @Autowired
    @Lazy private CouponConditionView couponConditionView;
    @Autowired
    @Lazy private CouponCampaignTableView tableViewStateBuilder;
    @Autowired
    @Lazy private ResultMessageCashViewStateBuilder resultMessageCashView;
    @Autowired
    @Lazy private CouponResultImpactView couponResultImpactView;

    @Autowired
    @Lazy private SlidePanelService slidePanelService;
    @Autowired
    @Lazy private ResultButtonSetBinder resultButtonSetBinder;

    @Autowired private AddResultMessageCouponClickListener addResultMessageCouponClickListener;
    @Autowired private AddResultMessageCashClickListener resultMessageCashClickListener;
    @Autowired private AddResultMessageClientClickListener resultMessageClientClickListener;

    /**
     * Bound through qualifiersBinder rather than the campaign-wide binding. Checked means the
     * campaign's qualifier set is exactly {BACK}.
     */
    @UiField
    private CheckBox qualifiers;

    /**
     * Created in claraReadyPhase and re-pointed at the current campaign in activateViewState. In
     * setBean mode, toggling the checkbox writes the campaign at once.
     */
    private Binder<CouponCampaign> qualifiersBinder;

    /**
     * Holds the integers from CampaignPriority.MIX_PRIORITY to MAX_PRIORITY inclusive. Its change
     * listener copies every value, null included, straight into the campaign.
     */
    @UiField
    private com.vaadin.ui.ComboBox<Integer> priority;

    /**
     * Section holding the validity summary and its edit button. It is hidden when the
     * coupon.oldFormat property parses as true.
     */
    @UiField("CouponLiveTimeLimit")
    private VerticalLayout couponLiveTimeLimit;

    /**
     * Emptied and refilled by initDataControlsCouponLimit with one label or up to two labels
     * describing the stored begin and end conditions.
     */
    @UiField("LiveLimitLabels")
    private VerticalLayout liveLimitLabels;

    /**
     * Opens the validity dialog built by showCouponLiveLimit.
     */
    @UiField("addHeaderLiveLimitBtn")
    private Button addHeaderLiveLimitBtn;

    /**
     * Controls for the validity dialog, all created once in claraReadyPhase. Each condition
     * container row stores a display name, the matching enum constant, and the layout of extra
     * inputs for that choice. The NOT_SET rows store null instead of a layout. The option groups
     * use these containers as their data sources. intervalMetricContainer, holding DAY, WEEK and
     * MONTH, feeds all five metric combo boxes.
     */
    private IndexedContainer beginConditionContainer;
    private HorizontalLayout beginAfterHL;
    private TextField beginAfterCount;
    private ComboBox beginAfterCountMetric;
    private HorizontalLayout beginDateHL;
    private DateField beginDate;
    private HorizontalLayout beginCurrentHL;
    private ComboBox beginCurrentMetric;
    private HorizontalLayout beginNextHL;
    private ComboBox beginNextMetric;
    private IndexedContainer endConditionContainer;
    private HorizontalLayout endAfterHL;
    private TextField endAfterCount;
    private ComboBox endAfterCountMetric;
    private HorizontalLayout endDateHL;
    private DateField endDate;
    private FlexibleOptionGroup beginConditionOptions;
    private FlexibleOptionGroup endConditionOptions;
    private IndexedContainer intervalMetricContainer;

    /**
     * Pairs of big and small add buttons, resolved from the template by id in claraReadyPhase. The
     * methods below dereference them, so they must be bound before any of those methods is called.
     */
    private ResultButtonSet cashButtonsResultSet;
    private ResultButtonSet couponButtonsResultSet;

    /**
     * Passes every collaborator unchanged to CampaignView. Lazily injected fields and template
     * fields are not yet set at this point.
     */
    public CouponCampaignView(SlidePanelService slidePanelService,
                              ICampaignDataApi restCampaignDataApi,
                              ICampaignLockApi campaignLockApi,
                              TimeLimitWindow timeLimitWindow,
                              ICampaignChangeOperationsApi campaignChangeOperationsApi,
                              CashServerChecker cashServerChecker,
                              ILoyaltyGenerateIdApi generateIdApi,
                              LoyaltyTableService loyaltyTableService) {
        super(slidePanelService, restCampaignDataApi, campaignLockApi, timeLimitWindow, campaignChangeOperationsApi, cashServerChecker, generateIdApi, loyaltyTableService);
    }

    /**
     * Shows the two small add buttons only when resultsEmpty is false. The big buttons of both
     * sets are left as they are.
     */
    @Override
    protected void switchCampaignResultButtonReachable(boolean resultsEmpty) {
        cashButtonsResultSet.getButton().setVisible(!resultsEmpty);
        couponButtonsResultSet.getButton().setVisible(!resultsEmpty);
    }

    /**
     * Exposes the coupon-specific Mongo API to the generic campaign base class through a raw cast.
     */
    @Override
    public ICampaignMongoBaseApi<CouponCampaign> getCampaignApi() {
        return (ICampaignMongoBaseApi) couponCampaignMongoApi;
    }

    /**
     * Identifies the slide panel this view occupies in SlidePanelService.
     */
    @Override
    public SlidePanelService.Location getViewLocation() {
        return SlidePanelService.Location.COUPON_CAMPAIGN;
    }

    @Override
    public IConditionViewStateBuilder getConditionView() {
        return this.couponConditionView;
    }

    @Override
    public IResultMessageViewStateBuilder<CampaignResultMessageCash> getResultMessageCashView() {
        return this.resultMessageCashView;
    }

    @Override
    public CouponResultImpactView getResultImpactCouponView() {
        return couponResultImpactView;
    }

    /**
     * The button sets are resolved before super.claraReadyPhase() runs.
     * switchCampaignResultButtonReachable and setEnabled dereference them and would throw
     * NullPointerException if called before this point.
     */
    @Override
    public void claraReadyPhase() {
        couponButtonsResultSet = resultButtonSetBinder.bind(this, "addCouponBig", "addCouponBtn");
        cashButtonsResultSet = resultButtonSetBinder.bind(this, "addCashMesBig", "addCashMesBtn");

        super.claraReadyPhase();

        // The result-impact subview renders into the panel that SlidePanelService keeps for the
        // COUPON_RESULT_IMPACT location.
        Panel pan = slidePanelService.getTargetPanel(SlidePanelService.Location.COUPON_RESULT_IMPACT);
        couponResultImpactView.setTargetComponent(pan);

        beginConditionOptions = new FlexibleOptionGroup();
        endConditionOptions = new FlexibleOptionGroup();

        // The third column holds the extra input layout for a choice. enableDisableElements and
        // showCouponLiveLimit look it up by the property id "component", so the ids must stay in
        // step with those methods.
        beginConditionContainer = new IndexedContainer();
        beginConditionContainer.addContainerProperty("name", String.class, "");
        beginConditionContainer.addContainerProperty("type", BonusCampaign.BeginCondition.class, "");
        beginConditionContainer.addContainerProperty("component", com.vaadin.ui.Component.class, "");

        endConditionContainer = new IndexedContainer();
        endConditionContainer.addContainerProperty("name", String.class, "");
        endConditionContainer.addContainerProperty("type", BonusCampaign.EndCondition.class, "");
        endConditionContainer.addContainerProperty("component", com.vaadin.ui.Component.class, "");

        // This container has no component column because metrics need no extra inputs. Sharing one
        // container among five combo boxes gives all of them the same item ids.
        intervalMetricContainer = new IndexedContainer();
        intervalMetricContainer.addContainerProperty("name", String.class, "");
        intervalMetricContainer.addContainerProperty("type", BonusCampaign.IntervalMetric.class, "");

        // The intersection cast makes the lambda Serializable, so it can be stored with the
        // session-scoped component tree. The listener writes into whatever campaign getResult()
        // returns when the event fires.
        priority.addValueChangeListener((HasValue.ValueChangeListener<Integer> & Serializable)event -> {
            getResult().setPriority(event.getValue());
        });
        // Example: if MIX_PRIORITY were 1 and MAX_PRIORITY 20, the combo box would offer 1, 2, …,
        // 20. rangeClosed includes both ends.
        priority.setItems(IntStream.rangeClosed(CampaignPriority.MIX_PRIORITY.getValue(), CampaignPriority.MAX_PRIORITY.getValue()).boxed().collect(Collectors.toList()));

        // Items are added in the order DAY, WEEK, MONTH. addItem() generates the item ids, and the
        // save handler maps a combo selection back to its enum through the "type" property.
        Object itemId = intervalMetricContainer.addItem();
        intervalMetricContainer.getItem(itemId).getItemProperty("name").setValue(BonusCampaign.IntervalMetric.DAY.getName());
        intervalMetricContainer.getItem(itemId).getItemProperty("type").setValue(BonusCampaign.IntervalMetric.DAY);
        itemId = intervalMetricContainer.addItem();
        intervalMetricContainer.getItem(itemId).getItemProperty("name").setValue(BonusCampaign.IntervalMetric.WEEK.getName());
        intervalMetricContainer.getItem(itemId).getItemProperty("type").setValue(BonusCampaign.IntervalMetric.WEEK);
        itemId = intervalMetricContainer.addItem();
        intervalMetricContainer.getItem(itemId).getItemProperty("name").setValue(BonusCampaign.IntervalMetric.MONTH.getName());
        intervalMetricContainer.getItem(itemId).getItemProperty("type").setValue(BonusCampaign.IntervalMetric.MONTH);

        //Вариации начала действия купона
        itemId = beginConditionContainer.addItem();
        // Begin options, in order: NOT_SET with no inputs, THROUGH with a count and a metric, DATE
        // with a date, and BEGIN_CURRENT and BEGIN_NEXT with a metric each.
        beginConditionContainer.getItem(itemId).getItemProperty("name").setValue(BonusCampaign.BeginCondition.NOT_SET.getName());
        beginConditionContainer.getItem(itemId).getItemProperty("type").setValue(BonusCampaign.BeginCondition.NOT_SET);
        // A null component tells enableDisableElements to skip the row and tells the dialog to
        // show only the radio button and label.
        beginConditionContainer.getItem(itemId).getItemProperty("component").setValue(null);

        itemId = beginConditionContainer.addItem();
        beginConditionContainer.getItem(itemId).getItemProperty("name").setValue(BonusCampaign.BeginCondition.THROUGH.getName());
        beginConditionContainer.getItem(itemId).getItemProperty("type").setValue(BonusCampaign.BeginCondition.THROUGH);

        // THROUGH row: a narrow integer field followed by a metric combo box, laid out in one
        // horizontal row.
        beginAfterHL = new HorizontalLayout();
        beginAfterHL.setSpacing(true);
        beginAfterCount = new TextField();
        beginAfterCount.setImmediate(true);
        // The save handler checks isValid() on this field before calling Integer.parseInt on its
        // text.
        beginAfterCount.addValidator(new IntValidator());
        beginAfterCount.addStyleName(ValoTheme.TEXTFIELD_TINY);
        beginAfterCount.setWidth("40px");
        beginAfterCountMetric = new ComboBox();
        beginAfterCountMetric.setWidth("100px");
        // Null selection and typed input are both disabled, so the user can only choose one of the
        // three metric items.
        beginAfterCountMetric.setNullSelectionAllowed(false);
        beginAfterCountMetric.setTextInputAllowed(false);
        beginAfterCountMetric.addStyleName(ValoTheme.COMBOBOX_TINY);
        beginAfterCountMetric.setContainerDataSource(intervalMetricContainer);
        beginAfterCountMetric.setItemCaptionPropertyId("name");
        beginAfterHL.addComponent(beginAfterCount);
        beginAfterHL.addComponent(beginAfterCountMetric);
        beginConditionContainer.getItem(itemId).getItemProperty("component").setValue(beginAfterHL);

        itemId = beginConditionContainer.addItem();
        beginConditionContainer.getItem(itemId).getItemProperty("name").setValue(BonusCampaign.BeginCondition.DATE.getName());
        beginConditionContainer.getItem(itemId).getItemProperty("type").setValue(BonusCampaign.BeginCondition.DATE);
        // DATE row. Text the dd.MM.yy pattern cannot parse makes the field invalid, and the save
        // handler then refuses to store anything.
        beginDateHL = new HorizontalLayout();
        beginDateHL.setSpacing(true);
        beginDate = new DateField();
        beginDate.setWidth("100px");
        beginDate.addStyleName(ValoTheme.DATEFIELD_TINY);
        beginDate.setImmediate(true);
        beginDate.setParseErrorMessage("Неверный формат даты. Формат даты: ДД.ММ.ГГ");
        beginDate.setDateFormat("dd.MM.yy");
        beginDateHL.addComponent(beginDate);
        beginConditionContainer.getItem(itemId).getItemProperty("component").setValue(beginDateHL);

        itemId = beginConditionContainer.addItem();
        beginConditionContainer.getItem(itemId).getItemProperty("name").setValue(BonusCampaign.BeginCondition.BEGIN_CURRENT.getName());
        beginConditionContainer.getItem(itemId).getItemProperty("type").setValue(BonusCampaign.BeginCondition.BEGIN_CURRENT);
        // BEGIN_CURRENT and BEGIN_NEXT rows each hold one metric combo box, configured like the
        // THROUGH metric box.
        beginCurrentHL = new HorizontalLayout();
        beginCurrentHL.setSpacing(true);
        beginCurrentMetric = new ComboBox();
        beginCurrentMetric.setWidth("100px");
        beginCurrentMetric.setNullSelectionAllowed(false);
        beginCurrentMetric.setTextInputAllowed(false);
        beginCurrentMetric.addStyleName(ValoTheme.COMBOBOX_TINY);
        beginCurrentMetric.setContainerDataSource(intervalMetricContainer);
        beginCurrentMetric.setItemCaptionPropertyId("name");
        beginCurrentHL.addComponent(beginCurrentMetric);
        beginConditionContainer.getItem(itemId).getItemProperty("component").setValue(beginCurrentHL);

        itemId = beginConditionContainer.addItem();
        beginConditionContainer.getItem(itemId).getItemProperty("name").setValue(BonusCampaign.BeginCondition.BEGIN_NEXT.getName());
        beginConditionContainer.getItem(itemId).getItemProperty("type").setValue(BonusCampaign.BeginCondition.BEGIN_NEXT);
        beginNextHL = new HorizontalLayout();
        beginNextHL.setSpacing(true);
        beginNextMetric = new ComboBox();
        beginNextMetric.setWidth("100px");
        beginNextMetric.setNullSelectionAllowed(false);
        beginNextMetric.setTextInputAllowed(false);
        beginNextMetric.addStyleName(ValoTheme.COMBOBOX_TINY);
        beginNextMetric.setContainerDataSource(intervalMetricContainer);
        beginNextMetric.setItemCaptionPropertyId("name");
        beginNextHL.addComponent(beginNextMetric);
        beginConditionContainer.getItem(itemId).getItemProperty("component").setValue(beginNextHL);

        //Вариации конца действия купона
        itemId = endConditionContainer.addItem();
        // End options: NOT_SET, THROUGH with a count and a metric, and DATE. The end side has no
        // BEGIN_CURRENT or BEGIN_NEXT variant.
        endConditionContainer.getItem(itemId).getItemProperty("name").setValue(BonusCampaign.EndCondition.NOT_SET.getName());
        endConditionContainer.getItem(itemId).getItemProperty("type").setValue(BonusCampaign.EndCondition.NOT_SET);
        endConditionContainer.getItem(itemId).getItemProperty("component").setValue(null);

        itemId = endConditionContainer.addItem();
        endConditionContainer.getItem(itemId).getItemProperty("name").setValue(BonusCampaign.EndCondition.THROUGH.getName());
        endConditionContainer.getItem(itemId).getItemProperty("type").setValue(BonusCampaign.EndCondition.THROUGH);

        endAfterHL = new HorizontalLayout();
        endAfterHL.setSpacing(true);
        endAfterCount = new TextField();
        endAfterCount.setImmediate(true);
        endAfterCount.addValidator(new IntValidator());
        endAfterCount.addStyleName(ValoTheme.TEXTFIELD_TINY);
        endAfterCount.setWidth("40px");
        endAfterCountMetric = new ComboBox();
        endAfterCountMetric.setWidth("100px");
        endAfterCountMetric.setNullSelectionAllowed(false);
        endAfterCountMetric.setTextInputAllowed(false);
        endAfterCountMetric.addStyleName(ValoTheme.COMBOBOX_TINY);
        endAfterCountMetric.setContainerDataSource(intervalMetricContainer);
        endAfterCountMetric.setItemCaptionPropertyId("name");
        endAfterHL.addComponent(endAfterCount);
        endAfterHL.addComponent(endAfterCountMetric);
        endConditionContainer.getItem(itemId).getItemProperty("component").setValue(endAfterHL);

        itemId = endConditionContainer.addItem();
        endConditionContainer.getItem(itemId).getItemProperty("name").setValue(BonusCampaign.EndCondition.DATE.getName());
        endConditionContainer.getItem(itemId).getItemProperty("type").setValue(BonusCampaign.EndCondition.DATE);
        endDateHL = new HorizontalLayout();
        endDateHL.setSpacing(true);
        endDate = new DateField();
        endDate.setWidth("100px");
        endDate.addStyleName(ValoTheme.DATEFIELD_TINY);
        endDate.setImmediate(true);
        endDate.setParseErrorMessage("Неверный формат даты. Формат даты: ДД.ММ.ГГ");
        endDate.setDateFormat("dd.MM.yy");
        endDateHL.addComponent(endDate);
        endConditionContainer.getItem(itemId).getItemProperty("component").setValue(endDateHL);

        //Прописка начальных бетонных вариаций начала действия купона
        beginConditionOptions.setContainerDataSource(beginConditionContainer);
        // The radio captions come from the "name" column.
        beginConditionOptions.setItemCaptionPropertyId("name");
        // The option value is the container's generated item id, which is why it is cast to
        // Integer. Each selection change enables the chosen row's inputs and disables and resets
        // the inputs of every other row.
        beginConditionOptions.addValueChangeListener((Property.ValueChangeListener & Serializable)event -> enableDisableElements(beginConditionContainer, (Integer)event.getProperty().getValue()));

        //Прописка начальных бетонных вариаций конца действия купона
        endConditionOptions.setContainerDataSource(endConditionContainer);
        endConditionOptions.setItemCaptionPropertyId("name");
        // Same wiring for the end options, which are backed by their own container.
        endConditionOptions.addValueChangeListener((Property.ValueChangeListener & Serializable)event -> enableDisableElements(endConditionContainer, (Integer)event.getProperty().getValue()));

        // Each click builds a new dialog window. The option groups and fields placed in it are the
        // same instances every time.
        addHeaderLiveLimitBtn.addClickListener((Button.ClickListener & Serializable) event -> {
            showCouponLiveLimit();
        });

        // The getter turns an IllegalArgumentException from hasQualifierBack into an unchecked box
        // plus a warning log, so a malformed qualifier set still lets the form load.
        qualifiersBinder = new Binder<>();
        qualifiersBinder.forField(qualifiers)
                .bind(
                    (ValueProvider<CouponCampaign, Boolean> & Serializable)couponCampaign -> {
                        boolean hasQualifierBack = false;
                        try {
                            hasQualifierBack = couponCampaign.hasQualifierBack();
                            } catch (IllegalArgumentException e) {
                            log.warn("Qualifiers error. Current qualifiers: {}", couponCampaign.getQualifiers());
                            return false;
                        }
                        return hasQualifierBack;
                    },
                    (Setter<CouponCampaign, Boolean> & Serializable)(couponCampaign, aBoolean) -> {
                        // Unchecking stores null rather than an empty set. Checking replaces any
                        // existing qualifiers with a new set holding only BACK.
                        couponCampaign.setQualifiers(aBoolean ? new HashSet<>(Arrays.asList(Qualifiers.BACK)) : null);
                    }
                );
    }

    /**
     * The order matters. The form entity is set before the superclass activation, and the campaign
     * is read only afterwards through getResult().
     */
    @Override
    public void activateViewState() {
        super.setForm(ModeForm.Entity.COUPON_CAMPAIGN);
        super.activateViewState();
        Integer couponPriority = this.getResult().getPriority();
        // clear() followed by setValue makes the listener fire and write the value back. Example:
        // a campaign with null priority shows 10, and its priority field becomes 10. If clear()
        // changes the value from non-null to null, the listener first writes null.
        this.priority.clear();
        this.priority.setValue(couponPriority == null ? 10 : couponPriority);
        initDataControlsCouponLimit();

        // removeBean detaches the previous campaign before setBean reads the current campaign into
        // the checkbox.
        qualifiersBinder.removeBean();
        qualifiersBinder.setBean(getResult());
    }

    /**
     * selected is the generated item id of the chosen option. Objects.equals boxes it and compares
     * it with each row's id, which works because both are Integers. Example: with THROUGH
     * selected, the THROUGH layout is enabled while the DATE, BEGIN_CURRENT and BEGIN_NEXT layouts
     * are disabled and their fields reset.
     */
    private void enableDisableElements(IndexedContainer container, int selected) {
        for (Object o : container.getItemIds()) {
            com.vaadin.ui.Component c = (com.vaadin.ui.Component)container.getItem(o).getItemProperty("component").getValue();
            if(c == null) {
                continue;
            }
            if (Objects.equals(selected, o)) {
                c.setEnabled(true);
            } else {
                c.setEnabled(false);
                // Disabled rows have their leaf fields reset through traverseCallback. After a
                // selection change, only the chosen row keeps user-entered values.
                traverseComponentTree(c, traverseCallback);
            }

        }
    }

    private interface TraverseCallback {
        void visit(com.vaadin.ui.Component component);
    }

    /**
     * Depth-first walk over a component tree. Only leaves (components that are not HasComponents)
     * reach the callback, so layouts themselves are never visited.
     */
    private void traverseComponentTree(com.vaadin.ui.Component root, TraverseCallback callback) {
        if(root instanceof HasComponents) {
            HasComponents holder = (HasComponents) root;
            Iterator<com.vaadin.ui.Component> iterator = holder.iterator();

            while(iterator.hasNext()) {
                traverseComponentTree(iterator.next(), callback);
            }
        } else {
            callback.visit(root);
        }

    }

    /**
     * Reset values for fields of deselected rows: a date field gets the current date and time, a
     * combo box gets item id 1, and a text field gets "0". Because the save handler reads every
     * field, these are the values stored for conditions that are not selected.
     */
    private TraverseCallback traverseCallback = new TraverseCallback() {
        @Override
        public void visit(com.vaadin.ui.Component component) {
            if(component instanceof DateField) {
                ((DateField) component).setValue(new Date());
            }
            if(component instanceof ComboBox) {
                ((ComboBox) component).setValue(1);
            }
            if(component instanceof TextField ) {
                ((TextField) component).setValue("0");
            }
        }
    };

    /**
     * Builds a fresh modal window with begin and end panels and Cancel and Apply buttons. The
     * controls placed inside it persist between openings.
     */
    private void showCouponLiveLimit() {
        final Window subWindow = new Window("Срок действия купона");
        subWindow.addStyleName("CouponLiveLimitDialog");
        VerticalLayout content = new VerticalLayout();
        content.setSpacing(true);
        content.setMargin(true);
        content.setWidth(450, Sizeable.Unit.PIXELS);
        subWindow.setContent(content);
        subWindow.setResizable(false);
        subWindow.setClosable(true);
        subWindow.setModal(true);
        content.addStyleName("blue-background-color");

        Panel couponStart = new Panel();
        couponStart.setCaption("Начало действия");
        VerticalLayout startLayout = new VerticalLayout();
        startLayout.addStyleName("startLayout");
        startLayout.setSpacing(true);
        startLayout.setMargin(true);
        couponStart.setContent(startLayout);
        content.addComponent(couponStart);

        // For each option, one row holds the radio item component, its caption as a label, and the
        // option's input layout when it has one. Adding these to the new layout takes them out of
        // the layout used by the previous dialog.
        Iterator<FlexibleOptionGroupItemComponent> iter = beginConditionOptions.getItemComponentIterator();
        while (iter.hasNext()) {
            HorizontalLayout layout = new HorizontalLayout();
            layout.setSpacing(true);
            layout.addStyleName("radioBtnsMiddleAlignment");
            startLayout.addComponent(layout);
            FlexibleOptionGroupItemComponent comp = iter.next();
            layout.addComponent(comp);
            layout.addComponent(new Label(comp.getCaption()));
            if(beginConditionOptions.getItem(comp.getItemId()).getItemProperty("component").getValue() != null) {
                layout.addComponent((com.vaadin.ui.Component) beginConditionOptions.getItem(comp.getItemId()).getItemProperty("component").getValue());
            }
        }

        Panel couponEnd = new Panel();
        couponEnd.setCaption("Окончание действия");
        VerticalLayout endLayout = new VerticalLayout();
        endLayout.addStyleName("endLayout");
        endLayout.setSpacing(true);
        endLayout.setMargin(true);
        couponEnd.setContent(endLayout);
        content.addComponent(couponEnd);

        Iterator<FlexibleOptionGroupItemComponent> endIter = endConditionOptions.getItemComponentIterator();
        while (endIter.hasNext()) {
            HorizontalLayout layout = new HorizontalLayout();
            layout.setSpacing(true);
            layout.addStyleName("radioBtnsMiddleAlignment");
            endLayout.addComponent(layout);
            FlexibleOptionGroupItemComponent comp = endIter.next();
            layout.addComponent(comp);
            layout.addComponent(new Label(comp.getCaption()));
            if(endConditionOptions.getItem(comp.getItemId()).getItemProperty("component").getValue() != null) {
                layout.addComponent((com.vaadin.ui.Component) endConditionOptions.getItem(comp.getItemId()).getItemProperty("component").getValue());
            }
        }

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
        save.setWidth("100px");
        save.setHeight("36px");
        content.addComponent(btnLayout);
        content.setComponentAlignment(btnLayout, Alignment.MIDDLE_RIGHT);

        // Loads the campaign into the controls. Each select() fires the option listener, which
        // resets the fields of non-selected rows before the explicit field values below are
        // applied.
        if (this.getResult() != null) {
            BonusCampaign.BeginCondition beginCondition = this.getResult().getBeginCouponIntervalCondition();
            for (Object list : beginConditionContainer.getItemIds()) {
                // The enum constant is matched by identity against the "type" column. A condition
                // with no matching row leaves the current selection unchanged.
                if (beginConditionContainer.getItem(list).getItemProperty("type").getValue() == beginCondition) {
                    beginConditionOptions.select(list);
                    break;
                }
            }

            Integer beginAfterCountLocal = this.getResult().getBeginCouponIntervalValue();
            // The stored interval is shown as text, so an Integer 3 becomes "3" in the field.
            beginAfterCount.setValue(beginAfterCountLocal.toString());

            BonusCampaign.IntervalMetric beginAfterCountMetricLocal = this.getResult().getBeginCouponIntervalMetric();
            // The same identity lookup maps each stored IntervalMetric to the item id of the
            // shared metric container.
            for (Object list : intervalMetricContainer.getItemIds()) {
                if (intervalMetricContainer.getItem(list).getItemProperty("type").getValue() == beginAfterCountMetricLocal) {
                    beginAfterCountMetric.select(list);
                    break;
                }
            }

            Date beginDateLocal = this.getResult().getBeginRangeDate();
            beginDate.setValue(beginDateLocal);

            BonusCampaign.IntervalMetric beginCurrentMetricLocal = this.getResult().getBeginDateWithBeginCurrentMetric();
            for (Object list : intervalMetricContainer.getItemIds()) {
                if (intervalMetricContainer.getItem(list).getItemProperty("type").getValue() == beginCurrentMetricLocal) {
                    beginCurrentMetric.select(list);
                    break;
                }
            }

            BonusCampaign.IntervalMetric beginNextMetricLocal = this.getResult().getBeginDateWithBeginNextMetric();
            for (Object list : intervalMetricContainer.getItemIds()) {
                if (intervalMetricContainer.getItem(list).getItemProperty("type").getValue() == beginNextMetricLocal) {
                    beginNextMetric.select(list);
                    break;
                }
            }

            BonusCampaign.EndCondition endCondition = this.getResult().getEndCouponIntervalCondition();
            for (Object list : endConditionContainer.getItemIds()) {
                if (endConditionContainer.getItem(list).getItemProperty("type").getValue() == endCondition) {
                    endConditionOptions.select(list);
                    break;
                }
            }

            Integer endAfterCountLocal = this.getResult().getEndCouponIntervalValue();
            endAfterCount.setValue(endAfterCountLocal.toString());

            BonusCampaign.IntervalMetric endAfterCountMetricLocal = this.getResult().getEndCouponIntervalMetric();
            for (Object list : intervalMetricContainer.getItemIds()) {
                if (intervalMetricContainer.getItem(list).getItemProperty("type").getValue() == endAfterCountMetricLocal) {
                    endAfterCountMetric.select(list);
                    break;
                }
            }

            Date endDateLocal = this.getResult().getEndRangeDate();
            endDate.setValue(endDateLocal);
        }

        // Runs the enable/disable pass again after loading. The inputs of non-selected conditions
        // end up reset, while those of the selected ones keep the campaign's values.
        enableDisableElements(beginConditionContainer, (Integer) beginConditionOptions.getValue());
        enableDisableElements(endConditionContainer, (Integer) endConditionOptions.getValue());

        // The Apply handler writes to the campaign only after the field checks and
        // liveLimitChecker both pass. A failure shows a warning and keeps the dialog open.
        save.addClickListener(new Button.ClickListener()
        {
            @Override
            public void buttonClick(Button.ClickEvent event)
            {
                log.debug("Save coupon campaign");
                if (CouponCampaignView.this.getResult() != null) {

                    // Checks the four validated text and date fields. The combo boxes are not
                    // checked here.
                    if(!(beginAfterCount.isValid() && endAfterCount.isValid() && beginDate.isValid() && endDate.isValid())){
                        Notification.show("Есть некорректно заполненные поля", Notification.Type.WARNING_MESSAGE);
                        return;
                    }

                    // The rule is checked on the selected enum constants, looked up through the
                    // option groups' containers, before anything is written.
                    try {
                        liveLimitChecker((BonusCampaign.BeginCondition) beginConditionOptions.getItem(beginConditionOptions.getValue()).getItemProperty("type").getValue(), (BonusCampaign.EndCondition) endConditionOptions.getItem(endConditionOptions.getValue()).getItemProperty("type").getValue());
                    } catch (ClientException ex) {
                        Notification.show(ex.getMessage(), Notification.Type.WARNING_MESSAGE);
                        return;
                    }

                    // All ten validity properties are written, including those of unselected
                    // conditions. Those hold the reset values from traverseCallback, such as 0 for
                    // a count.
                    CouponCampaignView.this.getResult().setBeginCouponIntervalCondition((BonusCampaign.BeginCondition) beginConditionOptions.getItem(beginConditionOptions.getValue()).getItemProperty("type").getValue());
                    CouponCampaignView.this.getResult().setBeginCouponIntervalValue(Integer.parseInt((String) beginAfterCount.getValue()));
                    CouponCampaignView.this.getResult().setBeginCouponIntervalMetric((BonusCampaign.IntervalMetric) beginAfterCountMetric.getItem(beginAfterCountMetric.getValue()).getItemProperty("type").getValue());
                    CouponCampaignView.this.getResult().setBeginRangeDate((Date) beginDate.getValue());
                    CouponCampaignView.this.getResult().setBeginDateWithBeginCurrentMetric((BonusCampaign.IntervalMetric) beginCurrentMetric.getItem(beginCurrentMetric.getValue()).getItemProperty("type").getValue());
                    CouponCampaignView.this.getResult().setBeginDateWithBeginNextMetric((BonusCampaign.IntervalMetric) beginNextMetric.getItem(beginNextMetric.getValue()).getItemProperty("type").getValue());
                    CouponCampaignView.this.getResult().setEndCouponIntervalCondition((BonusCampaign.EndCondition) endConditionOptions.getItem(endConditionOptions.getValue()).getItemProperty("type").getValue());
                    CouponCampaignView.this.getResult().setEndCouponIntervalValue(Integer.parseInt((String) endAfterCount.getValue()));
                    CouponCampaignView.this.getResult().setEndCouponIntervalMetric((BonusCampaign.IntervalMetric) endAfterCountMetric.getItem(endAfterCountMetric.getValue()).getItemProperty("type").getValue());
                    CouponCampaignView.this.getResult().setEndRangeDate((Date) endDate.getValue());
                }
                // Runs whether or not a campaign was present, so the summary always reflects the
                // stored state when the window closes.
                CouponCampaignView.this.initDataControlsCouponLimit();
                subWindow.close();
            }
        });
        // Closes without writing back. The controls keep their edited values until the next
        // opening reloads them from the campaign.
        cancel.addClickListener((Button.ClickListener & Serializable) event -> {
            subWindow.close();
        });
        // The window is attached to the UI of the current request thread.
        UI.getCurrent().addWindow(subWindow);
    }

    /**
     * Rebuilds the summary from scratch on each call, so repeated calls never pile up labels.
     */
    private void initDataControlsCouponLimit() {
        liveLimitLabels.removeAllComponents();
        Label couponStart = new Label();
        couponStart.addStyleName("small");
        Label couponEnd = new Label();
        couponEnd.addStyleName("small");
        Label couponWeight = new Label();
        couponWeight.addStyleName("small");

        // Example: NOT_SET on both sides gives the single "no limits" label. DATE begin with
        // NOT_SET end gives only the start label, because the end label is added and then removed
        // in the switch below.
        if (this.getResult().getBeginCouponIntervalCondition() == BonusCampaign.BeginCondition.NOT_SET && this.getResult().getEndCouponIntervalCondition() == BonusCampaign.EndCondition.NOT_SET) {
            liveLimitLabels.addComponent(new Label("Срок действия купона - без ограничений"));
        } else {
            liveLimitLabels.addComponent(couponStart);
            liveLimitLabels.addComponent(couponEnd);

            // Each begin condition gets its own sentence built from the campaign's matching field.
            // NOT_SET takes the start label back out of the layout.
            switch (this.getResult().getBeginCouponIntervalCondition()) {
                case NOT_SET:
                    liveLimitLabels.removeComponent(couponStart);
                    break;
                case THROUGH:
                    couponStart.setValue("Начало действия купона - через " + this.getResult().getBeginCouponIntervalValue() + " " + this.getResult().getBeginCouponIntervalMetric().getName());
                    break;
                case DATE:
                    couponStart.setValue("Начало действия купона - " + DateLocalizator.getRusDate(this.getResult().getBeginRangeDate()));
                    break;
                case BEGIN_CURRENT:
                    couponStart.setValue("Начало действия купона - с начала текущ. " + this.getResult().getBeginDateWithBeginCurrentMetric().getName());
                    break;
                case BEGIN_NEXT:
                    couponStart.setValue("Начало действия купона - начиная со след. " + this.getResult().getBeginDateWithBeginNextMetric().getName());
                    break;
                default:
                    couponStart.setValue("Ошибка. Обратитесь к администратору.");
            }
            // The end side handles NOT_SET, THROUGH and DATE. Any other constant falls through to
            // the default error text.
            switch (this.getResult().getEndCouponIntervalCondition()) {
                case NOT_SET:
                    liveLimitLabels.removeComponent(couponEnd);
                    break;
                case THROUGH:
                    couponEnd.setValue("Окончание действия купона - через " + this.getResult().getEndCouponIntervalValue() + " " + this.getResult().getEndCouponIntervalMetric().getName());
                    break;
                case DATE:
                    couponEnd.setValue("Окончание действия купона - " + DateLocalizator.getRusDate(this.getResult().getEndRangeDate()));
                    break;
                default:
                    couponEnd.setValue("Ошибка. Обратитесь к администратору.");
            }
        }

        // The property is looked up on every refresh rather than cached, so a changed value takes
        // effect the next time the summary is rebuilt.
        Map<?, ?> properties = propertiesApi.getProperties(new String[] {"coupon.oldFormat"});
        // Boolean.valueOf accepts only "true", ignoring case. A missing property or any other text
        // gives false and leaves the section visible.
        boolean isOldFormat = Boolean.valueOf((String) properties.get("coupon.oldFormat"));
        couponLiveTimeLimit.setVisible(!isOldFormat);
    }

    @Override
    public ResultButtonSet getCouponButtons() {
        return couponButtonsResultSet;
    }

    /**
     * Hands this view to the coupon listener's apply method, which wires up the coupon add
     * buttons.
     */
    @Override
    public void augmentCouponButtons() {
        addResultMessageCouponClickListener.apply(this);
    }

    @Override
    public ResultButtonSet getCashButtons() {
        return cashButtonsResultSet;
    }

    /**
     * Same delegation for the cash-message buttons.
     */
    @Override
    public void augmentMessageCashButtons() {
        resultMessageCashClickListener.apply(this);
    }

    /**
     * Toggles the big and small add buttons of both result sets. No other control of the form is
     * switched here.
     */
    @Override
    public void setEnabled(boolean enabled) {
        couponButtonsResultSet.getBigButton().setEnabled(enabled);
        couponButtonsResultSet.getButton().setEnabled(enabled);
        cashButtonsResultSet.getBigButton().setEnabled(enabled);
        cashButtonsResultSet.getButton().setEnabled(enabled);
    }

    /**
     * Fixed display label for the coupon impact type.
     */
    @Override
    public String getImpactName() {
        return "Купон";
    }

    /**
     * Метод проверяет выставлены ли условия для корректного срока действия бонусной акции
     *
     * @param beginCondition конктретное условие начала действия бонусного купона
     * @param endCondition конктретное условие окончания действия бонусного купона
     */
    public static void liveLimitChecker(BonusCampaign.BeginCondition beginCondition, BonusCampaign.EndCondition endCondition) throws ClientException {
        // Rejects an end condition that has no begin condition. Example: NOT_SET begin with a DATE
        // end throws ClientException, while a DATE begin with a NOT_SET end passes. Being static,
        // it can be called without a view instance.
        if(beginCondition == BonusCampaign.BeginCondition.NOT_SET && !(endCondition == BonusCampaign.EndCondition.NOT_SET)) {
            log.error("Bonus end condition != null, but start condition == null.");
            throw new ClientException("Нельзя задать окончание действия без начала");
        }
    }
}
