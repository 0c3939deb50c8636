/*
 * Shows a form for picking a condition template from a filterable table and filling in its
 * variables. It then builds a CampaignCondition whose expression and description come from a
 * template engine that subclasses supply. The condition and the groups, catalogs, valuts and
 * segment groups chosen for it are packed into a CampaignTemplateContainer and passed to a
 * FormCallback. claraReadyPhase runs first and wires the UI. The setters (mode, target, callback,
 * and for editing the container and condition) must come before activateViewState, which loads
 * data and selects the template. Variable buttons open side panels through SlidePanelService, and
 * their callbacks write results into the shared wrapper and maps; save or cancel ends in close(),
 * which resets that state.
 */
package su.obvaza.viewstate.impl;

import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.HorizontalSplitPanel;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.SingleComponentContainer;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.util.BeanItemContainer;
import com.vaadin.v7.data.util.ObjectProperty;
import com.vaadin.v7.data.util.filter.SimpleStringFilter;
import com.vaadin.v7.event.FieldEvents;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.RichTextArea;
import com.vaadin.v7.ui.Table;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.exceptions.ClientException;
import su.obvaza.loyalty.api.models.CampaignCondition;
import su.obvaza.loyalty.api.models.CampaignProductGroup;
import su.obvaza.loyalty.api.models.CampaignTemplateContainer;
import su.obvaza.loyalty.api.models.ShopGroupLabel;
import su.obvaza.loyalty.api.models.SimpleCardGroup;
import su.obvaza.loyalty.api.models.Valut;
import su.obvaza.loyalty.api.models.bi.SegmentGroup;
import su.obvaza.loyalty.api.models.catalogs.Catalog;
import su.obvaza.loyalty.api.models.template.ConditionTemplate;
import su.obvaza.loyalty.api.models.template.TemplateVariable;
import su.obvaza.loyalty.api.models.template.VariableType;
import su.obvaza.loyalty.api.template.engine.condition.IConditionTemplateEngineBaseApi;
import su.obvaza.viewstate.ICardGroupViewStateBuilder;
import su.obvaza.viewstate.IConditionViewStateBuilder;
import su.obvaza.viewstate.IMultiItemsViewStateBuilder;
import su.obvaza.viewstate.IProductGroupViewStateBuilder;
import su.obvaza.viewstate.IValutViewStateBuilder;
import su.obvaza.viewstate.impl.catalog.CatalogViewStateBuilder;
import su.obvaza.viewstate.impl.catalog.ProductListViewStateBuilder;

/**
 * Abstract because the template engine comes from getTemplatesEngineApi(); all other form logic is
 * here.
 */
public abstract class ConditionView implements IConditionViewStateBuilder {

    private static final Logger log = LoggerFactory.getLogger(ConditionView.class);
    /**
     * Shown as a tray notification when the card group button finds the server access check
     * returning false.
     */
    private static final String TEXT_NOTIFICATION_NO_CS = "Нет связи с кассовым сервером. Обратитесь к администратору.";

    /**
     * Receives rootBlock as its content on every activateViewState call.
     */
    private SingleComponentContainer target;
    private ModeForm.Mode mode;
    /**
     * Holds the controls for the currently selected template; a new one is built on each template
     * selection and it is nulled by close().
     */
    private ComponentWrapper wrapper;

    /**
     * Both the lambdas in the button handlers and the save handler read this field when they run,
     * not when they are created.
     */
    private ConditionTemplate currentTemplate;
    private BeanItemContainer<ConditionTemplate> container;
    /**
     * Staging map for values pushed into freshly built controls; fillTemplateControls clears it
     * once they are applied.
     */
    private Map<String, String> currentValues;
    /**
     * Input in edit mode; after a successful save it is replaced by a new container, and cancel
     * sets it to null.
     */
    private CampaignTemplateContainer conditionContainer;
    /**
     * Reset by setMode(ADD), replaced by the product group panel callback, and used to filter the
     * valut and product group panels.
     */
    private String shopIdForProductGroups;
    /**
     * In EDIT mode this must be set through setCondition before saving, because the save handler
     * mutates it rather than creating one.
     */
    private CampaignCondition resultCondition;

    private FormCallback formCallback;
    private Map<Integer, Catalog> currentCampaignCatalogs;
    /**
     * Starts as an empty set so the product group and catalog panels always receive a non-null
     * collection unless a caller sets null.
     */
    private Collection<ShopGroupLabel> shopGroupLabels = new HashSet<>();

    /**
     * Remembers the entered values per template, so switching away from a template and back
     * restores what was typed.
     */
    private Map<ConditionTemplate, Map<String, String>> values;
    /**
     * Keyed by the string the wrapper stores for the variable after setValues, as is
     * currentProductGroups; segment groups are keyed by variable id instead.
     */
    private Map<String, Map<String, SimpleCardGroup>> currentCardGroups;
    private Map<String, Map<String, CampaignProductGroup>> currentProductGroups;
    private Valut currentValut;
    private Map<String, Valut> currentValuts;
    private Map<String, SegmentGroup> currentSegmentGroups;
    /**
     * Kept so the previous name filter can be removed before a new one is added.
     */
    private SimpleStringFilter nameFilter;

    @UiField("ConditionContent") private HorizontalSplitPanel splitPanel;
    @UiField("ConditionFillerPanel") private Panel conditionFillerPanel;
    @UiField("conditionTitleLbl") private Label headerLabel;
    @UiField("ConditionForm") private VerticalLayout rootBlock;
    @UiField("saveConditionBtn") private Button save;
    @UiField("ConditionTemplateList") private VerticalLayout conditionTemplateList;
    @UiField("conditionTemplateDescriptionLbl") private RichTextArea descriptionLbl;
    /**
     * Backs the read-only description area; the table selection handler and close() write to it.
     */
    private ObjectProperty<String> descriptionValue;
    @UiField("templatesTable") private Table templatesTable;
    @UiField("cancelConditionBtn") private Button cancel;
    @UiField("ConditionFillerDynamic") private CssLayout cssLayout;
    @UiField("templatesTableFilterText") private TextField tableFilter;

    @Autowired @Lazy private IMultiItemsViewStateBuilder multiItemsViewStateBuilder;
    @Autowired @Lazy private SlidePanelService slidePanelService;
    @Autowired @Lazy private ProductListViewStateBuilder productListViewStateBuilder;
    @Autowired @Lazy private CatalogViewStateBuilder catalogViewStateBuilder;
    @Autowired @Lazy private IProductGroupViewStateBuilder productGroupViewStateBuilder;
    @Autowired @Lazy private ICardGroupViewStateBuilder cardGroupViewStateBuilder;
    @Autowired @Lazy private IValutViewStateBuilder valutViewStateBuilder;

    @Autowired private ICampaignDataApi restCampaignDataApi;

    @Autowired private OpenCatalogService openCatalogService;
    @Autowired private SegmentChoiceForm segmentChoiceForm;

    /**
     * Supplies the template list and fills each saved condition's expression and description.
     */
    protected abstract IConditionTemplateEngineBaseApi getTemplatesEngineApi();

    @Override
    public void claraReadyPhase() {
        currentValues = new HashMap<>();
        currentCampaignCatalogs = new HashMap<>();
        values = new HashMap<>();

        save.addClickListener(new SaveConditionButtonHandler());
        cancel.addClickListener(new CancelConditionButtonHandler());

        container = new BeanItemContainer<>(ConditionTemplate.class);
        // The same list is reloaded on each activation in initDataControls.
        container.addAll(getTemplatesEngineApi().getTemplates());
        templatesTable.setContainerDataSource(container);
        templatesTable.setVisibleColumns(new Object[] {"id", "name"});
        // Only the name column shows by default; the id column can be uncollapsed, and the name
        // column cannot be collapsed.
        templatesTable.setColumnCollapsed("id", true);
        templatesTable.setColumnHeader("id", "№");
        templatesTable.setColumnHeader("name", "Название шаблона");
        templatesTable.setColumnCollapsible("name", false);
        // Vaadin treats -1 as an undefined width, so the column sizes to its content.
        templatesTable.setColumnWidth("name", -1);
        templatesTable.addValueChangeListener(new TemplatesTableValueChangeHandler());
        // The intersection cast makes the lambda serializable, as Vaadin session state must be.
        tableFilter.addTextChangeListener((FieldEvents.TextChangeListener & Serializable) e -> {
            String filterText = e.getText();
            // Removing the old filter first keeps filters from stacking; with empty or null text
            // no filter stays, so every template shows.
            if (nameFilter != null) {
                container.removeContainerFilter(nameFilter);
                nameFilter = null;
            }
            if (filterText != null && !filterText.isEmpty()) {
                // ignoreCase is true and onlyMatchPrefix is false, so typing "disc" also matches a
                // name such as "Big Discount".
                nameFilter = new SimpleStringFilter("name", filterText, true, false);
                container.addContainerFilter(nameFilter);
            }
        });

        descriptionValue = new ObjectProperty<>("");
        descriptionLbl.setPropertyDataSource(descriptionValue);
        // Set read-only after binding, so only descriptionValue changes the shown text.
        descriptionLbl.setReadOnly(true);
    }

    
    @Override
    public void activateViewState() {
        log.info("{}: Condition form activated with mode {}.", slidePanelService.getCurrentExpanded(), mode);

        // rootBlock appears only in the component given through setTargetComponent, which must
        // therefore be called first.
        target.setContent(rootBlock);
        setFormCaption();
        currentCardGroups = new HashMap<>();
        currentCampaignCatalogs = new HashMap<>();
        currentProductGroups = new HashMap<>();
        currentValuts = new HashMap<>();
        currentSegmentGroups = new HashMap<>();

        initDataControls();
    }

    /**
     * In ADD mode only an empty container is made; otherwise conditionContainer must be non-null
     * and carry a condition with a template.
     */
    private void initDataControls() {
        container.removeAllItems();
        container.addAll(getTemplatesEngineApi().getTemplates());

        // ADD is compared first, so any other mode, including a null one, takes the edit path.
        if (ModeForm.Mode.ADD == mode) {
            conditionContainer = new CampaignTemplateContainer();
        } else {
            currentTemplate = conditionContainer.getCondition().getTemplate();
            currentCardGroups.putAll(conditionContainer.getCampaignCardGroupMap());
            currentProductGroups.putAll(conditionContainer.getCampaignProductGroupMap());
            currentValues.putAll(conditionContainer.getCondition().getValues());
            currentCampaignCatalogs.putAll(conditionContainer.getCatalogMap());
            currentValut = conditionContainer.getConditionValut();
            if (currentValut != null) {
                // Uses the code's string form as key, the same key the valut panel callback uses.
                currentValuts.put(currentValut.getCode().toString(), currentValut);
            }
            currentSegmentGroups.putAll(conditionContainer.getSegmentGroups());
            // Stores the loaded values under the template so the selection handler finds them and
            // pushes them into the new controls.
            values.put(currentTemplate, currentValues);

            // A template that the engine no longer lists is inserted at the top, so it can still
            // be selected and shown.
            if (!container.containsId(currentTemplate)) {
                container.addItemAt(0, currentTemplate);
            }
            // Selecting fires TemplatesTableValueChangeHandler, which builds the controls and
            // fills them, so the copies above must come first.
            templatesTable.select(currentTemplate);

            shopIdForProductGroups = conditionContainer.getShopIdForProductGroups();

            log.debug("fill current template {}", currentTemplate.getId());
        }
    }
    
    
    /**
     * Resets the per-edit state and UI so the next activation starts blank; conditionContainer and
     * the catalog map are left as they are.
     */
    private void close() {
        log.info("{}: Exit from form", getViewLocation());

        resultCondition = null;
        currentTemplate = null;
        currentValut = null;
        currentValues.clear();
        currentProductGroups.clear();
        currentCardGroups.clear();
        currentValuts.clear();
        currentSegmentGroups.clear();
        values.clear();
        wrapper = null;
        // Clearing the field text alone does not drop the filter, so the container filters are
        // removed explicitly as well.
        tableFilter.clear();
        container.removeAllContainerFilters();

        cssLayout.removeAllComponents();
        cssLayout.addComponent(new Label("Выберите шаблон условия"));
        descriptionValue.setValue("");
        // The selection handler ignores null, so the placeholder label added above stays in place.
        templatesTable.select(null);

        conditionFillerPanel.removeStyleName("colorRed");
        // Collapses this form's own slide panel.
        slidePanelService.setExpanded(getViewLocation(), false);
    }

    @Override
    public CampaignCondition getCondition() {
        return resultCondition;
    }

    @Override
    public void setCondition(CampaignCondition resultCondition) {
        this.resultCondition = resultCondition;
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
     * Must run before activateViewState, since the captions and initDataControls both branch on
     * mode.
     */
    @Override
    public void setMode(ModeForm.Mode mode) {
        this.mode = mode;
        if (mode == ModeForm.Mode.ADD) {
            // Keeps a shop chosen in an earlier edit from filtering the panels of a new condition.
            shopIdForProductGroups = null;
        }
    }

    /**
     * All three captions come from ModeForm by mode, so the header and buttons read differently in
     * add and edit modes.
     */
    private void setFormCaption() {
        headerLabel.setValue(ModeForm.getTitle(mode, ModeForm.Entity.CONDITION));
        cancel.setCaption(ModeForm.getTextCancel(mode, ModeForm.Entity.CONDITION));
        save.setCaption(ModeForm.getTextSave(mode, ModeForm.Entity.CONDITION));
    }

    public ModeForm.Mode getMode() {
        return mode;
    }

    @Override
    public void setCampaignCondition(CampaignTemplateContainer currentContainer) {
        this.conditionContainer = currentContainer;
    }

    @Override
    public CampaignTemplateContainer getCampaignCondition() {
        return conditionContainer;
    }

    @Override
    public void setFormCallback(FormCallback formCallback) {
        this.formCallback = formCallback;
    }

    @Override
    public void setShopIdForProductGroups(String shopIdForProductGroups) {
        this.shopIdForProductGroups = shopIdForProductGroups;
    }

    @Override
    public void setShopGroupLabels(Collection<ShopGroupLabel> shopGroupLabels) {
        this.shopGroupLabels = shopGroupLabels;
    }

    /**
     * accept receives the built container after a successful save and cancel runs on the cancel
     * button; close() follows both.
     */
    public interface FormCallback {
        void accept(CampaignTemplateContainer conditionContainer);

        void cancel();
    }

    /*-------------------------
     * Контроллы для блоков
     *-------------------------*/

    private class OpenMultiItemsButtonHandler implements Button.ClickListener {

        private static final long serialVersionUID = 1L;
        /**
         * Id of the template variable this button fills; the panel result is written into the
         * wrapper under it.
         */
        private String id;
        private VariableType variableType;

        public OpenMultiItemsButtonHandler(String id, VariableType variableType) {
            this.id = id;
            this.variableType = variableType;
        }

        /**
         * Non-null button data means items already exist, so the panel opens in EDIT mode with
         * that list; otherwise it opens in ADD mode.
         */
        @Override
        public void buttonClick(Button.ClickEvent event) {
            Panel pan = slidePanelService.getTargetPanel(SlidePanelService.Location.PRODUCT_OPTIONS);
            multiItemsViewStateBuilder.setTargetComponent(pan);

            multiItemsViewStateBuilder.setType(variableType);

            if (event.getButton().getData() != null) {
                multiItemsViewStateBuilder.setMode(ModeForm.Mode.EDIT);
                multiItemsViewStateBuilder.setMultiItems((List) event.getButton().getData());
            } else {
                multiItemsViewStateBuilder.setMode(ModeForm.Mode.ADD);
            }

            // The callback is set before activateViewState so the panel has it from the start; it
            // stores the options and takes a snapshot of the values for the current template.
            multiItemsViewStateBuilder.setCallback(options -> {
                wrapper.setValues(id, options);
                values.put(currentTemplate, wrapper.getValues());
            });

            multiItemsViewStateBuilder.activateViewState();
            slidePanelService.setExpanded(SlidePanelService.Location.PRODUCT_OPTIONS, true);
        }
    }

    private class OpenValutButtonHandler implements Button.ClickListener {

        private static final long serialVersionUID = 1L;
        private String id;

        public OpenValutButtonHandler(String id) {
            this.id = id;
        }

        @Override
        public void buttonClick(Button.ClickEvent event) {
            // Stores the entries made so far under the template before the panel opens.
            values.put(currentTemplate, wrapper.getValues());

            Panel pan = slidePanelService.getTargetPanel(SlidePanelService.Location.VALUT);
            // Limits the valut choices by the shop last picked in the product group panel.
            valutViewStateBuilder.defineFilter(shopIdForProductGroups);
            valutViewStateBuilder.setTargetComponent(pan);
            if (event.getButton().getData() != null) {
                valutViewStateBuilder.setMode(ModeForm.Mode.EDIT);
            } else {
                valutViewStateBuilder.setMode(ModeForm.Mode.ADD);
            }

            // Updates the wrapper, the values snapshot and currentValut; either branch below
            // leaves the valut stored under its code string.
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

    private class OpenCardGroupButtonHandler implements Button.ClickListener {

        private static final long serialVersionUID = 1L;
        private String id;

        public OpenCardGroupButtonHandler(String id) {
            this.id = id;
        }
        @Override
        public void buttonClick(Button.ClickEvent event) {
            // Only an explicit FALSE stops here; both TRUE and a null result go on to open the
            // panel.
            if(Boolean.FALSE.equals(restCampaignDataApi.isAccessServer())){
                Notification.show(TEXT_NOTIFICATION_NO_CS, Notification.Type.TRAY_NOTIFICATION);
                return;
            }

            Panel pan = slidePanelService.getTargetPanel(SlidePanelService.Location.CARD_GROUP);
            cardGroupViewStateBuilder.setTargetComponent(pan);
            if (event.getButton().getData() != null) {
                cardGroupViewStateBuilder.setMode(ModeForm.Mode.EDIT);
                // The button data is taken to be the map of groups already chosen for this
                // variable.
                cardGroupViewStateBuilder.setCardGroups((Map<String, SimpleCardGroup>) event.getButton().getData());
            } else {
                cardGroupViewStateBuilder.setMode(ModeForm.Mode.ADD);
            }

            cardGroupViewStateBuilder.setCallback(groups -> {
                wrapper.setValues(id, groups);
                values.put(currentTemplate, wrapper.getValues());
                // The key is read back from the wrapper after setValues, so it is whatever string
                // the wrapper derives from these groups.
                currentCardGroups.put(wrapper.getValues().get(id), groups);
            });

            cardGroupViewStateBuilder.activateViewState();
            slidePanelService.setExpanded(SlidePanelService.Location.CARD_GROUP, true);
        }
    }

    private class OpenProductGroupButtonHandler implements Button.ClickListener {

        private static final long serialVersionUID = 1L;
        private String id;

        public OpenProductGroupButtonHandler(String id) {
            this.id = id;
        }

        @Override
        public void buttonClick(Button.ClickEvent event) {
            // Stores the current entries before the panel opens, as the valut handler does.
            values.put(currentTemplate, wrapper.getValues());

            Panel pan = slidePanelService.getTargetPanel(SlidePanelService.Location.PRODUCT_GROUP);
            // Filters the groups by the shop labels and by the shop chosen before.
            productGroupViewStateBuilder.defineFilterByShopLabels(shopGroupLabels, shopIdForProductGroups);
            productGroupViewStateBuilder.setTargetComponent(pan);
            if (event.getButton().getData() != null) {
                productGroupViewStateBuilder.setMode(ModeForm.Mode.EDIT);
                productGroupViewStateBuilder.setProductGroups((Map<String, CampaignProductGroup>)
                        event.getButton().getData());
            } else {
                productGroupViewStateBuilder.setMode(ModeForm.Mode.ADD);
            }

            // Besides the groups, records the shop the panel returns; it is saved into the
            // container and used by later panel filters.
            productGroupViewStateBuilder.setCallback((shopid, group) -> {
                wrapper.setValues(id, group);
                values.put(currentTemplate, wrapper.getValues());
                currentProductGroups.put(wrapper.getValues().get(id), group);
                shopIdForProductGroups = shopid;
            });
            productGroupViewStateBuilder.activateViewState();
            slidePanelService.setExpanded(SlidePanelService.Location.PRODUCT_GROUP, true);
        }
    }

    private class OpenSegmentGroupView implements Button.ClickListener {

        private final String id;

        public OpenSegmentGroupView(String id) {
            this.id = id;
        }

        @Override
        public void buttonClick(Button.ClickEvent event) {
            // The button data is cast to SegmentGroup as the current choice; a null value casts to
            // null.
            Panel pan = slidePanelService.getTargetPanel(SlidePanelService.Location.SEGMENT_GROUP_CHOICE);
            segmentChoiceForm.setTargetComponent(pan);
            segmentChoiceForm.open((SegmentGroup) event.getButton().getData())
                             .assignActionToSaved(segmentGroup -> {
                wrapper.setValues(id, segmentGroup);
                values.put(currentTemplate, wrapper.getValues());
                // Unlike the card and product group maps, segment groups are keyed by the variable
                // id itself.
                currentSegmentGroups.put(id, segmentGroup);
            });
            slidePanelService.setExpanded(SlidePanelService.Location.SEGMENT_GROUP_CHOICE, true);
        }
    }

    /*------------
     * Обработчики
     *------------*/

    private class SaveConditionButtonHandler implements Button.ClickListener {

        @Override
        public void buttonClick(Button.ClickEvent event) {
            try {
                // The template check is skipped in EDIT mode, where the template comes from the
                // loaded condition.
                if ((ModeForm.Mode.EDIT != mode) && (templatesTable.getValue() == null)) {
                    Notification.show("Не выбран шаблон условия", Notification.Type.WARNING_MESSAGE);
                    // The red style marks the template area; a later pass of this check, a new
                    // selection or close() removes it.
                    conditionFillerPanel.addStyleName("colorRed");
                    return;
                } else {
                    conditionFillerPanel.removeStyleName("colorRed");
                }

                if (wrapper.isIncomplete()) {
                    Notification.show("Нужно заполнить все поля выбранного условия",
                                      Notification.Type.WARNING_MESSAGE);
                    return;
                }

                if (!wrapper.isValid()) {
                    Notification.show("Некоторые поля шаблона заполнены ошибочными значениями",
                                      Notification.Type.WARNING_MESSAGE);
                    return;
                }

                Map<String, String> wrapValues = wrapper.getValues();
                // For a mode other than ADD or EDIT, resultCondition is used as it already is.
                if (mode == ModeForm.Mode.ADD) {
                    resultCondition = new CampaignCondition(currentTemplate);
                } else if (mode == ModeForm.Mode.EDIT) {
                    resultCondition.setTemplate(currentTemplate);
                }
                resultCondition.setType(currentTemplate.getType());
                resultCondition.setValues(wrapValues);
                // The expression is filled from the raw values, and the description from the
                // wrapper's display strings.
                resultCondition.setExpression(getTemplatesEngineApi().fillExpression(currentTemplate, wrapValues));
                resultCondition.setDescription(getTemplatesEngineApi().fillDescription(currentTemplate,
                                                                                       wrapper.getDisplays()));

                // Template tags are appended to the condition's existing tags, so in EDIT mode
                // earlier tags stay; if the template has none, existing tags are cleared.
                if (currentTemplate.getTags() != null) {
                    resultCondition.getTags().addAll(currentTemplate.getTags());
                } else if (resultCondition.getTags() != null) {
                    resultCondition.getTags().clear();
                }

                // A new container is always built from the current maps and shop id, even in EDIT
                // mode.
                conditionContainer = new CampaignTemplateContainer();
                conditionContainer.setCondition(resultCondition);
                conditionContainer.setCampaignCardGroupMap(currentCardGroups);
                conditionContainer.setCampaignProductGroupMap(currentProductGroups);
                conditionContainer.setCatalogMap(currentCampaignCatalogs);
                conditionContainer.setConditionValut(currentValut);
                conditionContainer.setShopIdForProductGroups(shopIdForProductGroups);
                conditionContainer.setSegmentGroups(currentSegmentGroups);

                log.info("{}: Save campaign condition. Condition container: {}.",
                          slidePanelService.getCurrentExpanded(), conditionContainer);

                // accept runs before close() clears the current maps, so the callback sees them
                // filled.
                if (formCallback != null) {
                    formCallback.accept(conditionContainer);
                }
            } catch (ClientException ex) {
                Notification.show("Произошла ошибка при сохранении условия. Условие не было сохранено.",
                                  Notification.Type.ERROR_MESSAGE);
                log.error("Error condition saving", ex);
                return;
            }

            close();
        }
    }

    private class CancelConditionButtonHandler implements Button.ClickListener {

        @Override
        public void buttonClick(Button.ClickEvent event) {
            // The container is set to null before cancel is called, so getCampaignCondition
            // returns null during and after cancel.
            conditionContainer = null;
            if (formCallback != null) {
                formCallback.cancel();
            }
            close();
        }
    }

    private class TemplatesTableValueChangeHandler implements Property.ValueChangeListener {

        @Override
        public void valueChange(Property.ValueChangeEvent event) {
            // A null selection, as from close(), is ignored, and the current controls stay as they
            // are.
            if (event.getProperty().getValue() != null) {
                // On the first selection there is no wrapper yet, so there is nothing to save.
                if (currentTemplate != null && wrapper != null) { // то есть не первый вход
                    values.put(currentTemplate, wrapper.getValues());
                    log.debug("Store field values on template changes: {} for tempalte: {}",
                                   values.get(currentTemplate), currentTemplate.getId());
                }
                currentTemplate = (ConditionTemplate) event.getProperty().getValue();
                log.debug("Condition template in table selected: {}", currentTemplate);

                // крутим центрирование
                com.vaadin.ui.VerticalLayout temp = new com.vaadin.ui.VerticalLayout();
                temp.setSpacing(false);
                temp.setMargin(false);
                temp.setSizeFull();
                temp.addComponent(cssLayout);
                temp.setComponentAlignment(cssLayout, Alignment.MIDDLE_CENTER);
                conditionFillerPanel.setContent(temp);

                templateToForm(currentTemplate);
                // Falls back to a fixed text when the description is null or empty.
                if (currentTemplate.getDescription() != null && !currentTemplate.getDescription().isEmpty()) {
                    descriptionValue.setValue(currentTemplate.getDescription());
                } else {
                    descriptionValue.setValue("У выбранного шаблона нет описания");
                }
                conditionFillerPanel.removeStyleName("colorRed");
            }
        }

        /**
         * Only runs when staged values exist; after they are pushed into the wrapper with the
         * related maps, clearing them keeps them from being applied twice.
         */
        private void fillTemplateControls() {
             // проставляем в контроллы данные, которые были заполнены ранее
            if (!(currentValues.isEmpty())) {
                log.debug("Fill controls on result with values: {}", currentValues);

                wrapper.setValues(currentValues, currentCampaignCatalogs, currentProductGroups, currentCardGroups,
                                  null, null, currentValuts, currentSegmentGroups);
                currentValues.clear();
            }
        }

        /**
         * Builds a new wrapper from the template's variables, gives each button the handler for
         * its variable type, lays out the controls and restores any stored values.
         */
        private void templateToForm(ConditionTemplate template) {
            Map<String, TemplateVariable> map = template.getLiveText();

            // создаем обертку и обработчики кнопок
            wrapper = new ComponentWrapper();
            wrapper.init(map);
            log.debug("New component wrapper created and initialized with variables: {}", map);

            for (String btnId : wrapper.getButtons().keySet()) {
                Button button = wrapper.getButtons().get(btnId);
                // Each button id must be a key in the template's variable map, or the lookup
                // returns null.
                switch (map.get(btnId).getType()) {
                    case CARD_GROUPS:
                        button.addClickListener(new OpenCardGroupButtonHandler(btnId));
                        break;
                    case PRODUCT_GROUPS:
                        button.addClickListener(new OpenProductGroupButtonHandler(btnId));
                        break;
                    case PRODUCT_OPTIONS:
                        button.addClickListener(
                                new OpenMultiItemsButtonHandler(btnId, VariableType.PRODUCT_OPTIONS));
                        break;
                    case CODES:
                        button.addClickListener(new OpenMultiItemsButtonHandler(btnId, VariableType.CODES));
                        break;
                    case CARDS:
                        button.addClickListener(new OpenMultiItemsButtonHandler(btnId, VariableType.CARDS));
                        break;
                    case BARCODES:
                        button.addClickListener(new OpenMultiItemsButtonHandler(btnId, VariableType.BARCODES));
                        break;
                    case MULTI_STRING:
                        button.addClickListener(
                                new OpenMultiItemsButtonHandler(btnId, VariableType.MULTI_STRING));
                        break;
                    case MULTI_TEXT:
                        button.addClickListener(new OpenMultiItemsButtonHandler(btnId, VariableType.MULTI_TEXT));
                        break;
                    case MULTI_INT:
                        button.addClickListener(new OpenMultiItemsButtonHandler(btnId, VariableType.MULTI_INT));
                        break;
                    case MULTI_DOUBLE:
                        button.addClickListener(
                                new OpenMultiItemsButtonHandler(btnId, VariableType.MULTI_DOUBLE));
                        break;
                    case VALUT:
                        button.addClickListener(new OpenValutButtonHandler(btnId));
                        break;
                    case PRODUCT_LIST:
                        // The runnable stores the values before the catalog panel opens; the
                        // result callback writes the catalog and records it under its catalog id.
                        button.addClickListener((Button.ClickListener & Serializable) e ->
                                openCatalogService.open(e,
                                                        btnId,
                                                        productListViewStateBuilder,
                                                        () -> values.put(currentTemplate, wrapper.getValues()),
                                                        (id, newCatalog) -> {
                                                            wrapper.setValues(id, newCatalog);
                                                            values.put(currentTemplate, wrapper.getValues());
                                                            currentCampaignCatalogs.put(newCatalog.getCatalogId(), newCatalog);
                                                        },
                                                        shopGroupLabels));
                        break;
                    case CATALOG:
                        // Same flow as PRODUCT_LIST but through the catalog builder.
                        button.addClickListener((Button.ClickListener & Serializable) e ->
                                openCatalogService.open(e,
                                                        btnId,
                                                        catalogViewStateBuilder,
                                                        () -> values.put(currentTemplate, wrapper.getValues()),
                                                        (id, newCatalog) -> {
                                                            wrapper.setValues(id, newCatalog);
                                                            values.put(currentTemplate, wrapper.getValues());
                                                            currentCampaignCatalogs.put(newCatalog.getCatalogId(), newCatalog);
                                                        },
                                                        shopGroupLabels));
                        break;
                    case SEGMENT_GROUP:
                        button.addClickListener(new OpenSegmentGroupView(btnId));
                        break;
                    // Buttons of any other variable type get no click listener.
                    default:
                }
            }
            // The old controls are removed first so that only the new template's controls are
            // shown.
            cssLayout.removeAllComponents();
            for (Component component : wrapper.getControls()) {
                component.addStyleName("middleAlignment");
                cssLayout.addComponent(component);
            }

            // Stored values exist when this template was selected before or was loaded in edit
            // mode.
            if (values.get(template) != null) {
                currentValues.putAll(values.get(template));
                fillTemplateControls();
            }
        }
    }
}
