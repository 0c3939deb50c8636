/*
 * Lets the user pick a result template for a campaign in a Vaadin slide panel, fill in its
 * variables, and produce a CampaignTemplateContainer from them. claraReadyPhase wires the
 * components. The caller sets the mode, result and callback before activateViewState runs. That
 * call resets the per-session maps and then either starts a blank container (ADD) or reloads the
 * template, values and related objects from the given container. Selecting a template rebuilds the
 * dynamic controls through a ComponentWrapper. Variable buttons open sub-forms whose callbacks
 * write back into the wrapper, the per-template values map and the current* maps. Save fills the
 * template through the engine, substitutes counter ids into the result and passes a new container
 * to the callback; cancel removes catalogs created in the session.
 */
package su.obvaza.viewstate.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.rits.cloning.Cloner;
import com.vaadin.data.BeanValidationBinder;
import com.vaadin.data.Binder;
import com.vaadin.data.BinderValidationStatus;
import com.vaadin.data.Converter;
import com.vaadin.data.HasValue;
import com.vaadin.data.ValueContext;
import com.vaadin.data.ValueProvider;
import com.vaadin.data.provider.DataProvider;
import com.vaadin.data.provider.ListDataProvider;
import com.vaadin.event.selection.SelectionEvent;
import com.vaadin.event.selection.SelectionListener;
import com.vaadin.server.SerializablePredicate;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.Grid;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.RichTextArea;
import com.vaadin.ui.SingleComponentContainer;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import javax.validation.constraints.NotNull;

import lombok.Data;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.util.CollectionUtils;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.ICampaignChangeOperationsApi;
import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.ILoyaltyGenerateIdApi;
import su.obvaza.loyalty.api.exceptions.ClientException;
import su.obvaza.loyalty.api.models.Accumulation;
import su.obvaza.loyalty.api.models.Campaign;
import su.obvaza.loyalty.api.models.CampaignProductGroup;
import su.obvaza.loyalty.api.models.CampaignResult;
import su.obvaza.loyalty.api.models.CampaignResultCoupon;
import su.obvaza.loyalty.api.models.CampaignResultImpact;
import su.obvaza.loyalty.api.models.CampaignResultKitObject;
import su.obvaza.loyalty.api.models.CampaignTemplateContainer;
import su.obvaza.loyalty.api.models.Counter;
import su.obvaza.loyalty.api.models.CouponSettings;
import su.obvaza.loyalty.api.models.DiscountCampaign;
import su.obvaza.loyalty.api.models.Qualifiers;
import su.obvaza.loyalty.api.models.ShopGroupLabel;
import su.obvaza.loyalty.api.models.SimpleCardGroup;
import su.obvaza.loyalty.api.models.Valut;
import su.obvaza.loyalty.api.models.bi.SegmentGroup;
import su.obvaza.loyalty.api.models.catalogs.Catalog;
import su.obvaza.loyalty.api.models.lifelimit.LifeLimit;
import su.obvaza.loyalty.api.models.template.CounterTemplate;
import su.obvaza.loyalty.api.models.template.ResultTemplate;
import su.obvaza.loyalty.api.models.template.Template;
import su.obvaza.loyalty.api.models.template.TemplateVariable;
import su.obvaza.loyalty.api.models.template.VariableType;
import su.obvaza.loyalty.api.template.engine.result.IResultTemplateEngineBaseApi;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.utils.TemplateStringFiller;
import su.obvaza.loyalty.vaadin.ui.components.ExtendedGrid;
import su.obvaza.viewstate.IAccumulationDiscountViewStateBuilder;
import su.obvaza.viewstate.ICardGroupViewStateBuilder;
import su.obvaza.viewstate.ICouponGenerationViewStateBuilder;
import su.obvaza.viewstate.ILifeLimitViewStateBuilder;
import su.obvaza.viewstate.IMultiItemsViewStateBuilder;
import su.obvaza.viewstate.IProductGroupViewStateBuilder;
import su.obvaza.viewstate.IResultImpactViewStateBuilder;
import su.obvaza.viewstate.IValutViewStateBuilder;
import su.obvaza.viewstate.impl.ModeForm.Mode;
import su.obvaza.viewstate.impl.catalog.CatalogViewStateBuilder;
import su.obvaza.viewstate.impl.catalog.ProductListViewStateBuilder;

/**
 * Abstract form bound to the result-impact-form.xml Clara template. Subclasses supply the template
 * engine, the campaign type used for the discount check, and a hook that runs on the built
 * container before the callback receives it.
 */
@ClaraWired(templates = "result-impact-form.xml")
public abstract class ResultImpactViewStateBuilder implements IResultImpactViewStateBuilder {
	private static final Logger log = LoggerFactory.getLogger(ResultImpactViewStateBuilder.class);

	/**
	 * Shown by the valut and product-group buttons when restCampaignDataApi reports no server
	 * access; in that case the sub-form is not opened.
	 */
	private static final String TEXT_NOTIFICATION_NO_CS = "Нет связи с кассовым сервером. Обратитесь к администратору.";

	/**
	 * Added to fillPanel when save is pressed in ADD mode with no template selected. Removed again
	 * when a template is selected and when the form closes.
	 */
	private static final String ERROR_STYLE = "colorRed";

	/**
	 * Set by activateViewState from slidePanelService for this view's location, or directly
	 * through setTargetComponent.
	 */
	private SingleComponentContainer target;

	/**
	 * Must be set before activateViewState. ADD creates a fresh container; any other mode reads
	 * the container passed to setResult.
	 */
	protected Mode mode;
	/**
	 * In edit mode this is the input. A successful save replaces it with a new instance, while a
	 * failed save or cancel sets it to null, so getResult reflects the outcome.
	 */
	private CampaignTemplateContainer resultContainer;
	private FormCallback formCallback;
	/**
	 * Selected template. It is also the key into values, and its id is the key into
	 * currentCouponSettings.
	 */
	private ResultTemplate currentTemplate;
	/**
	 * Builds the dynamic controls and buttons for the current template's variables, and converts
	 * between those controls and a map of variable values. It is replaced every time a template is
	 * rendered.
	 */
	private ComponentWrapper wrapper;
	/**
	 * Keeps typed values per template, so switching to another template and back restores what was
	 * entered. Because it is keyed by ResultTemplate, lookups depend on that class's equals and
	 * hashCode.
	 */
	private Map<ResultTemplate, Map<String, String>> values;
	/**
	 * Catalogs created or chosen in this session, keyed by catalog id. They are copied into the
	 * saved container, and on cancel the ones not already in the container are removed.
	 */
	private Map<Integer, Catalog> currentCampaignCatalogs;
	/**
	 * Coupon settings, keyed first by template id and then by settings id, so each template keeps
	 * its own set.
	 */
	private Map<String, Map<String, CouponSettings>> currentCouponSettings;
	/**
	 * Product groups keyed by the wrapper's value for the variable whose button produced them.
	 */
	private Map<String, Map<String, CampaignProductGroup>> currentProductGroups;
	private Map<String, Map<String, SimpleCardGroup>> currentCardGroups;
	private Map<String, Accumulation> currentAccumulations;
	private Map<String, LifeLimit> currentLifeLimits;
	/**
	 * Valuts keyed by the string form of their code.
	 */
	private Map<String, Valut> currentValuts;
	/**
	 * Segment groups keyed by the template variable (button) id they were chosen for.
	 */
	private Map<String, SegmentGroup> segmentGroups;
	/**
	 * The last accumulation chosen or loaded. Only this single value is saved, and it also feeds
	 * the accumulationDiscountValues parameter.
	 */
	private Accumulation currentAccumulation;
	private Valut currentValut;
	/**
	 * Passed to the catalog sub-forms and to the product-group filter; replaced through
	 * setShopGroupLabels.
	 */
	private Collection<ShopGroupLabel> shopGroupLabels = new HashSet<>();
	/**
	 * Shop filter for the product-group and valut sub-forms. The product-group callback overwrites
	 * it, edit mode reloads it from the container, and save stores it as shopIdForProductGroups.
	 */
	private String shopIdForProductCatalogs;

	/**
	 * Wraps the templates list itself, so initDataControls changes the list in place and then
	 * calls refreshAll instead of replacing the provider.
	 */
	private ListDataProvider<ResultTemplate> dataProvider;
	private List<ResultTemplate> templates;

	@UiField("ImpactRoot")
	private Panel slidePanel;
	@UiField("saveImpactBtn")
	private Button save;
	@UiField("impactTitleLbl")
	private Label headerLabel;
	@UiField("impactTemplateDescriptionLbl")
	private RichTextArea descriptionLbl;
	@UiField("templatesTable")
	private ExtendedGrid<ResultTemplate> templatesTable;
	@UiField("cancelImpactBtn")
	private Button cancel;
	@UiField("ImpactFillerDynamic")
	private Panel fillPanel;
	@UiField
	private CssLayout fieldsPanel;
	@UiField("templatesTableFilterText")
	private TextField tableFilter;
	/**
	 * Type filter; its listener maps each ResultType to a template tag, and ALL or an empty
	 * selection clears the type filter.
	 */
	@UiField("templatesTableFilterCombo")
	private ComboBox<ResultType> tableFilterCombo;

	@UiField
	private VerticalLayout maxTimesLayout;
	@UiField
	private VerticalLayout counterAdditionalOptionsLayout;
	/**
	 * Bound to ImpactBindView.maxTimes. It is disabled while maxTimesCheck is ticked, which means
	 * no maximum is specified.
	 */
	@UiField
	private TextField maxTimes;
	@UiField
	private CheckBox maxTimesCheck;
	/**
	 * byTmc on one side, and cartesian and distributeByCheck on the other, disable each other
	 * through the listeners set in claraReadyPhase.
	 */
	@UiField
	private CheckBox byTmc;
	@UiField
	private CheckBox cartesian;
	@UiField
	private CheckBox distributeByCheck;
	@UiField
	private ComboBox<PriorityCounters> useMaxPriorityForCounters;
	/**
	 * Bound to calculateAfterClose. On save it adds the AFTER_CLOSE qualifier to every counter of
	 * the result, or removes it from every counter.
	 */
	@UiField
	protected CheckBox calculateAfterClose;
	@UiField
	private Button setCounterNameBtn;
	@UiField
	private VerticalLayout counterNameLayout;

	@Autowired
	@Lazy
	private ProductListViewStateBuilder productListViewStateBuilder;

	@Autowired
	@Lazy
	private CatalogViewStateBuilder catalogViewStateBuilder;
	@Autowired
	@Lazy
	private IProductGroupViewStateBuilder productGroupViewStateBuilder;
	@Autowired
	@Lazy
	private IMultiItemsViewStateBuilder multiItemsViewStateBuilder;
	@Autowired
	@Lazy
	private ICardGroupViewStateBuilder cardGroupViewStateBuilder;
	@Autowired
	@Lazy
	private ICouponGenerationViewStateBuilder couponGenerationViewStateBuilder;
	@Autowired
	@Lazy
	private IAccumulationDiscountViewStateBuilder accumulationDiscountViewStateBuilder;
	@Autowired
	@Lazy
	private ILifeLimitViewStateBuilder lifeLimitViewStateBuilder;
	@Autowired
	@Lazy
	private IValutViewStateBuilder valutViewStateBuilder;
	@Autowired
	@Lazy
	private SegmentChoiceForm segmentChoiceForm;

	/**
	 * Used here only to check server access before opening the valut and product-group sub-forms.
	 */
	@Autowired
	private ICampaignDataApi restCampaignDataApi;

    /**
     * Supplies fresh counter ids while save prepares the counter substitution parameters.
     */
    @Autowired
    private ILoyaltyGenerateIdApi loyaltyGenerateIdApi;

	@Autowired
	@Lazy
	private SlidePanelService slidePanelService;

	@Autowired
	private OpenCatalogService openCatalogService;

	/**
	 * Removes catalogs created during a session that is cancelled.
	 */
	@Autowired
	private ICampaignChangeOperationsApi campaignChangeOperationsApi;

	/**
	 * Edits counter names. Save reads each counter's name back from it by counterId, and close
	 * clears it.
	 */
	@Autowired
	private CounterNameSettingsWindow counterNameSettingsWindow;

	/**
	 * Bean edited through binderImpactBindView. initControls recreates it on each activation, so
	 * it starts from its field defaults.
	 */
	private ImpactBindView impactBindView;
	private Binder<ImpactBindView> binderImpactBindView;

	/**
	 * Case-insensitive substring test. For example, where "Percent discount" and what "DISC" gives
	 * true. where must not be null.
	 */
	private static Boolean caseInsensitiveContains(String where, String what) {
		return where.toLowerCase().contains(what.toLowerCase());
	}

	/**
	 * A null tag stands for "all types" and matches every template, whatever its tags.
	 */
	private static Boolean containsTag(Set<ResultTemplate.ResultTemplateTag> tags, ResultTemplate.ResultTemplateTag tag) {
		if (tag == null) {
			return true;
		}
		return tags.contains(tag);
	}

	protected abstract IResultTemplateEngineBaseApi getTemplatesEngineApi();

	protected abstract void postResultProcessor(CampaignTemplateContainer result);

	/**
	 * ListDataProvider.setFilter replaces the provider's current filter. A name filter therefore
	 * discards any type filter that was active, and the reverse also holds.
	 */
	private void onNameTemplateFilterTextChange(HasValue.ValueChangeEvent<String> event) {
		ListDataProvider<ResultTemplate> dataProviderResultTemplate = (ListDataProvider<ResultTemplate>) templatesTable.getDataProvider();

		dataProviderResultTemplate.setFilter(
				(ValueProvider<ResultTemplate, String> & Serializable) item -> item.getName(),
				(SerializablePredicate<String> & Serializable) name -> caseInsensitiveContains(name, event.getValue())
		);
	}

	private void onTypeTemplateFilterComboChange(ResultTemplate.ResultTemplateTag tag) {
		ListDataProvider<ResultTemplate> dataProviderResultTemplate = (ListDataProvider<ResultTemplate>) templatesTable.getDataProvider();

		dataProviderResultTemplate.setFilter(
				(ValueProvider<ResultTemplate, Set<ResultTemplate.ResultTemplateTag>> & Serializable) item -> item.getTags(),
				(SerializablePredicate<Set<ResultTemplate.ResultTemplateTag>> & Serializable) tags -> containsTag(tags, tag)
		);
	}

	/**
	 * Wires listeners, columns, the data provider and the binder on the UiField components. The
	 * maps created here are created again on each activation in initControls.
	 */
	@Override
	public void claraReadyPhase() {
		values = new HashMap<>();
		currentCampaignCatalogs = new HashMap<>();
		templates = new ArrayList<>();

		save.addClickListener(new SaveImpactButtonHandler());

		cancel.addClickListener((Button.ClickListener & Serializable) event -> cancelBtn());

		// Id column, hidden by default but user-toggleable.
		templatesTable.addColumn((ValueProvider<ResultTemplate, String> & Serializable) Template::getId)
				.setCaption("№").setHidable(true).setHidden(true).setWidth(60.);

		templatesTable.addColumn((ValueProvider<ResultTemplate, String> & Serializable) Template::getName)
				.setCaption("Название шаблона");

		dataProvider = DataProvider.ofCollection(templates);
		templatesTable.setDataProvider(dataProvider);
		// The custom single-selection model drives templatesTableSelect through the selection
		// listener added next.
		templatesTable.setSelectionModel(new CustomSingleSelectionModelImpl<>());
		templatesTable.addSelectionListener((SelectionListener<ResultTemplate> & Serializable) this::templatesTableSelect);

		tableFilter.addValueChangeListener((HasValue.ValueChangeListener<String> & Serializable) this::onNameTemplateFilterTextChange);

		List<ResultType> types = Arrays.asList(ResultType.values());
		tableFilterCombo.setItems(types);
		tableFilterCombo.setItemCaptionGenerator(ResultType::getName);
		// Each filter option other than ALL maps to the ResultTemplateTag of the same name; ALL or
		// a cleared combo installs a filter that passes every template.
		tableFilterCombo.addValueChangeListener((HasValue.ValueChangeListener<ResultType> & Serializable) event -> {
			if (event.getValue() != null) {
				switch (event.getValue()) {
					case PERCENT:
						onTypeTemplateFilterComboChange(ResultTemplate.ResultTemplateTag.PERCENT);
						break;
					case SUMM:
						onTypeTemplateFilterComboChange(ResultTemplate.ResultTemplateTag.SUMM);
						break;
					case INDEX:
						onTypeTemplateFilterComboChange(ResultTemplate.ResultTemplateTag.INDEX);
						break;
					case SPECIFIED:
						onTypeTemplateFilterComboChange(ResultTemplate.ResultTemplateTag.SPECIFIED);
						break;
					case ALL:
					default:
						onTypeTemplateFilterComboChange(null);
						break;
				}
			} else {
				onTypeTemplateFilterComboChange(null);
			}
		});

		descriptionLbl.setReadOnly(true);
		// A ticked box means "no maximum", so the count field is disabled; unticking enables it.
		maxTimesCheck.addValueChangeListener((HasValue.ValueChangeListener<Boolean> & Serializable) event -> maxTimes.setEnabled(!event.getValue()));

		// BeanValidationBinder applies the @NotNull constraint on maxTimes. Properties are bound
		// by name, so these strings must match the ImpactBindView field names that Lombok turns
		// into getters and setters.
		binderImpactBindView = new BeanValidationBinder<>(ImpactBindView.class);
		binderImpactBindView
				.forField(maxTimes)
				.bind("maxTimes");
		binderImpactBindView
				.forField(byTmc)
				.bind("byTmc");
		binderImpactBindView
				.forField(cartesian)
				.bind("cartesian");
		binderImpactBindView
				.forField(distributeByCheck)
				.bind("distributeByCheck");
		// The combo holds a PriorityCounters value while the bean holds a Boolean, and
		// ConverterPriorityToBoolean translates between the two.
		binderImpactBindView
				.forField(useMaxPriorityForCounters)
				.withConverter(new ConverterPriorityToBoolean())
				.bind("useMaxPriorityForCounters");
		binderImpactBindView
				.forField(calculateAfterClose)
				.bind("calculateAfterClose");

		// Ticking byTmc disables both cartesian and distributeByCheck; ticking either of those
		// disables byTmc.
		byTmc.addValueChangeListener((HasValue.ValueChangeListener<Boolean> & Serializable) event -> swapCheckBoxesState(event.getValue()));
		cartesian.addValueChangeListener((HasValue.ValueChangeListener<Boolean> & Serializable) event -> swapByTmcCheckBoxState());
		distributeByCheck.addValueChangeListener((HasValue.ValueChangeListener<Boolean> & Serializable) event -> swapByTmcCheckBoxState());


		useMaxPriorityForCounters.setItems(PriorityCounters.values());
		// Empty selection is not allowed, so the combo always holds MAX or CAMPAIGN and the
		// converter never receives null from it.
		useMaxPriorityForCounters.setEmptySelectionAllowed(false);
		useMaxPriorityForCounters.setItemCaptionGenerator(PriorityCounters::getDescription);

		counterNameSettingsWindow.setWidth("630px");
		// In ADD mode, builds one Counter per counter template. Each counter's id is taken from
		// the text field in fieldsPanel whose component id equals the template's counterId, or is
		// empty if no such field exists. In other modes the window gets the result's existing
		// counters.
		setCounterNameBtn.addClickListener((Button.ClickListener & Serializable) click -> {
			List<Counter> res = new ArrayList<>();
			if (Mode.ADD == this.mode) {
				// A template without counter templates is treated as having none, so the window
				// opens with an empty list.
				for (CounterTemplate template: currentTemplate.getCounterTemplates() == null ? new ArrayList<CounterTemplate>() : currentTemplate.getCounterTemplates()) {
					// The matching component is cast to the legacy v7 TextField, so a control with
					// that id must be of that type.
					com.vaadin.v7.ui.TextField counterIdTextField = (com.vaadin.v7.ui.TextField) StreamSupport.stream(fieldsPanel.spliterator(), false)
							.filter((c) -> (template.getCounterId().equals(c.getId())))
							.findFirst().orElse(null);
					res.add(Counter.builder()
							.isGenerateCounterId(template.getIsGenerateCounterId())
							.id(counterIdTextField == null ? "" : (String) counterIdTextField.getValue())
							.counterId(template.getCounterId())
							.build());
				}
			} else {
				res.addAll(resultContainer.getResult().getCounters());
			}
			this.counterNameSettingsWindow.open(res);
		});
	}

	/**
	 * byTmc is enabled only while both cartesian and distributeByCheck are unticked.
	 */
	private void swapByTmcCheckBoxState()
	{
		byTmc.setEnabled(!(cartesian.getValue() || distributeByCheck.getValue()));
	}

	private void swapCheckBoxesState(boolean isByTmcEnabled)
	{
		cartesian.setEnabled(!isByTmcEnabled);
		distributeByCheck.setEnabled(!isByTmcEnabled);
	}

	/**
	 * Order matters: the target panel must exist before its content is set. initControls must then
	 * reset the maps before initDataControls fills them from the container.
	 */
	@Override
	public void activateViewState() {
		this.target = slidePanelService.getTargetPanel(this.getViewLocation());
		slidePanelService.setExpanded(this.getViewLocation(), true);
		log.info("{}: Result form activated with mode {}.", slidePanelService.getCurrentExpanded(), mode);

		this.target.setContent(this.slidePanel);

		setFormCaption();
		initControls();
		initDataControls();
	}

	/**
	 * Resets session state. The new ImpactBindView brings back the defaults (maxTimes "1", all
	 * flags false), and the counter layouts stay hidden until a template that uses counters is
	 * rendered.
	 */
	private void initControls() {
		currentTemplate = null;
		wrapper = new ComponentWrapper();
		values = new HashMap<>();
		currentCampaignCatalogs = new HashMap<>();
		currentProductGroups = new HashMap<>();
		currentCardGroups = new HashMap<>();
		currentAccumulations = new HashMap<>();
		currentLifeLimits = new HashMap<>();
		currentValuts = new HashMap<>();
		impactBindView = new ImpactBindView();
		currentCouponSettings = new HashMap<>();
		segmentGroups = new HashMap<>();

		counterAdditionalOptionsLayout.setVisible(false);
		counterNameLayout.setVisible(false);
	}

	/**
	 * Reloads the template list and, outside ADD mode, restores the form from resultContainer. The
	 * binder is attached last so that its fields show the bean as filled here.
	 */
	private void initDataControls() {
		templatesTable.deselectAll();
		templatesTable.recalculateColumnWidths();

		templates.clear();
		// Composite campaigns list composite templates only; other campaigns list the active
		// templates.
		if (getCampaignView().isCompositeCampaign()) {
			templates.addAll(getTemplatesEngineApi().getCompositeTemplates());
		} else {
			templates.addAll(getTemplatesEngineApi().getActiveTemplates());
		}

		// By default the maximum count is unspecified and its field is disabled.
		maxTimesCheck.setValue(Boolean.TRUE);
		maxTimes.setEnabled(Boolean.FALSE);

		if (Mode.ADD == mode) {
			// A blank container has no result, so maxTimesLayout ends up hidden until a kit-object
			// template is selected.
			resultContainer = new CampaignTemplateContainer();
		} else {
			currentTemplate = resultContainer.getResultTemplate();

			currentCampaignCatalogs.putAll(resultContainer.getCatalogMap());
			currentProductGroups.putAll(resultContainer.getCampaignProductGroupMap());
			currentCardGroups.putAll(resultContainer.getCampaignCardGroupMap());
			if (resultContainer.getCampaignCouponSettings() != null) {
				// The container's coupon settings are filed under the current template's id, which
				// is where the wrapper and save look for them.
				currentCouponSettings.put(currentTemplate.getId(), resultContainer.getCampaignCouponSettings());
			}
			currentAccumulation = resultContainer.getAccumulation();
			if (!CollectionUtils.isEmpty(resultContainer.getLifeLimits())) {
				currentLifeLimits.putAll(resultContainer.getLifeLimits());
			}
			if (currentAccumulation != null) {
				currentAccumulations.put(currentAccumulation.getId(), currentAccumulation);
			}
			currentValut = resultContainer.getValut();
			if (currentValut != null) {
				currentValuts.put(currentValut.getCode().toString(), currentValut);
			}
			segmentGroups.putAll(resultContainer.getSegmentGroups());

			CampaignResult campaignResult = resultContainer.getResult();
			shopIdForProductCatalogs = resultContainer.getShopIdForProductGroups();
			Map<String, String> currentValues = null;
			// Only IMPACT, KIT_OBJECT and COUPON results carry values; for any other type the
			// template is stored with null values.
			switch (campaignResult.getType()) {
				case IMPACT:
					currentValues = ((CampaignResultImpact) resultContainer.getResult()).getValues();
					break;
				case KIT_OBJECT:
					currentValues = ((CampaignResultKitObject) resultContainer.getResult()).getValues();
					break;
				case COUPON:
					currentValues = ((CampaignResultCoupon) resultContainer.getResult()).getValues();
					break;
			}
			values.put(currentTemplate, currentValues);
			// If the stored template is not in the loaded list, for example because it is no
			// longer active, it is inserted first so it can still be shown and selected.
			boolean findTemplate = false;
			for (ResultTemplate resultTemplate : templates) {
				if (resultTemplate.equals(currentTemplate)) {
					findTemplate = true;
				}
			}

			if (!findTemplate) {
				templates.add(0, currentTemplate);
			}

			// The wrapper is filled before select because the selection listener, when a current
			// template is set, stores wrapper.getValues() for that template and then re-renders
			// from values. Without this step, the loaded values would be overwritten with those of
			// an empty wrapper.
			wrapper.init(currentTemplate.getLiveText());
			wrapper.setValues(values.get(currentTemplate), currentCampaignCatalogs, currentProductGroups, currentCardGroups, currentCouponSettings.get(currentTemplate.getId()), currentAccumulations, currentLifeLimits, currentValuts, segmentGroups);
			templatesTable.select(currentTemplate);
			if (resultContainer.getResult().getType() == CampaignResult.ResultType.KIT_OBJECT) {
				CampaignResultKitObject resultKitObject = (CampaignResultKitObject) resultContainer.getResult();
				// A kit object without a stored maxtimes keeps the bean default of "1".
				maxTimesCheck.setValue(resultKitObject.isMaxTimesNotSpecified());
				if (!resultKitObject.isMaxTimesNotSpecified() && resultKitObject.getMaxtimes() != null) {
					impactBindView.setMaxTimes(resultKitObject.getMaxtimes());
				}
				impactBindView.setByTmc(BooleanUtils.isTrue(resultKitObject.getByTmc()));
				impactBindView.setCartesian(BooleanUtils.isTrue(resultKitObject.getCartesian()));
				impactBindView.setDistributeByCheck(BooleanUtils.isTrue(resultKitObject.getDistributeByCheck()));
			}
			// calculateAfterClose is ticked only if every counter carries AFTER_CLOSE. For
			// example, with two counters where only one has it, the box stays unticked.
			// discountByValut is true if any counter has the valut qualifier.
			if (resultContainer.getResult() != null && !CollectionUtils.isEmpty(resultContainer.getResult().getCounters())) {
				impactBindView.setUseMaxPriorityForCounters(resultContainer.getResult().getUseMaxPriorityForCounters());
				impactBindView.setCalculateAfterClose(resultContainer
						.getResult()
						.getCounters()
						.stream()
						.allMatch(counter -> counter.getQualifiers() != null && counter.getQualifiers().contains(Qualifiers.AFTER_CLOSE))
				);
				impactBindView.setDiscountByValut(resultContainer
						.getResult()
						.getCounters()
						.stream()
						.anyMatch(Counter::hasQualifierByValut)
				);
			}
			log.debug("fill current template {}", currentTemplate.getId());
		}

		// The list was changed in place, so the provider must refresh. Setting the combo to ALL
		// clears the type filter through its listener when the value actually changes.
		dataProvider.refreshAll();
		tableFilterCombo.setValue(ResultType.ALL);

		binderImpactBindView.setBean(impactBindView);
		// The max-times options apply only to kit-object results.
		maxTimesLayout.setVisible(resultContainer.getResult() != null && resultContainer.getResult().getType() == CampaignResult.ResultType.KIT_OBJECT);
	}

	/**
	 * Restores the values remembered for the current template. With no entry or an empty map, the
	 * freshly built controls stay as they are.
	 */
	private void fillTemplateControls() {
		Map<String, String> currentValues = values.get(currentTemplate);
		if (currentValues != null && !currentValues.isEmpty()) {
			log.debug("Fill controls on result with values: {}", currentValues);

			wrapper.setValues(currentValues, currentCampaignCatalogs, currentProductGroups, currentCardGroups, currentCouponSettings.get(currentTemplate.getId()), currentAccumulations, currentLifeLimits, currentValuts, segmentGroups);
		}
	}

	/**
	 * Builds a new wrapper from the template's variables and gives each variable button a handler
	 * chosen by its variable type. Each handler captures its button id, which is how its callback
	 * writes back into the right variable.
	 */
	private void templateToForm(ResultTemplate template) {
		Map<String, TemplateVariable> map = template.getLiveText();
		wrapper = new ComponentWrapper();
		wrapper.init(map);

		for (String btnId : wrapper.getButtons().keySet()) {
			Button button = wrapper.getButtons().get(btnId);
			switch (map.get(btnId).getType()) {
				case CATALOG:
					// The pre-open hook saves the typed values first. The save callback stores the
					// chosen catalog into the wrapper, values and currentCampaignCatalogs, keyed
					// by catalog id.
					button.addClickListener((Button.ClickListener & Serializable) clickEvent -> openCatalogService.<Catalog, String>open(
							clickEvent,
							btnId,
							catalogViewStateBuilder,
							() -> values.put(currentTemplate, wrapper.getValues()),
							(id, newCatalog) -> {
								wrapper.setValues(id, newCatalog);
								values.put(currentTemplate, wrapper.getValues());
								currentCampaignCatalogs.put(newCatalog.getCatalogId(), newCatalog);
							},
							shopGroupLabels
					));
					break;
				case PRODUCT_LIST:
					button.addClickListener((Button.ClickListener & Serializable) clickEvent -> openCatalogService.<Catalog, String>open(
							clickEvent,
							btnId,
							productListViewStateBuilder,
							() -> values.put(currentTemplate, wrapper.getValues()),
							(id, newCatalog) -> {
								wrapper.setValues(id, newCatalog);
								values.put(currentTemplate, wrapper.getValues());
								currentCampaignCatalogs.put(newCatalog.getCatalogId(), newCatalog);
							},
							shopGroupLabels
					));
					break;
				case PRODUCT_GROUPS:
					button.addClickListener(new OpenProductGroupButtonHandler(btnId));
					break;
				case CARD_GROUPS:
					button.addClickListener(new OpenCardGroupButtonHandler(btnId));
					break;
				case PRODUCT_OPTIONS:
					button.addClickListener(new OpenMultiItemsButtonHandler(btnId, VariableType.PRODUCT_OPTIONS));
					break;
				case MULTI_DOUBLE:
					button.addClickListener(new OpenMultiItemsButtonHandler(btnId, VariableType.MULTI_DOUBLE));
					break;
				case MULTI_INT:
					button.addClickListener(new OpenMultiItemsButtonHandler(btnId, VariableType.MULTI_INT));
					break;
				case MULTI_STRING:
					button.addClickListener(new OpenMultiItemsButtonHandler(btnId, VariableType.MULTI_STRING));
					break;
				case MULTI_TEXT:
					button.addClickListener(new OpenMultiItemsButtonHandler(btnId, VariableType.MULTI_TEXT));
					break;
				case CODES:
					button.addClickListener(new OpenMultiItemsButtonHandler(btnId, VariableType.CODES));
					break;
				case BARCODES:
					button.addClickListener(new OpenMultiItemsButtonHandler(btnId, VariableType.BARCODES));
					break;
				case CARDS:
					button.addClickListener(new OpenMultiItemsButtonHandler(btnId, VariableType.CARDS));
					break;
				case COUPON_GENERATION:
					button.addClickListener(new OpenCouponGenerationButtonHandler(btnId));
					break;
				case ACCUMULATION:
					button.addClickListener(new OpenAccumulationDiscountButtonHandler(btnId));
					break;
				case LIFE_LIMIT:
					button.addClickListener(new OpenLifeLimitButtonHandler(btnId));
					break;
				case VALUT:
					button.addClickListener(new OpenValutButtonHandler(btnId));
					break;
				case SEGMENT_GROUP:
					button.addClickListener(new OpenSegmentGroupView(btnId));
					break;
				default:
					log.warn("Unsupported componentWrapper type: {}", map.get(btnId).getType());
					break;
			}
		}

		// Replaces the previous template's controls with the new wrapper's.
		fieldsPanel.removeAllComponents();
		wrapper.getControls().forEach(component -> {
			component.addStyleName("middleAlignment");
			fieldsPanel.addComponent(component);
		});

		maxTimesLayout.setVisible(template.getResultType() == CampaignResult.ResultType.KIT_OBJECT);

		// && binds before ||, so the counter options show when the campaign is a discount type and
		// the template has counter templates, or when the template has counters at all. For
		// example, a non-discount campaign whose template defines counters still shows them.
		boolean counterLayoutVisible = isDiscountType() && !CollectionUtils.isEmpty(template.getCounterTemplates()) || !CollectionUtils.isEmpty(template.getCounters());

		counterAdditionalOptionsLayout.setVisible(counterLayoutVisible);
		counterNameLayout.setVisible(counterLayoutVisible);
	}

	/**
	 * Clears session state, resets the filters, puts the placeholder label back in fieldsPanel and
	 * collapses this panel. resultContainer is left as is, so the callback or getResult can still
	 * read it.
	 */
	private void close() {
		log.info("{}: Exit from form", this.getViewLocation());
		currentTemplate = null;
		wrapper = null;

		values.clear();

		currentCampaignCatalogs.clear();
		currentProductGroups.clear();

		currentCardGroups.clear();

		currentAccumulations.clear();
		currentAccumulation = null;

		currentLifeLimits.clear();

		segmentGroups.clear();

		currentValut = null;
		currentValuts.clear();

		counterNameSettingsWindow.clear();
		tableFilter.clear();
		tableFilterCombo.setValue(ResultType.ALL);
		fieldsPanel.removeAllComponents();
		fieldsPanel.addComponent(new Label("Выберите шаблон результата"));
		descriptionLbl.setValue("");

		fillPanel.removeStyleName(ERROR_STYLE);

		slidePanelService.setExpanded(this.getViewLocation(), false);
	}

	private void setFormCaption() {
		// Title and button captions depend on the mode, via ModeForm.
		this.headerLabel.setValue(ModeForm.getTitle(this.mode, ModeForm.Entity.RESULT));
		this.cancel.setCaption(ModeForm.getTextCancel(this.mode, ModeForm.Entity.RESULT));
		this.save.setCaption(ModeForm.getTextSave(this.mode, ModeForm.Entity.RESULT));
	}

	/**
	 * Метод выбора шаблона результата при использовании таблицы
	 */
	private void templatesTableSelect(SelectionEvent<ResultTemplate> event) {
		// Deselection and empty events are ignored. Before switching, the outgoing template's
		// typed values are saved so they can be restored when it is selected again.
		if (!event.getAllSelectedItems().isEmpty() && event.getFirstSelectedItem().isPresent()) {
			if (currentTemplate != null) {
				values.put(currentTemplate, wrapper.getValues());
			}

			this.currentTemplate = event.getFirstSelectedItem().orElse(null);
			if (currentTemplate == null) {
				log.error("Selected template is null");

				Notification.show("Ошибка при выборе шаблона.", Notification.Type.WARNING_MESSAGE);
				return;
			}

			// The controls are built before they are filled, because fillTemplateControls writes
			// into the new wrapper.
			templateToForm(this.currentTemplate);
			fillTemplateControls();

			fillPanel.removeStyleName(ERROR_STYLE);

			if (StringUtils.isNotEmpty(currentTemplate.getDescription())) {
				descriptionLbl.setValue(this.currentTemplate.getDescription());
			} else {
				descriptionLbl.setValue("У выбранного шаблона нет описания");
			}
		}
	}

	public Grid<ResultTemplate> getTemplatesTable() {
		return templatesTable;
	}

	public Button getSaveImpactBtn() {
		return save;
	}

	@Override
	public SingleComponentContainer getTargetComponent() {
		return this.target;
	}

	@Override
	public void setTargetComponent(SingleComponentContainer component) {
		this.target = component;
	}

	@Override
	public Mode getMode() {
		return this.mode;
	}

	@Override
	public void setMode(Mode mode) {
		this.mode = mode;
	}

	@Override
	public FormCallback getCallback() {
		return this.formCallback;
	}

	@Override
	public void setCallback(FormCallback formCallback) {
		this.formCallback = formCallback;
	}

	@Override
	public CampaignTemplateContainer getResult() {
		return resultContainer;
	}

	@Override
	public void setResult(CampaignTemplateContainer result) {
		this.resultContainer = result;
	}

	/**
	 * Validates the form, builds the result and hands a new container to formCallback. Every
	 * validation failure returns early with the form still open; once building starts, the form
	 * closes in every outcome.
	 */
	private class SaveImpactButtonHandler implements Button.ClickListener {
		private static final long serialVersionUID = 1L;

		@Override
		public void buttonClick(Button.ClickEvent event) {
			// Outside ADD mode, currentTemplate is already set from the container, so only ADD
			// needs this check.
			if (Mode.ADD == mode && currentTemplate == null) {
				fillPanel.addStyleName(ERROR_STYLE);

				Notification.show("Не выбран результат акции", Notification.Type.WARNING_MESSAGE);
				return;
			}

			if (wrapper.isIncomplete()) {
				Notification.show("Нужно заполнить все поля выбранного результата", Notification.Type.WARNING_MESSAGE);
				return;
			}

			if (!wrapper.isValid()) {
				Notification.show("Некоторые поля шаблона заполнены ошибочными значениями", Notification.Type.WARNING_MESSAGE);
				return;
			}

			// maxTimes matters only when a maximum is specified, so the binder is validated only
			// then.
			if (BooleanUtils.isNotTrue(maxTimesCheck.getValue())) {
				BinderValidationStatus<ImpactBindView> status = binderImpactBindView.validate();

				if (!status.isOk()) {
					Notification.show(status.getValidationErrors().get(0).getErrorMessage(), Notification.Type.WARNING_MESSAGE);
					return;
				}
			}

			// Cross-field check on two template variables, applied only when both are present. For
			// example, min 5 with count 3 is rejected, while 3 and 5, or equal values, pass.
			Map<String, String> wrapperValues = wrapper.getValues();
			String minProductCount = wrapperValues.get("minProductCount");
			String productCount = wrapperValues.get("productCount");
			if (minProductCount != null && productCount != null) {
				if (Integer.parseInt(minProductCount) > Integer.parseInt(productCount)) {
					Notification.show("Неправильно заполнен диапазон значений", Notification.Type.WARNING_MESSAGE);
					return;
				}
			}

			try {
				ObjectMapper mapper = new ObjectMapper();

				Map<String, String> inputs = new HashMap<>();

				// inputs maps counterId to the id substituted into the result. ADD generates fresh
				// ids. Edit mode with existing counters reuses their ids, and if two counters
				// share a counterId the later id wins. Edit mode without counters generates new
				// ids when the template defines counters or counter templates.
				if (currentTemplate.getCounterTemplates() != null
                        || (currentTemplate.isGenerateCounterId() != null && currentTemplate.isGenerateCounterId())) {
					if (Mode.ADD == mode) {
						generateCounterIds(inputs);
					} else if (resultContainer.getResult() != null && !CollectionUtils.isEmpty(resultContainer.getResult().getCounters())) {
						inputs = resultContainer
								.getResult()
								.getCounters()
								.stream()
								.collect(Collectors.toMap(Counter::getCounterId, Counter::getId, (a, b) -> b));
					} else if (currentTemplate.getCounterTemplates() != null || currentTemplate.getCounters() != null){
						generateCounterIds(inputs);
					}
				}

				// Only the first result of the filled campaign is used.
				Campaign resultCampaign = getTemplatesEngineApi().fill(currentTemplate, wrapperValues);

				resultContainer = new CampaignTemplateContainer();

				CampaignResult res = resultCampaign.getResults().get(0);
				// The result goes through a JSON round trip: it is serialized,
				// TemplateStringFiller.fillTechParam replaces the technical parameters named by
				// the keys of inputs, and the text is read back into a CampaignResult.
				String resultString = mapper.writeValueAsString(res);

				if (currentAccumulation != null) {
					// Lets the result reference the accumulation's discount values as a technical
					// parameter.
					inputs.put("accumulationDiscountValues", currentAccumulation.getDiscountValuesAsString());
				}
				resultString = TemplateStringFiller.fillTechParam(resultString, inputs);
				res = mapper.readValue(resultString, CampaignResult.class);
				resultContainer.setResult(res);
				resultContainer.setCampaignType(currentTemplate.getObjectType());
				resultContainer.setResultTemplate(currentTemplate);

				// The raw variable values are stored on the result so edit mode can reload them in
				// initDataControls.
				switch(res.getType()) {
					case IMPACT:
						((CampaignResultImpact) res).setValues(wrapperValues);
						break;
					case KIT_OBJECT:
						((CampaignResultKitObject) res).setValues(wrapperValues);
						break;
					case COUPON:
						((CampaignResultCoupon) res).setValues(wrapperValues);
						break;
					default:
						log.warn("Unknown result {}", resultContainer.getResult());
						break;
				}

				// From here on, wrapperValues holds the display texts, which are used to fill the
				// result's name.
				wrapperValues = wrapper.getDisplays();

				resultContainer.getCatalogMap().putAll(currentCampaignCatalogs);
				resultContainer.getCampaignProductGroupMap().putAll(currentProductGroups);
				resultContainer.setShopIdForProductGroups(shopIdForProductCatalogs);
				resultContainer.getCampaignCardGroupMap().putAll(currentCardGroups);
				if (currentCouponSettings.get(currentTemplate.getId()) != null) {
					resultContainer.getCampaignCouponSettings().putAll(currentCouponSettings.get(currentTemplate.getId()));
				}
				resultContainer.setAccumulation(currentAccumulation);
				resultContainer.setLifeLimits(currentLifeLimits);
				resultContainer.setValut(currentValut);
				resultContainer.setSegmentGroups(segmentGroups);

				resultContainer.getResult().setName(getTemplatesEngineApi().getFilledName(currentTemplate, wrapperValues));

				if (resultContainer.getResult().getType() == CampaignResult.ResultType.KIT_OBJECT) {
					CampaignResultKitObject resultKitObject = (CampaignResultKitObject) resultContainer.getResult();
					if (!maxTimesCheck.getValue()) {
						resultKitObject.setMaxTimesNotSpecified(Boolean.FALSE);
						// The entered maximum goes through the same parameter substitution as the
						// result.
						resultKitObject.setMaxtimes(TemplateStringFiller.fillTechParam(impactBindView.getMaxTimes(), inputs));
					}
					resultKitObject.setByTmc(impactBindView.getByTmc());
					resultKitObject.setCartesian(impactBindView.getCartesian());
					resultKitObject.setDistributeByCheck(impactBindView.getDistributeByCheck());
				}

				// Counter options are applied only when the result has counters, mirroring how
				// initDataControls reads them.
				if (resultContainer.getResult() != null && !CollectionUtils.isEmpty(resultContainer.getResult().getCounters())) {
					resultContainer.getResult().setUseMaxPriorityForCounters(impactBindView.getUseMaxPriorityForCounters());
					if (BooleanUtils.isTrue(impactBindView.getCalculateAfterClose())) {
						addCounterQualifier(Qualifiers.AFTER_CLOSE);
					} else {
						removeCounterQualifier(Qualifiers.AFTER_CLOSE);
					}
					// BY_VALUT is added only when every counter's calculation contains check[...]
					// around paymentdata quoted with single quotes, backticks, double quotes or
					// doubled double quotes; otherwise it is removed from all counters. For
					// example, "sum(check['paymentdata'])" matches.
					String regex = ".*check\\[('paymentdata'|`paymentdata`|\\\"paymentdata\\\"|\\\"\\\"paymentdata\\\"\\\")\\].*";
					if (resultContainer.getResult().getCounters().stream().allMatch(e -> e.getCalculation().matches(regex))) {
						addCounterQualifier(Qualifiers.BY_VALUT);
					} else {
						removeCounterQualifier(Qualifiers.BY_VALUT);
					}
					resultContainer.getResult().getCounters().forEach(counter -> {
						// Names come from the counter-name window, looked up by counterId.
						counter.setName(counterNameSettingsWindow.getValue(counter.getCounterId()));
					});
				}

				// The subclass hook sees the finished container before the callback receives it.
				postResultProcessor(resultContainer);
				log.info("{}: Save campaign result. Result container: {}.", slidePanelService.getCurrentExpanded(), resultContainer);

				if (formCallback != null) {
					formCallback.accept(resultContainer);
				}
			} catch (NullPointerException | IOException | ClientException ex) {
				Notification.show("Произошла ошибка при сохранении результата. Результат не был сохранен.", Notification.Type.ERROR_MESSAGE);

				log.error("Error result saving", ex);

				resultContainer = null;
			} finally {
				close();
			}
		}
	}

	/**
	 * Prefers counter templates and generates ids only for those flagged isGenerateCounterId. If
	 * there are no counter templates, every template counter gets an id. Each id costs one call to
	 * loyaltyGenerateIdApi, and a ClientException aborts the save through the handler's catch.
	 */
	private void generateCounterIds(Map<String, String> inputs) throws ClientException {
		if (!CollectionUtils.isEmpty(currentTemplate.getCounterTemplates())) {
			currentTemplate.getCounterTemplates()
					.stream()
					.filter(counter -> BooleanUtils.isTrue(counter.getIsGenerateCounterId()))
					.forEach(counter -> inputs.put(counter.getCounterId(), loyaltyGenerateIdApi.generateIdCounter()));
		} else if (!CollectionUtils.isEmpty(currentTemplate.getCounters())){
			currentTemplate.getCounters()
					.forEach(counter -> inputs.put(counter.getCounterId(), loyaltyGenerateIdApi.generateIdCounter()));
		}
	}

	/**
	 * Collapses only the life-limit panel; used by that sub-form's save and cancel callbacks.
	 */
	private void closeForm()
	{
		slidePanelService.setExpanded(SlidePanelService.Location.LIFE_LIMIT, false);
	}


	/**
	 * Applies the qualifier to every counter of the current result; the caller has already checked
	 * that counters exist.
	 */
	private void addCounterQualifier(Qualifiers qualifier) {
		resultContainer.getResult()
				.getCounters()
				.forEach(counter -> counter.addQualifier(qualifier));
	}

	private void removeCounterQualifier(Qualifiers qualifier) {
		resultContainer.getResult()
				.getCounters()
				.forEach(counter -> counter.removeQualifier(qualifier));
	}

	protected abstract Class<? extends Campaign> getCampaignType();

	/**
	 * isAssignableFrom is true when the campaign type is DiscountCampaign itself or a type it
	 * extends or implements, and false for its subclasses. A null type counts as not a discount
	 * campaign.
	 */
	private boolean isDiscountType() {
		Class<? extends Campaign> aClass = getCampaignType();
		return aClass != null && aClass.isAssignableFrom(DiscountCampaign.class);
	}

	/**
	 * Removes catalogs added during this session that the container does not already hold. For
	 * example, with container catalogs {1} and session catalogs {1, 2}, only catalog 2 is removed;
	 * if the container has no catalogs, every session catalog is removed. Then the result is
	 * cleared and the form closes.
	 */
	private void cancelBtn() {
		if (!CollectionUtils.isEmpty(currentCampaignCatalogs)) {
			Collection<Catalog> removeCatalogs;
			if (!CollectionUtils.isEmpty(resultContainer.getCatalogMap())) {
				removeCatalogs = currentCampaignCatalogs.values()
						.stream()
						.filter(catalog -> !resultContainer.getCatalogMap().containsKey(catalog.getCatalogId()))
						.collect(Collectors.toList());
			} else {
				removeCatalogs = currentCampaignCatalogs.values();
			}
			if (!CollectionUtils.isEmpty(removeCatalogs)) {
				campaignChangeOperationsApi.removeCatalogs(removeCatalogs);
			}
		}
		resultContainer = null;
		close();
	}

	/**
	 * Set before activation; used by the catalog sub-forms and the product-group filter.
	 */
	public void setShopGroupLabels(Collection<ShopGroupLabel> shopGroupLabels) {
		this.shopGroupLabels = shopGroupLabels;
	}

	/**
	 * In edit mode, initDataControls overwrites this value with the container's shop id.
	 */
	public void setShopIdForProductCatalogs(String shopIdForProductCatalogs) {
		this.shopIdForProductCatalogs = shopIdForProductCatalogs;
	}

	/**
	 * Maps MAX to true and any other choice to false. In the other direction, null or false shows
	 * CAMPAIGN.
	 */
	private class ConverterPriorityToBoolean
			implements Converter<ResultImpactViewStateBuilder.PriorityCounters, Boolean>
	{
		@Override
		public com.vaadin.data.Result<Boolean> convertToModel(ResultImpactViewStateBuilder.PriorityCounters value, ValueContext valueContext) {
			return com.vaadin.data.Result.ok(ResultImpactViewStateBuilder.PriorityCounters.MAX == value);
		}

		@Override
		public ResultImpactViewStateBuilder.PriorityCounters convertToPresentation(Boolean value, ValueContext ctx) {
			return BooleanUtils.isTrue(value)
					? ResultImpactViewStateBuilder.PriorityCounters.MAX
					: ResultImpactViewStateBuilder.PriorityCounters.CAMPAIGN;
		}
	}

	private enum PriorityCounters {
		MAX("Максимальный"),
		CAMPAIGN("Приоритет акции"),
				;

		private String description;

		PriorityCounters(String description) {
			this.description = description;
		}

		public String getDescription() {
			return description;
		}

	}

	/**
	 * Opens the life-limit sub-form for one variable. Button data, when present, is the existing
	 * LifeLimit to edit. The callback stores the result in the wrapper, values and
	 * currentLifeLimits, then collapses the panel.
	 */
	private class OpenLifeLimitButtonHandler implements Button.ClickListener {
		private static final long serialVersionUID = 1L;

		private String id;

		public OpenLifeLimitButtonHandler(String id) {
			this.id = id;
		}

		@Override
		public void buttonClick(Button.ClickEvent event) {
			// A template without an id for this variable cannot link a life limit, so the sub-form
			// is not opened.
			if (StringUtils.isEmpty(this.id)) {
				log.error("Error in resultTemplate. LifeLimit od counter wasn't found. Template^ {}", currentTemplate);

				Notification.show("Ошибочный шаблон. Отсутствует переменная для задания срока действия счетчика", Notification.Type.WARNING_MESSAGE);
				return;
			}

			values.put(currentTemplate, wrapper.getValues());

			lifeLimitViewStateBuilder.setSimpleMode(false);
			lifeLimitViewStateBuilder.setTargetComponent(slidePanelService.getTargetPanel(SlidePanelService.Location.LIFE_LIMIT));
			if (event.getButton().getData() != null) {
				lifeLimitViewStateBuilder.setMode(Mode.EDIT);
				lifeLimitViewStateBuilder.setLifeLimit((LifeLimit) event.getButton().getData());
			} else {
				lifeLimitViewStateBuilder.setMode(Mode.ADD);
			}
			lifeLimitViewStateBuilder.setIdLifeLimit(this.id);
			lifeLimitViewStateBuilder.setCallback(new ILifeLimitViewStateBuilder.FormCallback() {

				@Override
				public void save(LifeLimit lifeLimit) {
					wrapper.setValues(OpenLifeLimitButtonHandler.this.id, lifeLimit);
					values.put(currentTemplate, wrapper.getValues());

					// Both branches leave the map holding the new life limit under its id.
					if (!currentLifeLimits.containsKey(lifeLimit.getId())) {
						currentLifeLimits.put(lifeLimit.getId(), lifeLimit);
					} else {
						currentLifeLimits.replace(lifeLimit.getId(), lifeLimit);
					}
					closeForm();
				}

				@Override
				public void cancel() {
					closeForm();
				}

			});
			lifeLimitViewStateBuilder.activateViewState();
			slidePanelService.setExpanded(SlidePanelService.Location.LIFE_LIMIT, true);
		}
	}

	/**
	 * Opens the accumulation sub-form, editing the Accumulation held in the button data if
	 * present. The callback makes the result the current accumulation, which save then stores on
	 * the container.
	 */
	private class OpenAccumulationDiscountButtonHandler implements Button.ClickListener {
		private static final long serialVersionUID = 1L;

		private String id;

		public OpenAccumulationDiscountButtonHandler(String id) {
			this.id = id;
		}

		@Override
		public void buttonClick(Button.ClickEvent event) {
			values.put(currentTemplate, wrapper.getValues());

			accumulationDiscountViewStateBuilder.setTargetComponent(slidePanelService.getTargetPanel(SlidePanelService.Location.ACCUMULATION));
			if (event.getButton().getData() != null) {
				accumulationDiscountViewStateBuilder.setMode(Mode.EDIT);
				accumulationDiscountViewStateBuilder.setAccumulationDiscount((Accumulation) event.getButton().getData());
			} else {
				accumulationDiscountViewStateBuilder.setMode(Mode.ADD);
			}
			accumulationDiscountViewStateBuilder.setCallback(accumulation -> {
				wrapper.setValues(id, accumulation);
				values.put(currentTemplate, wrapper.getValues());
				currentAccumulation = accumulation;

				if (!currentAccumulations.containsKey(accumulation.getId())) {
					currentAccumulations.put(accumulation.getId(), accumulation);
				} else {
					currentAccumulations.replace(accumulation.getId(), accumulation);
				}
			});
			accumulationDiscountViewStateBuilder.activateViewState();
			slidePanelService.setExpanded(SlidePanelService.Location.ACCUMULATION, true);
		}
	}

	/**
	 * Opens the coupon-generation sub-form. The form edits a deep clone of the button's settings,
	 * or of new empty settings, so the original stays unchanged until the callback replaces it.
	 */
	private class OpenCouponGenerationButtonHandler implements Button.ClickListener {
		private static final long serialVersionUID = 1L;

		private String id;

		public OpenCouponGenerationButtonHandler(String id) {
			this.id = id;
		}

		@Override
		public void buttonClick(Button.ClickEvent event) {
			values.put(currentTemplate, wrapper.getValues());

			couponGenerationViewStateBuilder.setTargetComponent(slidePanelService.getTargetPanel(
					SlidePanelService.Location.COUPON_GENERATION
			));

			Object obj = event.getButton().getData();
			CouponSettings oldSettings = obj != null ? (CouponSettings)obj : new CouponSettings();

			couponGenerationViewStateBuilder.setCouponSettings(new Cloner().deepClone(oldSettings));
			CouponSettings finalOldSettings = oldSettings;

			couponGenerationViewStateBuilder.setCallback(couponSettings -> {
				wrapper.setValues(id, couponSettings);
				values.put(currentTemplate, wrapper.getValues());
				Map<String, CouponSettings> settingsMap;
				if (currentCouponSettings != null) {
					settingsMap = currentCouponSettings.get(currentTemplate.getId());
					if (settingsMap == null) {
						settingsMap = new HashMap<>();
					}
					// If the edit changed the settings id, the entry under the old id is dropped
					// so the map never holds both. For example, with old id "a" and new id "b",
					// "a" is removed and "b" is added.
					if (!StringUtils.equals(finalOldSettings.getId(), couponSettings.getId())) {
						settingsMap.remove(finalOldSettings.getId());
					}
					settingsMap.put(couponSettings.getId(), couponSettings);
				} else {
					currentCouponSettings = new HashMap<>();
					settingsMap = new HashMap<>();
					settingsMap.put(couponSettings.getId(), couponSettings);
				}
				currentCouponSettings.put(currentTemplate.getId(), settingsMap);
			});
			couponGenerationViewStateBuilder.activateViewState();
			slidePanelService.setExpanded(SlidePanelService.Location.COUPON_GENERATION, true);
		}
	}

	/**
	 * Opens the card-group sub-form. Button data, when present, is the current group map. Groups
	 * are stored under the wrapper value the variable takes after the callback sets them.
	 */
	private class OpenCardGroupButtonHandler implements Button.ClickListener {
		private static final long serialVersionUID = 1L;

		private String id;

		public OpenCardGroupButtonHandler(String id) {
			this.id = id;
		}

		@Override
		public void buttonClick(Button.ClickEvent event) {
			Panel pan = slidePanelService.getTargetPanel(SlidePanelService.Location.CARD_GROUP);
			cardGroupViewStateBuilder.setTargetComponent(pan);
			if (event.getButton().getData() != null) {
				cardGroupViewStateBuilder.setMode(Mode.EDIT);
				cardGroupViewStateBuilder.setCardGroups((Map<String, SimpleCardGroup>) event.getButton().getData());
			} else {
				cardGroupViewStateBuilder.setMode(Mode.ADD);
			}
			cardGroupViewStateBuilder.setCallback(groups -> {
				wrapper.setValues(id, groups);
				values.put(currentTemplate, wrapper.getValues());
				currentCardGroups.put(wrapper.getValues().get(id), groups);
			});
			cardGroupViewStateBuilder.activateViewState();
			slidePanelService.setExpanded(SlidePanelService.Location.CARD_GROUP, true);
		}
	}

	/**
	 * All multi-item variable types share the PRODUCT_OPTIONS panel and differ only in the type
	 * passed to the builder. The selection lives only in the wrapper values.
	 */
	private class OpenMultiItemsButtonHandler implements Button.ClickListener {
		private static final long serialVersionUID = 1L;

		private String id;
		private VariableType variableType;

		public OpenMultiItemsButtonHandler(String id, VariableType variableType) {
			this.id = id;
			this.variableType = variableType;
		}

		@Override
		public void buttonClick(Button.ClickEvent event) {
			values.put(currentTemplate, wrapper.getValues());
			Panel pan = slidePanelService.getTargetPanel(SlidePanelService.Location.PRODUCT_OPTIONS);
			multiItemsViewStateBuilder.setTargetComponent(pan);
			multiItemsViewStateBuilder.setType(this.variableType);
			if (event.getButton().getData() != null) {
				multiItemsViewStateBuilder.setMode(Mode.EDIT);
				multiItemsViewStateBuilder.setMultiItems((List) event.getButton().getData());
			} else {
				multiItemsViewStateBuilder.setMode(Mode.ADD);
			}
			multiItemsViewStateBuilder.setCallback(items -> {
				wrapper.setValues(this.id, items);
				values.put(currentTemplate, wrapper.getValues());
			});
			multiItemsViewStateBuilder.activateViewState();
			slidePanelService.setExpanded(SlidePanelService.Location.PRODUCT_OPTIONS, true);
		}
	}

	/**
	 * Opens the segment-group chooser with the button's current SegmentGroup, which may be null.
	 * The saved group is kept under this variable's id.
	 */
	private class OpenSegmentGroupView implements Button.ClickListener {

		private final String id;

		public OpenSegmentGroupView(String id) {
			this.id = id;
		}

		@Override
		public void buttonClick(Button.ClickEvent event) {
			Panel pan = slidePanelService.getTargetPanel(SlidePanelService.Location.SEGMENT_GROUP_CHOICE);
			segmentChoiceForm.setTargetComponent(pan);

			segmentChoiceForm.open((SegmentGroup) event.getButton().getData())
					.assignActionToSaved(segmentGroup -> {
						wrapper.setValues(id, segmentGroup);
						values.put(currentTemplate, wrapper.getValues());
						segmentGroups.put(id, segmentGroup);
					});
			slidePanelService.setExpanded(SlidePanelService.Location.SEGMENT_GROUP_CHOICE, true);
		}
	}

	/**
	 * Opens the valut sub-form filtered by the current shop id. Button data decides only between
	 * EDIT and ADD mode. The callback sets the current valut, which save stores on the container.
	 */
	private class OpenValutButtonHandler implements Button.ClickListener {
		private static final long serialVersionUID = 1L;

		private String id;

		public OpenValutButtonHandler(String id) {
			this.id = id;
		}

		@Override
		public void buttonClick(Button.ClickEvent event) {
			if (!restCampaignDataApi.isAccessServer()) {
				Notification.show(TEXT_NOTIFICATION_NO_CS, Notification.Type.TRAY_NOTIFICATION);
				return;
			}
			values.put(currentTemplate, wrapper.getValues());
			Panel pan = slidePanelService.getTargetPanel(SlidePanelService.Location.VALUT);
			valutViewStateBuilder.defineFilter(shopIdForProductCatalogs);
			valutViewStateBuilder.setTargetComponent(pan);
			if (event.getButton().getData() != null) {
				valutViewStateBuilder.setMode(Mode.EDIT);
			} else {
				valutViewStateBuilder.setMode(Mode.ADD);
			}
			valutViewStateBuilder.setCallback(valut -> {
				wrapper.setValues(id, valut);
				values.put(currentTemplate, wrapper.getValues());
				currentValut = valut;

				if (!currentValuts.containsKey(valut.getCode().toString())) {
					currentValuts.put(valut.getCode().toString(), valut);
				} else {
					currentValuts.replace(valut.getCode().toString(), valut);
				}
			});
			valutViewStateBuilder.activateViewState();
			slidePanelService.setExpanded(SlidePanelService.Location.VALUT, true);
		}
	}

	/**
	 * Opens the product-group sub-form, filtered by the shop labels and shop id. The callback also
	 * replaces shopIdForProductCatalogs with the shop the user picked.
	 */
	private class OpenProductGroupButtonHandler implements Button.ClickListener {
		private static final long serialVersionUID = 1L;

		private String id;

		public OpenProductGroupButtonHandler(String id) {
			this.id = id;
		}

		@Override
		public void buttonClick(Button.ClickEvent event) {
			// BooleanUtils.isFalse blocks only on an explicit false.
			if (BooleanUtils.isFalse(restCampaignDataApi.isAccessServer())) {
				Notification.show(TEXT_NOTIFICATION_NO_CS, Notification.Type.TRAY_NOTIFICATION);
				return;
			}
			values.put(currentTemplate, wrapper.getValues());
			Panel pan = slidePanelService.getTargetPanel(SlidePanelService.Location.PRODUCT_GROUP);

			productGroupViewStateBuilder.defineFilterByShopLabels(shopGroupLabels, shopIdForProductCatalogs);

			productGroupViewStateBuilder.setTargetComponent(pan);
			if (event.getButton().getData() != null) {
				productGroupViewStateBuilder.setMode(Mode.EDIT);
				productGroupViewStateBuilder.setProductGroups((Map<String, CampaignProductGroup>) event.getButton().getData());
			} else {
				productGroupViewStateBuilder.setMode(Mode.ADD);
			}
			productGroupViewStateBuilder.setCallback((shopid, groups) -> {
				wrapper.setValues(id, groups);
				values.put(currentTemplate, wrapper.getValues());
				currentProductGroups.put(wrapper.getValues().get(id), groups);
				shopIdForProductCatalogs = shopid;
			});
			productGroupViewStateBuilder.activateViewState();
			slidePanelService.setExpanded(SlidePanelService.Location.PRODUCT_GROUP, true);
		}
	}

	@Data
	public static class ImpactBindView {
		@NotNull(message = "Значение не может быть пустым")
		private String maxTimes = "1";
		private Boolean byTmc = false;
		private Boolean cartesian = false;
		private Boolean useMaxPriorityForCounters = false;
		private Boolean calculateAfterClose = false;
		private Boolean discountByValut = false;
		private Boolean distributeByCheck = false;
	}

	/**
	 * Filter options for the template table. Every value except ALL corresponds to a
	 * ResultTemplateTag of the same name.
	 */
	private enum ResultType {
		ALL("Все воздействия"),
		PERCENT("Процентные"),
		SUMM("Суммовые"),
		INDEX("Спец. цена"),
		SPECIFIED("Заданная цена");

		private final String name;

		ResultType(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}
}
