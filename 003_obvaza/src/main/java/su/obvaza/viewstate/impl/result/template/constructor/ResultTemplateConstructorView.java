/*
 * Drives a Vaadin editor form for one ResultTemplate: a calculation expression, its variable
 * table, a "live text" strip of draggable pills, attached condition templates, tags, rate type and
 * object type. claraReadyPhase wires the bound UI fields and creates the shared containers and
 * layouts once; activateViewState then loads the template set through setResultTemplate into the
 * form, placing the editor into the container set through setTargetComponent, so both setters and
 * claraReadyPhase must run before it. Edits to the expression, conditions and live text keep
 * variableContainer and the pill error markers in step through checkLiveText. Pressing save
 * validates the form, fills a ResultTemplateBuilder and hands the built template to
 * FormCallback.save; cancel only calls FormCallback.cancel.
 */
package su.obvaza.viewstate.impl.result.template.constructor;

import com.rits.cloning.Cloner;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.DragAndDropWrapper;
import com.vaadin.ui.HorizontalSplitPanel;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.PopupView;
import com.vaadin.ui.SingleComponentContainer;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.VerticalSplitPanel;
import com.vaadin.ui.Window;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.util.BeanItemContainer;
import com.vaadin.v7.data.util.HierarchicalContainer;
import com.vaadin.v7.event.FieldEvents;
import com.vaadin.v7.ui.CheckBox;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.Table;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.TreeTable;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.ISyntaxTreeApi;
import su.obvaza.loyalty.api.models.CampaignObjectType;
import su.obvaza.loyalty.api.models.CampaignResult;
import su.obvaza.loyalty.api.models.DiscountRate;
import su.obvaza.loyalty.api.models.template.ConditionTemplate;
import su.obvaza.loyalty.api.models.template.CounterTemplate;
import su.obvaza.loyalty.api.models.template.ResultTemplate;
import su.obvaza.loyalty.api.models.template.TemplateVariable;
import su.obvaza.loyalty.api.models.template.VariableType;
import su.obvaza.loyalty.api.models.utils.LoyaltyConstants;
import su.obvaza.loyalty.api.models.xml.SyntaxResources;
import su.obvaza.loyalty.utils.ResultTemplateBuilder;
import su.obvaza.loyalty.vaadin.utils.tablehelper.VaadinTableManager;
import su.obvaza.viewstate.ViewStateBuilder;
import su.obvaza.viewstate.impl.WrapDragAndDropWrapper;
import su.obvaza.viewstate.impl.common.template.constructor.CssTextLayoutDropHandler;
import su.obvaza.viewstate.impl.common.template.constructor.Token;
import su.obvaza.viewstate.impl.common.template.constructor.TokenTableTypeColumnGenerator;
import su.obvaza.viewstate.impl.common.template.constructor.TokenTranslator;
import su.obvaza.viewstate.impl.common.template.constructor.VariableSearcher;
import su.obvaza.viewstate.impl.common.template.constructor.VariableTableLabelColumnGenerator;
import su.obvaza.viewstate.impl.condition.template.constructor.EditDescriptionWindow;
import su.obvaza.viewstate.impl.condition.template.constructor.FillContainerValues;
import su.obvaza.viewstate.impl.condition.template.constructor.ValueDictionaryItemClickListener;
import su.obvaza.viewstate.impl.constructor.condition.ConditionTemplateTableView;
import su.obvaza.viewstate.impl.constructor.condition.SimpleConditionTemplateConstructorView;
import su.obvaza.viewstate.impl.filter.CustomTextFilter;

/**
 * Abstract base: the hook getCurrentCounterTemplates and the protected check and build steps can
 * be overridden by subclasses, while the button wiring and the order of the save steps stay here.
 */
public abstract class ResultTemplateConstructorView implements ViewStateBuilder {
    private static final Logger log = LoggerFactory.getLogger(ResultTemplateConstructorView.class);
    /**
     * Prefix of the tooltip put on a live-text pill whose token is missing from the variable list;
     * checkLiveText appends the token key after ": ".
     */
    protected static final String LIVE_TEXT_VAR_NOT_FOUND_MSG = "Данный элемент не найдет в списке переменных";
    protected final ISyntaxTreeApi syntaxTreeApi;
    protected final TokenTableTypeColumnGenerator tokenTableTypeColumnGenerator;
    protected final SimpleConditionTemplateConstructorView simpleConditionTemplateConstructorView;
    protected final VariableTableLabelColumnGenerator variableTableLabelColumnGenerator;
    protected final TokenTranslator tokenTranslator;
    /**
     * Drop target wrapping cssTextLayout; created in claraReadyPhase and shown as the content of
     * liveTextPanel.
     */
    protected DragAndDropWrapper cssDNDWrapper;
    /**
     * Modal window sized and centred in claraReadyPhase; no other method here uses it.
     */
    protected final Window editWindow = new Window("Редактор счетчика");
    /**
     * Template being edited; it is read and also changed in place, because expressionValueChange
     * writes calcExpr and the condition commands replace entries in its conditions list.
     */
    protected ResultTemplate resultTemplate;
    protected CssLayout cssTextLayout;
    protected String description;
    /**
     * Receiver of the save and cancel outcomes; when null, save builds nothing and cancel does
     * nothing.
     */
    protected FormCallback formCallback;
    /**
     * Active flag copied from the template in syncTemplateToForm and passed back unchanged to the
     * builder, since the form has no field for it.
     */
    protected boolean isActive;
    protected HierarchicalContainer expressionElementContainer;
    /**
     * Tokens listed in variablesTable; the expression listener, condition commands and live-text
     * checks all read and change this one container.
     */
    protected BeanItemContainer<Token> variableContainer;
    protected Set<String> untouchableTokens = new HashSet<>();

    @UiField("saveTemplate")
    public Button saveTemplate;
    @UiField("templateExpressionText")
    protected TextField templateExpressionText;
    @UiField("SplitPanel1")
    protected HorizontalSplitPanel splitPanel1;
    @UiField("cancelTemplate")
    protected Button cancelTemplate;
    @UiField("resultTemplateDiscountType")
    protected ComboBox resultTemplateDiscountType;
    @UiField("variablesTable")
    protected Table variablesTable;
    @UiField("resultTemplateRateType")
    protected ComboBox resultTemplateRateType;
    @UiField("resultTemplateName")
    protected TextField templateNameText;
    @UiField("resultTemplateId")
    protected TextField templateIdText;
    /**
     * Deep copies of the variable tokens taken when a condition editor opens, so
     * cancelConditionCommand can restore their types.
     */
    protected List<Token> copyTokens;
    @UiField
    protected Panel idCounterButtonsLayoutRoot;
    @UiField
    protected HorizontalLayout descHolder;
    @UiField("tabSheet")
    protected TabSheet tabSheet;
    @UiField("SplitPanel2")
    private VerticalSplitPanel splitPanel2;
    @UiField("resultTemplateEditorRoot")
    private VerticalLayout resultTemplateEditorRoot;
    @UiField("expressionElementsTableFilter")
    private TextField expressionElementFilterText;
    @UiField("expressionElementsTable")
    private TreeTable expressionElementsTable;
    @UiField("ResultPanel")
    private HorizontalLayout resultPanel;
    @UiField("editDescriptionButton")
    private Button editDescriptionButton;
    /**
     * Container that receives resultTemplateEditorRoot on activation; must be set before
     * activateViewState or that call fails.
     */
    private SingleComponentContainer targetComponent;
    @UiField
    private HorizontalLayout constructorControlHeader;
    @UiField("addLiveTextButton")
    private Button addLiveTextButton;
    @UiField("LiveTextPanel")
    private Panel liveTextPanel;
    private VerticalLayout tagLayout;
    @UiField
    private HorizontalLayout resultTemplateDiscountTypeLayout;
    @UiField
    private HorizontalLayout resultTemplateRateTypeLayout;
    private EditDescriptionWindow editDescriptionWindow;
    private CustomTextFilter expressionElementFilter;
    @UiField
    private Panel conditionPanel;
    private ConditionTemplateTableView conditionTemplateTableView;
    /**
     * Tags currently ticked; rebuilt on every syncTemplateToForm and kept current by the checkbox
     * listeners, then passed to the builder.
     */
    private Set<ResultTemplate.ResultTemplateTag> tagSet;
    /**
     * Spring property with a default of false; it may stay null if the object is not injected,
     * which is why initFunctionsTree compares with Boolean.TRUE.equals.
     */
    @Value("${enableBiFeature:false}")
    private Boolean biToggle;

    protected ResultTemplateConstructorView(ISyntaxTreeApi syntaxTreeApi,
                                            TokenTableTypeColumnGenerator tokenTableTypeColumnGenerator,
                                            SimpleConditionTemplateConstructorView simpleConditionTemplateConstructorView,
                                            VariableTableLabelColumnGenerator variableTableLabelColumnGenerator,
                                            TokenTranslator tokenTranslator) {
        this.syntaxTreeApi = syntaxTreeApi;
        this.tokenTableTypeColumnGenerator = tokenTableTypeColumnGenerator;
        this.simpleConditionTemplateConstructorView = simpleConditionTemplateConstructorView;
        this.variableTableLabelColumnGenerator = variableTableLabelColumnGenerator;
        this.tokenTranslator = tokenTranslator;
    }

    /**
     * One-time wiring after the UI fields are bound: it creates the containers, the live-text
     * layout, the tag popup and every listener, so it must run before activateViewState and the
     * listeners it adds must not be added again.
     */
    @Override
    public void claraReadyPhase() {
        // Binds variablesTable to a Token bean container; the cast relies on
        // processTableAndBeanType returning the bean container for Token.class.
        variableContainer = (BeanItemContainer<Token>) VaadinTableManager.processTableAndBeanType(variablesTable, Token.class);
        tagLayout = new VerticalLayout();
        tagLayout.setMargin(true);
        tagLayout.setSpacing(true);
        // Tag checkboxes live in a popup labelled with tags; syncTemplateToForm fills tagLayout
        // each time a template is shown.
        PopupView tagsPuv = new PopupView("Метки", tagLayout);
        tagLayout.addStyleName("template-tags");
        constructorControlHeader.addComponent(tagsPuv);
        constructorControlHeader.setComponentAlignment(tagsPuv, Alignment.MIDDLE_CENTER);
        addExpressionFldListener();
        // Offers every RateType except PRICE and CALCULATED_PERCENT; only INDEX, PERCENT and SUM
        // get Russian captions, so any other remaining value shows its default caption.
        resultTemplateRateType.addItems(Arrays.asList(DiscountRate.RateType.values())
                .stream()
                .filter(
                        e -> !e.equals(DiscountRate.RateType.PRICE) && !e.equals(DiscountRate.RateType.CALCULATED_PERCENT)
                )
                .collect(Collectors.toList()));
        resultTemplateRateType.setItemCaption(DiscountRate.RateType.INDEX, "Индекс");
        resultTemplateRateType.setItemCaption(DiscountRate.RateType.PERCENT, "Процент");
        resultTemplateRateType.setItemCaption(DiscountRate.RateType.SUM, "Сумма");
        // Offers every CampaignObjectType and then drops KIT_OBJECT, leaving captions for CHECK
        // and POSITION.
        resultTemplateDiscountType.addItems(Arrays.asList(CampaignObjectType.values()));
        resultTemplateDiscountType.removeItem(CampaignObjectType.KIT_OBJECT);
        resultTemplateDiscountType.setItemCaption(CampaignObjectType.CHECK, "На чек");
        resultTemplateDiscountType.setItemCaption(CampaignObjectType.POSITION, "На позицию");
        // Two string columns, element name and description, feed the expression elements tree;
        // clicking a row goes to ValueDictionaryItemClickListener together with the expression
        // field.
        expressionElementContainer = new HierarchicalContainer();
        expressionElementContainer.addContainerProperty("attName", String.class, "");
        expressionElementContainer.addContainerProperty("desc", String.class, "");
        expressionElementsTable.setContainerDataSource(expressionElementContainer);
        expressionElementsTable.setVisibleColumns("attName", "desc");
        expressionElementsTable.setColumnHeader("attName", "Элемент");
        expressionElementsTable.setColumnHeader("desc", "Название");
        expressionElementsTable.setColumnWidth("attName", 100);
        expressionElementsTable.addItemClickListener(new ValueDictionaryItemClickListener(templateExpressionText, expressionElementsTable));
        // A failure while loading the syntax tree is logged and shown as a warning instead of
        // aborting setup, so the rest of the form is still wired.
        try {
            initFunctionsTree();
        }
        catch (Exception e) {
            log.error("", e);
            Notification.show("Ошибка отображения элементов чека", "Произошла ошибка при отображении: " + e.getMessage(),
                    Notification.Type.WARNING_MESSAGE);
        }
        // Starts with every tree node collapsed.
        expressionElementsTable.getItemIds().forEach(o -> expressionElementsTable.setCollapsed(o, true));
        // Live text is a CssLayout inside a DragAndDropWrapper; the drop handler receives both the
        // layout and variablesTable, which is the source of dragged rows because of ROW drag mode
        // below.
        cssTextLayout = new CssLayout();
        cssDNDWrapper = new DragAndDropWrapper(cssTextLayout);
        liveTextPanel.setContent(cssDNDWrapper);
        cssTextLayout.addStyleName("CssTextLayout");
        cssDNDWrapper.setSizeFull();
        // Every pill component in cssTextLayout is expected to be a WrapDragAndDropWrapper whose
        // element carries a Token as data; checkLiveText and saveLiveTextVariables cast on that
        // basis.
        cssDNDWrapper.setDropHandler(new CssTextLayoutDropHandler(cssTextLayout, variablesTable));
        variablesTable.addGeneratedColumn("type", tokenTableTypeColumnGenerator);
        variablesTable.addGeneratedColumn("label", variableTableLabelColumnGenerator);
        variablesTable.setDragMode(Table.TableDragMode.ROW);
        // The add-text button gets its own handler with the translator and the layout, so the
        // static text pieces it creates go into the same live-text strip.
        PlainResultLabelClickHandler addStaticTextClickHandler = new PlainResultLabelClickHandler();
        addStaticTextClickHandler.setTokenTranslator(tokenTranslator);
        addStaticTextClickHandler.setCssTextLayout(cssTextLayout);
        addLiveTextButton.addClickListener(addStaticTextClickHandler);
        // The intersection cast makes the lambda Serializable, like the other listener lambdas
        // here, so it can be stored with serializable Vaadin components.
        expressionElementFilterText.addTextChangeListener((FieldEvents.TextChangeListener & Serializable) event -> {
            expressionElementContainer.removeContainerFilter(expressionElementFilter);
            // Filtering replaces the previous filter; an empty text only removes it. With a
            // filter, all remaining nodes are expanded so the matches can be seen.
            if (!event.getText().isEmpty()) {
                expressionElementFilter = new CustomTextFilter(event.getText(), new String[]{"attName", "desc"});
                expressionElementContainer.addContainerFilter(expressionElementFilter);
                expressionElementContainer.getItemIds().forEach(o -> expressionElementsTable.setCollapsed(o, false));
            }
            // The page length is set to the current (filtered) item count, so the tree shows every
            // row without an inner scroll; for example 12 matches give 12 rows.
            expressionElementsTable.setPageLength((int) expressionElementContainer.size());
        });
        editDescriptionWindow = new EditDescriptionWindow();
        editDescriptionButton.addClickListener((Button.ClickListener & Serializable) event -> {
            editDescriptionWindow.setDescription(description);
            editDescriptionWindow.show();
        });
        // The description is stored in the field and used as the button tooltip; an empty text
        // still clears the stored description but leaves the old tooltip.
        editDescriptionWindow.setCallback(text -> {
            description = text;
            if (!StringUtils.isEmpty(text)) {
                editDescriptionButton.setDescription(text);
            }
        });
        // The first two callbacks both open editCondition, and the third removes the condition.
        conditionTemplateTableView =
                new ConditionTemplateTableView(this::editCondition, this::editCondition, this::removeCondition);
        conditionPanel.setContent(conditionTemplateTableView);
        editWindow.setModal(true);
        editWindow.setWidth("1170px");
        editWindow.setHeight("77%");
        editWindow.center();

        // Save runs the whole validate-and-build chain in buildTemplate; nothing is saved by any
        // other path.
        saveTemplate.addClickListener((Button.ClickListener & Serializable) event -> buildTemplate());
        // Cancel leaves the template and the containers as edited and only tells the callback.
        cancelTemplate.addClickListener((Button.ClickListener & Serializable) event -> {
            if (formCallback != null) {
                formCallback.cancel();
            }
        });
    }

    /**
     * Loads the DISCOUNT and RATE_FUNCTION syntax trees into the elements container, passing the
     * feature toggle as a plain boolean; protected so subclasses can supply another tree.
     */
    protected void initFunctionsTree() {
        FillContainerValues.fill(expressionElementContainer, syntaxTreeApi.getTree(new SyntaxResources[]{SyntaxResources.DISCOUNT,
                SyntaxResources.RATE_FUNCTION}), Boolean.TRUE.equals(biToggle));
    }

    /**
     * Shown each time the editor opens: it resets split positions and the selected tab, swaps the
     * editor into targetComponent, reloads all fields from resultTemplate and clears the element
     * filter.
     */
    @Override
    public void activateViewState() {
        log.debug("Edit result template: {}", resultTemplate);
        splitPanel1.setSplitPosition(33.0F);
        splitPanel2.setSplitPosition(65.0F);
        tabSheet.setSelectedTab(resultPanel);
        // Depends on setTargetComponent having been called; a null container makes this line
        // throw.
        targetComponent.setContent(resultTemplateEditorRoot);
        tokenTableTypeColumnGenerator.setCssTextLayout(cssTextLayout);
        // The type column generator is given the layout first, then the form is reloaded.
        syncTemplateToForm();
        clearFilters();
        idCounterButtonsLayoutRoot.setVisible(false);
        templateExpressionText.focus();
    }

    /**
     * Both text changes and value changes go to the same handler, so typing and programmatic
     * setValue calls both update the variables.
     */
    private void addExpressionFldListener() {
        templateExpressionText.addTextChangeListener((FieldEvents.TextChangeListener & Serializable) event -> expressionValueChange(event.getText()));
        templateExpressionText.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
            expressionValueChange((String) event.getProperty().getValue());
        });
    }

    /**
     * Passes the new and previous expression and the counter templates to VariableSearcher so it
     * can update variableContainer, refreshes the pill markers and only then stores the new text;
     * the old value must be read before setCalcExpr overwrites it.
     */
    private void expressionValueChange(String newExpression) {
        // resultTemplate must be set before any expression change fires, since this reads it
        // without a null check.
        String oldExpression = resultTemplate.getCalcExpr();
        VariableSearcher.updateVariablesFromExpression(variableContainer, newExpression, oldExpression,
                getCurrentCounterTemplates());

        // Re-marks live-text pills after the variable list may have changed; the returned count is
        // not used here.
        checkLiveText(cssTextLayout, variableContainer.getItemIds());
        resultTemplate.setCalcExpr(newExpression);
    }

    /**
     * Copies the template into every form part. Field setters can fire the expression listener,
     * which changes calcExpr and variableContainer, so the container is cleared and refilled from
     * the stored variables afterwards and those stored variables are what the form finally shows.
     */
    protected void syncTemplateToForm() {
        isActive = resultTemplate.isActive();
        templateIdText.setValue(resultTemplate.getId());
        templateNameText.setValue(resultTemplate.getName());
        // A null calcExpr becomes "", so the text field never gets null.
        templateExpressionText.setValue(StringUtils.defaultString(resultTemplate.getCalcExpr()));
        resultTemplateRateType.setValue(resultTemplate.getRateType());
        resultTemplateDiscountType.setValue(resultTemplate.getObjectType());
        // The container is emptied even when the template has no variables, leaving an empty table
        // in that case.
        variableContainer.removeAllItems();
        if (resultTemplate.getVariables() != null) {
            VariableSearcher.addVariablesToContainer(variableContainer, resultTemplate.getVariables(), getCurrentCounterTemplates());
        }
        // Live-text pills are rebuilt in the iteration order of the template's liveText map, with
        // one component from tokenTranslator for each entry.
        cssTextLayout.removeAllComponents();
        if (resultTemplate.getLiveText() != null) {
            for (Map.Entry<String, TemplateVariable> entry : resultTemplate.getLiveText().entrySet()) {
                cssTextLayout.addComponent(tokenTranslator.createComponent(entry.getKey(), entry.getValue(), cssTextLayout));
            }
        }
        // Pushes the template's condition list to the table view.
        conditionTemplateTableView.updateConditionTemplates(resultTemplate.getConditions());
        description = StringUtils.defaultString(resultTemplate.getDescription());
        if (!StringUtils.isEmpty(description)) {
            editDescriptionButton.setDescription(description);
        }
        // Checkboxes are recreated on each sync, so listeners from earlier syncs disappear with
        // their boxes; tagSet starts with only the tags the template already has.
        tagLayout.removeAllComponents();
        tagSet = new HashSet<>();
        // One checkbox per ResultTemplateTag value, captioned from RESULT_TEMPLATE_TAG_STRING_MAP;
        // getTags must not be null here.
        for (ResultTemplate.ResultTemplateTag tag : ResultTemplate.ResultTemplateTag.values()) {
            CheckBox box = new CheckBox((String) LoyaltyConstants.RESULT_TEMPLATE_TAG_STRING_MAP.get(tag));
            box.setValue(resultTemplate.getTags().contains(tag));
            if (box.getValue()) {
                tagSet.add(tag);
            }
            box.addStyleName(tag.toString());
            tagLayout.addComponent(box);
            // Each listener captures its own tag and adds or removes only that tag in tagSet,
            // which is the set later passed to the builder.
            box.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
                boolean tagEnabled = (boolean) event.getProperty().getValue();
                if (tagEnabled) {
                    tagSet.add(tag);
                } else {
                    tagSet.remove(tag);
                }
            });
        }
    }

    /**
     * Save chain in fixed order: field checks, builder fields with conditions and variables, then
     * live text; each step reports its own problem and a null or false result stops the chain
     * before saving.
     */
    void buildTemplate() {
        if (!performCommonChecks()) {
            return;
        }
        ResultTemplateBuilder builder;
        try {
            builder = ResultTemplateBuilder.getInstance();
            // A null result means a warning was already shown by buildResultTemplate or one of its
            // helpers.
            if (buildResultTemplate(builder) == null) {
                return;
            }
            // Live text is checked last because it compares pill counts with the variable list
            // that buildResultTemplate has just written into the builder.
            if (!buildLifeText(builder)) {
                return;
            }
        } catch (RuntimeException e) {
            log.warn("Warn of result template building: ", e);
            Notification.show("Внимание", "Произошла ошибка при построении шаблона результата: " + e.getMessage(),
                    Notification.Type.WARNING_MESSAGE);
            return;
        }
        // Runs outside the try; saveResultTemplate catches its own runtime errors.
        saveResultTemplate(builder);
        // The rate type selection is cleared after every save attempt that reaches this point,
        // whether the callback succeeded or not.
        resultTemplateRateType.setValue(null);
    }

    /**
     * Checks in order id, name and expression being non-empty, then rejects double quotes and
     * "cf." calls; the first failure shows its warning and returns false.
     */
    protected boolean performCommonChecks() {
        if (StringUtils.isEmpty((String) templateIdText.getValue())) {
            Notification.show("Не задан идентификатор шаблона", Notification.Type.WARNING_MESSAGE);
            return false;
        }
        if (StringUtils.isEmpty((String) templateNameText.getValue())) {
            Notification.show("Не задано название шаблона", Notification.Type.WARNING_MESSAGE);
            return false;
        }
        if (StringUtils.isEmpty((String) templateExpressionText.getValue())) {
            Notification.show("Не задано выражение", Notification.Type.WARNING_MESSAGE);
            return false;
        }
        // Any double quote rejects the expression; the warning text asks for single quotes.
        if (((String) templateExpressionText.getValue()).contains("\"")) {
            log.warn("Warn of building template: contains '\"'");
            Notification.show("Внимание", "Выражение не может содержать символа двойные ковычки \". Используйте одинарные '",
                    Notification.Type.WARNING_MESSAGE);
            return false;
        }
        // A plain text check: "cf." is allowed only when the expression also contains
        // cheapGoodsBySetWithConditions anywhere. For example "cf.a(1)" is rejected while
        // "cheapGoodsBySetWithConditions(cf.a)" passes.
        if (((String) templateExpressionText.getValue()).contains("cf.") &&
                !((String) templateExpressionText.getValue()).contains("cheapGoodsBySetWithConditions")) {
            log.warn("Warn of building template: contains 'cf.' functions");
            Notification.show("Внимание", "Выражение не может содержать функции условий 'cf.'",
                    Notification.Type.WARNING_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Fills the builder from the form and returns it, or returns null after a warning; conditions
     * are added before variables.
     */
    protected ResultTemplateBuilder buildResultTemplate(final ResultTemplateBuilder builder) {
        final CampaignObjectType selectedType = (CampaignObjectType) resultTemplateDiscountType.getValue();
        final DiscountRate.RateType selectedRate = (DiscountRate.RateType) resultTemplateRateType.getValue();
        // CHECK cannot be combined with INDEX or PRICE. PRICE is not among the offered items, yet
        // the check still covers it; for example CHECK with INDEX gives the warning naming Индекс
        // and returns null.
        if (selectedType == CampaignObjectType.CHECK &&
                (selectedRate == DiscountRate.RateType.INDEX || selectedRate == DiscountRate.RateType.PRICE)) {
            String nameRateTypeRu = "Неизвестный";
            String nameRateTypeEn = "Unknow";
            if (selectedRate == DiscountRate.RateType.INDEX) {
                nameRateTypeRu = "Индекс";
                nameRateTypeEn = "index";
            } else {
                nameRateTypeRu = "Фикс. цена";
                nameRateTypeEn = "fixed price";
            }
            log.warn("Warn selecting {} for check campaign type", nameRateTypeEn);
            Notification.show("Внимание", String.format("Нельзя использовать тип ставки '%s' для вида результата 'На чек'",
                    nameRateTypeRu), Notification.Type.WARNING_MESSAGE);
            return null;
        }
        // These values come straight from the fields; the earlier checks ensure id, name and
        // expression are non-empty.
        builder.withActive(isActive);
        builder.withId((String) templateIdText.getValue());
        builder.withName((String) templateNameText.getValue());
        builder.withType(selectedType);
        // Passes the shared tagSet, which the tag checkboxes keep up to date.
        builder.withTags(tagSet);
        builder.withResultType(resultTemplateRateType.getValue()
                == CampaignResult.ResultType.KIT_OBJECT ? CampaignResult.ResultType.KIT_OBJECT
                : CampaignResult.ResultType.IMPACT);
        builder.withRateType(selectedRate);
        builder.withExpression((String) templateExpressionText.getValue());
        builder.withDescription(description);
        // Either helper returns false after showing its own warning, and that becomes null for
        // buildTemplate.
        if (!saveConditionTemplate(builder)) {
            return null;
        }
        if (!saveVariableContainer(builder)) {
            return null;
        }

        return builder;
    }

    /**
     * Accepts the live text only if no pill is marked as an error, the pill count matches the
     * variable count, and the text is not empty; static text pieces and variable keys go into the
     * builder in layout order.
     */
    boolean buildLifeText(ResultTemplateBuilder builder) {
        // Reads the markers left by the last checkLiveText, before the recount below refreshes
        // them.
        if (checkLiveTextErrorVars(cssTextLayout)) {
            Notification.show("В живом тексте содержатся ошибочные переменные", Notification.Type.WARNING_MESSAGE);
            return false;
        }
        // Counts variable pills whose token is in the container; pills are counted, not distinct
        // keys. With 3 variables and 2 variable pills this gives 2 against 3, and saving stops.
        int liveVarsCount = checkLiveText(cssTextLayout, variableContainer.getItemIds());
        if (liveVarsCount != getVariablesCount()) {
            Notification.show("Несоответствие количества переменных выражения и живого текста. " +
                    "В живом тексте использовано: " + liveVarsCount, Notification.Type.WARNING_MESSAGE);
            return false;
        }
        // saveLiveTextVariables fills this list with one entry per variable pill while adding
        // items to the builder; its own result is not checked.
        List<TemplateVariable> liveTextVariables = new ArrayList<>();
        saveLiveTextVariables(liveTextVariables, builder);
        // Empty means no variable pills and no components at all; a strip with only static text
        // passes this step.
        if (liveTextVariables.isEmpty() && cssTextLayout.getComponentCount() <= 0) {
            Notification.show("Нельзя сохранять шаблон без живого текста", Notification.Type.WARNING_MESSAGE);
            return false;
        }
        // Second count check, on the list collected while writing to the builder, against the
        // container size.
        if (liveTextVariables.size() != getVariablesCount()) {
            Notification.show("Не все переменные были использованы в живом тексте. Использовано: " + liveTextVariables.size(),
                    Notification.Type.WARNING_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Size of the variable container; there is no filter on it, so every token counts.
     */
    protected int getVariablesCount() {
        return variableContainer.getItemIds().size();
    }

    /**
     * Builds and hands over the template only when a callback exists; a RuntimeException from
     * build or save is logged and shown, not rethrown.
     */
    protected void saveResultTemplate(ResultTemplateBuilder builder) {
        try {
            if (formCallback != null) {
                formCallback.save(builder.build());
            }
        } catch (RuntimeException e) {
            log.warn("Error of building template: ", e);
            Notification.show("Внимание", "Возникла ошибка при сохранении шаблона результата: " + e.getMessage(),
                    Notification.Type.WARNING_MESSAGE);
        }
    }

    /**
     * Hook returning no counter templates; subclasses can override it, and its result is passed to
     * every VariableSearcher call and to the condition editor.
     */
    protected List<CounterTemplate> getCurrentCounterTemplates() {
        return Collections.emptyList();
    }

    /**
     * Opens the condition editor on a deep clone, so the original condition stays unchanged until
     * save; the current variable tokens are also snapshot by deep clone before the editor can
     * change them.
     */
    protected void editCondition(ConditionTemplate conditionTemplate) {
        Cloner cloner = new Cloner();
        List<Token> listVariable = new ArrayList<>(variableContainer.getItemIds());
        // copyTokens belongs to the latest editor opened; cancelConditionCommand reads it later.
        copyTokens = listVariable.stream()
                .map(cloner::deepClone)
                .collect(Collectors.toList());
        // listVariable holds the live Token objects, not the clones, so changes the editor makes
        // to them affect variableContainer directly.
        ConditionTemplate copy = cloner.deepClone(conditionTemplate);
        // A clone without variables is filled with the tokens VariableSearcher finds for the
        // original condition.
        if (copy.getVariables() == null) {
            VariableSearcher.searchTokens(variableContainer, conditionTemplate)
                    .forEach(token -> {
                        copy.addVariable(token.getKey(), token.getTemplateVariable());
                    });
        }
        // Save and cancel come back through the two command methods; the save lambda keeps a
        // reference to the original condition so it can be replaced in the list.
        simpleConditionTemplateConstructorView.activate(copy,
                listVariable,
                t -> saveConditionCommand(t, conditionTemplate),
                this::cancelConditionCommand,
                getCurrentCounterTemplates());
    }

    /**
     * A null result only refreshes the pill markers. Otherwise the condition is named after its
     * expression, the variables are updated from the old and new condition, and the old entry is
     * swapped for the new one.
     */
    private void saveConditionCommand(ConditionTemplate newTemplate, ConditionTemplate oldTemplate) {
        log.debug("Save condition is pressed: {}", newTemplate);
        if (newTemplate != null)
        {
            // getExpression must not be null here; an empty expression keeps whatever name the
            // condition had.
            if (!newTemplate.getExpression().isEmpty()) {
                newTemplate.setName(newTemplate.getExpression());
            }
            VariableSearcher.updateVariablesFromConditionTemplate(variableContainer, newTemplate,
                    oldTemplate, getCurrentCounterTemplates());
            if (resultTemplate.getConditions() == null) {
                resultTemplate.setConditions(new ArrayList<>());
            }
            // remove relies on ConditionTemplate equality; the new entry goes to the end of the
            // list, so an edited condition moves to the end.
            resultTemplate.getConditions().remove(oldTemplate);
            resultTemplate.getConditions().add(newTemplate);
            conditionTemplateTableView.updateConditionTemplates(resultTemplate.getConditions());
        }
        // Runs even when the editor returned null, because variable types may still have changed.
        checkLiveText(cssTextLayout, variableContainer.getItemIds());
    }

    /**
     * Undoes editor changes to variable types only: each live token whose key matches a snapshot
     * gets the snapshot's type back, and other fields and unmatched tokens stay as they are.
     */
    private void cancelConditionCommand(ConditionTemplate conditionTemplate)
    {
        log.debug("Cancel counter is pressed");
        if (copyTokens != null)
        {
            // For each token the first snapshot with the same key wins; the break stops the inner
            // loop there.
            variableContainer.getItemIds().forEach(token -> {
                for (Token copyToken : copyTokens) {
                    if (token.getKey().equals(copyToken.getKey())){
                        token.setType(copyToken.getType());
                        break;
                    }
                }
            });
        }
        checkLiveText(cssTextLayout, variableContainer.getItemIds());
    }

    /**
     * Updates the variables first, then the pill markers, then drops the condition; the template
     * must already have a conditions list.
     */
    protected void removeCondition(ConditionTemplate removeTemplate) {
        VariableSearcher.removeVariablesFromConditionTemplate(variableContainer, removeTemplate);
        checkLiveText(cssTextLayout, variableContainer.getItemIds());
        resultTemplate.getConditions().remove(removeTemplate);
    }

    /**
     * Marks every variable pill whose token is not in variables with an error style and a tooltip,
     * clears the mark on the others, and returns how many were found. Static text pills are
     * skipped and not counted: for [static, a, b] with only a listed, it returns 1 and marks b.
     */
    protected int checkLiveText(CssLayout cssLayout, List<Token> variables) {
        int liveVarsCount = 0;
        for (int i = 0; i < cssLayout.getComponentCount(); i ++) {
            // Each child must be a WrapDragAndDropWrapper whose element is an AbstractComponent
            // with a Token as data; any other child causes a ClassCastException.
            Component component = ((WrapDragAndDropWrapper) cssLayout.getComponent(i)).getElement();
            Token token = ((Token) ((AbstractComponent)component).getData());
            if (token.getTemplateVariable().getType() != VariableType.STATIC_TEXT) {
                // Membership uses Token equality, so the same Token object or an equal one counts
                // as found.
                if (!variables.contains(token)) {
                    component.addStyleName("pill-key-error");
                    ((AbstractComponent) component).setDescription(LIVE_TEXT_VAR_NOT_FOUND_MSG + ": " + token.getKey());
                } else {
                    liveVarsCount ++;
                    component.removeStyleName("pill-key-error");
                    ((AbstractComponent) component).setDescription("");
                }
            }
        }
        return liveVarsCount;
    }

    /**
     * True as soon as one pill carries the error style set by checkLiveText; this only reads the
     * styles and does not recheck tokens.
     */
    protected boolean checkLiveTextErrorVars(CssLayout cssLayout) {
        for (int i = 0; i < cssLayout.getComponentCount(); i ++) {
            Component component = ((WrapDragAndDropWrapper) cssLayout.getComponent(i)).getElement();
            // Substring check on the combined style names.
            if (component.getStyleName().contains("pill-key-error")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resets the element tree to unfiltered with every node collapsed; the filter field is nulled
     * so the next text change starts with no filter in place.
     */
    private void clearFilters() {
        expressionElementContainer.removeContainerFilter(expressionElementFilter);
        expressionElementFilter = null;
        expressionElementFilterText.clear();
        for (Object o : expressionElementsTable.getItemIds()) {
            expressionElementsTable.setCollapsed(o, true);
        }
        // Setting the same container again makes the table reload the unfiltered items.
        expressionElementsTable.setContainerDataSource(expressionElementContainer);
    }

    /**
     * Adds every condition of the template to the builder; a null list counts as empty, and any
     * RuntimeException becomes a warning and false.
     */
    protected Boolean saveConditionTemplate(ResultTemplateBuilder builder)
    {
        try {
            Optional.ofNullable(resultTemplate.getConditions()).orElseGet(Collections::emptyList).forEach(conditionTemplate ->
            {
                // Description and id are set to null on the same condition objects held in
                // resultTemplate, not on copies.
                conditionTemplate.setDescription(null);
                conditionTemplate.setId(null);
                builder.addCondition(conditionTemplate);
            });
            return true;
        } catch (RuntimeException e) {
            log.warn("Warn of building template: ", e);
            Notification.show("Внимание", "Ошибка при добавление условий: "
                    + e.getMessage(), Notification.Type.WARNING_MESSAGE);
            return false;
        }
    }

    /**
     * Adds every variable token to the builder by key, stopping at the first token whose label
     * fails the generator's check, after a warning that cites MAX_SIZE; tokens added before that
     * stop stay in the builder.
     */
    protected Boolean saveVariableContainer(ResultTemplateBuilder builder)
    {
        try {
            for (Token token : variableContainer.getItemIds()) {
                if (!variableTableLabelColumnGenerator.isValid(token)) {
                    Notification.show("Заголовок переменной шаблона не должен содержать более "
                            + VariableTableLabelColumnGenerator.MAX_SIZE + " символов",
                            Notification.Type.WARNING_MESSAGE);
                    return false;
                }
                builder.addVariable(token.getKey(), token.getTemplateVariable());
            }
            return true;
        } catch (RuntimeException e) {
            log.warn("Warn of building template: ", e);
            Notification.show("Внимание", "Возникла ошибка со списком переменных: " + e.getMessage(),
                    Notification.Type.WARNING_MESSAGE);
            return false;
        }
    }

    /**
     * Walks the live-text pills in layout order: static text adds its label as text, and any other
     * pill adds its key and appends its TemplateVariable to liveTextVariables, which buildLifeText
     * counts.
     */
    private Boolean saveLiveTextVariables(List<TemplateVariable> liveTextVariables,
                                          ResultTemplateBuilder builder) {
        try {
            // Same cast rules as checkLiveText; a bad child ends the loop through the catch, with
            // the items added so far left in the builder.
            for (Component component : cssTextLayout) {
                Component comp = ((WrapDragAndDropWrapper) component).getElement();
                Token token = (Token)((AbstractComponent) comp).getData();
                if (token.getTemplateVariable().getType() == VariableType.STATIC_TEXT)
                {
                    builder.addStaticText(token.getTemplateVariable().getLabel());
                }
                else
                {
                    builder.addLiveTextItem(token.getKey());
                    liveTextVariables.add(token.getTemplateVariable());
                }
            }
            return true;
        } catch (RuntimeException e) {
            log.warn("Error of building template: ", e);
            Notification.show("Внимание" , "Возникла ошибка с живым текстом: " + e.getMessage(),
                    Notification.Type.WARNING_MESSAGE);
            return false;
        }
    }

    public void setResultTemplate(ResultTemplate resultTemplate) {
        this.resultTemplate = resultTemplate;
    }

    public void setFormCallback(FormCallback formCallback) {
        this.formCallback = formCallback;
    }

    public TextField getTemplateExpressionText() {
        return templateExpressionText;
    }

    public ComboBox getResultTemplateDiscountType() {
        return resultTemplateDiscountType;
    }

    public ComboBox getResultTemplateRateType() {
        return resultTemplateRateType;
    }

    public SingleComponentContainer getTargetComponent() {
        return targetComponent;
    }

    public void setTargetComponent(SingleComponentContainer targetComponent) {
        this.targetComponent = targetComponent;
    }

    public HorizontalLayout getResultTemplateDiscountTypeLayout() {
        return resultTemplateDiscountTypeLayout;
    }

    public HorizontalLayout getResultTemplateRateTypeLayout() {
        return resultTemplateRateTypeLayout;
    }

    /**
     * Returns the live set itself, so callers see and can change the current tag selection.
     */
    public Set<ResultTemplate.ResultTemplateTag> getTagSet() {
        return tagSet;
    }

    /**
     * Serializable so that the callback can be stored with the Vaadin components; save receives
     * the newly built template and cancel has no arguments.
     */
    public interface FormCallback extends Serializable {
        void save(ResultTemplate resultTemplate);

        void cancel();
    }
}
