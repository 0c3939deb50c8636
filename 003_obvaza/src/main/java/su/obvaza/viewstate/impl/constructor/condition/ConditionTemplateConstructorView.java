/*
 * Provides a Vaadin window for editing a condition template. The window holds an expression field,
 * a filterable tree of expression elements loaded from the syntax tree API, a table of variables
 * derived from the expression, and a drag-and-drop "live text" strip of pills. claraReadyPhase
 * wires listeners once onto the bound components. Each activate call then stores the template and
 * callbacks, reloads the element tree, opens the window and copies the template into the form.
 * Every expression edit refreshes the variable table and re-marks pills whose variable has left
 * it, and Save runs buildTemplate, which checks the form step by step before building and handing
 * over the result.
 */
package su.obvaza.viewstate.impl.constructor.condition;

import com.rits.cloning.Cloner;
import com.vaadin.ui.AbsoluteLayout;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.DragAndDropWrapper;
import com.vaadin.ui.HorizontalSplitPanel;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalSplitPanel;
import com.vaadin.ui.Window;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.util.BeanItemContainer;
import com.vaadin.v7.data.util.HierarchicalContainer;
import com.vaadin.v7.event.FieldEvents;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.Table;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.TreeTable;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.ISyntaxTreeApi;
import su.obvaza.loyalty.api.models.template.ConditionTemplate;
import su.obvaza.loyalty.api.models.template.ConditionType;
import su.obvaza.loyalty.api.models.template.CounterTemplate;
import su.obvaza.loyalty.api.models.template.TemplateVariable;
import su.obvaza.loyalty.api.models.template.VariableType;
import su.obvaza.loyalty.api.models.xml.SyntaxResources;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.utils.ConditionTemplateBuilder;
import su.obvaza.loyalty.vaadin.utils.tablehelper.VaadinTableManager;
import su.obvaza.viewstate.IConditionTemplateConstructorView;
import su.obvaza.viewstate.impl.WrapDragAndDropWrapper;
import su.obvaza.viewstate.impl.common.template.constructor.CssTextLayoutDropHandler;
import su.obvaza.viewstate.impl.common.template.constructor.Token;
import su.obvaza.viewstate.impl.common.template.constructor.TokenTableTypeColumnGenerator;
import su.obvaza.viewstate.impl.common.template.constructor.TokenTranslator;
import su.obvaza.viewstate.impl.common.template.constructor.VariableSearcher;
import su.obvaza.viewstate.impl.common.template.constructor.VariableTableLabelColumnGenerator;
import su.obvaza.viewstate.impl.condition.template.constructor.EditDescriptionWindow;
import su.obvaza.viewstate.impl.condition.template.constructor.FillContainerValues;
import su.obvaza.viewstate.impl.condition.template.constructor.PlainConditionLabelClickHandler;
import su.obvaza.viewstate.impl.condition.template.constructor.ValueDictionaryItemClickListener;
import su.obvaza.viewstate.impl.filter.CustomTextFilter;

@ClaraWired(templates = "condition-template-constructor.xml")
/**
 * Редактор выражений
 */
public abstract class ConditionTemplateConstructorView implements IConditionTemplateConstructorView {
    private static final Logger log = LoggerFactory.getLogger(ConditionTemplateConstructorView.class);
    /**
     * Tooltip prefix put on a live-text pill whose variable is missing from the variable table;
     * the variable key is appended after a colon.
     */
    private static final String LIVE_TEXT_VAR_NOT_FOUND_MSG = "Данный элемент не найдет в списке переменных";


    /**
     * Obtained once, while the object is constructed, and reused by every activation: each
     * activation sets its content and adds it to the current UI, and both Save and Cancel close
     * it.
     */
    private final Window window = getWindow();
    private CssLayout cssTextLayout;
    /**
     * Counters passed to the last activate call; they drive the counter buttons and are passed to
     * VariableSearcher whenever variables are derived from the expression.
     */
    private List<CounterTemplate> counterTemplates;
    /**
     * The caller's template object, not a copy: expressionValueChange writes each new expression
     * into it, so the cancel callback receives it with the latest typed expression.
     */
    private ConditionTemplate conditionTemplate;
    /**
     * Description kept apart from the template and edited only through EditDescriptionWindow;
     * buildTemplate passes it to the builder as is.
     */
    private String description;
    /**
     * Active flag copied from the template in syncTemplateToForm; the form has no field for it, so
     * it is passed to the builder unchanged.
     */
    private boolean isActive;


    //region callbacks
    private Consumer<ConditionTemplate> save;
    /**
     * May be null; the Cancel button then only closes the window.
     */
    private Consumer<ConditionTemplate> cancel;
    //endregion

    // region container
    private HierarchicalContainer expressionElementContainer;
    /**
     * Variable table rows; buildTemplate keeps only tokens whose key the current expression still
     * contains.
     */
    private BeanItemContainer<Token> variableContainer;
    /**
     * Tokens placed in the variable table before the template's own variables on each activation;
     * the list is modified in place when counters are present.
     */
    private List<Token> untouchableTokens;
    //endregion

    // region filter
    private CustomTextFilter expressionElementFilter;
    private VariableSearcher variableSearcher;
    //endregion

    //region ui
    @UiField("ConditionTemplateEditorRoot")
    private VerticalLayout conditionTemplateEditorRoot;
    @UiField("templateIdLabel")
    protected Label templateIdLabel;
    @UiField("templateIdText")
    protected TextField templateIdText;
    @UiField("templateNameLabel")
    protected Label templateNameLabel;
    @UiField("TemplateName")
    protected TextField templateNameText;
    @UiField("TemplateType")
    protected ComboBox templateType;
    @UiField("TemplateCondition")
    protected TextField templateExpressionText;
    @UiField("discountDictionaryFilter")
    protected TextField expressionElementFilterText;
    @UiField("DiscountDictionary")
    protected TreeTable expressionElementsTable;
    @UiField("TokenTable")
    protected Table variablesTable;
    @UiField("NaturalTextVL")
    protected VerticalLayout naturalTextVL;
    @UiField("cssScrollPanel")
    protected Panel liveTextPanel;
    @UiField("PlainLabel")
    protected Button addLiveTextButton;
    @UiField("editDescriptionButton")
    protected Button editDescriptionButton;
    @UiField("OpenTemplate")
    protected Button openTemplate;
    @UiField("TopAL")
    protected AbsoluteLayout topAL;
    @UiField("BottomHL")
    protected HorizontalLayout bottomHL;
    @UiField("saveTemplate")
    protected Button saveTemplate;
    @UiField("cancelTemplate")
    protected Button cancelTemplate;
    @UiField("templateTypeLabel")
    protected Label templateTypeLabel;
    @UiField("dialogButtonsHorizontalLayout")
    protected HorizontalLayout dialogButtonsHorizontalLayout;
    @UiField("SplitPanel1")
    protected HorizontalSplitPanel splitPanel1;

    @UiField("SplitPanel2")
    protected VerticalSplitPanel splitPanel2;

    @UiField private HorizontalLayout templateTypeLabelLayout;

    @UiField
    protected com.vaadin.ui.VerticalLayout counterOptionsLayout;

    @UiField
    protected Panel idCounterButtonsLayoutRoot;

    @UiField protected com.vaadin.ui.HorizontalLayout idCounterButtonsLayout;
    //endregion

    //region autowired
    @Autowired
    private PlainConditionLabelClickHandler addStaticTextClickHandler;
    @Autowired
    @Lazy
    private TokenTranslator tokenTranslator;
    @Autowired
    @Lazy
    private TokenTableTypeColumnGenerator tokenTableTypeColumnGenerator;
    @Autowired
    @Lazy
    private VariableTableLabelColumnGenerator tokenTableTypeColumnGenerator2;
    @Autowired
    private ISyntaxTreeApi syntaxTreeApi;
    /**
     * Read as false when the property is absent; initDiscountTree also treats a null value as
     * false.
     */
    @Value("${enableBiFeature:false}")
    private Boolean biToggle;
    //endregion

    protected ConditionTemplateConstructorView() {}

    @Override
    @SuppressWarnings("unchecked")
    public void claraReadyPhase() {
        // ==== default build discount form ====
        for (ConditionType conditionType : ConditionType.values()) {
            templateType.addItems(conditionType);
            templateType.setItemCaption(conditionType, conditionType.getConditionName());
        }
        // New forms start with COMMON selected; syncTemplateToForm overwrites it with the
        // template's own type, and a null type falls back to COMMON.
        templateType.setValue(ConditionType.COMMON);

        variableContainer = (BeanItemContainer<Token>) VaadinTableManager.processTableAndBeanType(variablesTable, Token.class);

        // Fires while the user types, with the text not yet committed to the field's value.
        templateExpressionText.addTextChangeListener((FieldEvents.TextChangeListener & Serializable) s -> {
            expressionValueChange(s.getText());
        });

        // Also fires on programmatic setValue, including syncTemplateToForm and the counter
        // buttons, so those paths refresh the variables as well.
        templateExpressionText.addValueChangeListener((Property.ValueChangeListener & Serializable) s ->
                expressionValueChange((String) s.getProperty().getValue()));

        // ==== Filling right column of discount form def ====
        expressionElementContainer = new HierarchicalContainer();
        expressionElementContainer.addContainerProperty("attName", String.class, "");
        expressionElementContainer.addContainerProperty("desc", String.class, "");

        expressionElementsTable.setContainerDataSource(expressionElementContainer);
        expressionElementsTable.setVisibleColumns("attName", "desc");
        expressionElementsTable.setColumnHeader("attName", "Элемент");
        expressionElementsTable.setColumnHeader("desc", "Название");
        expressionElementsTable.setColumnWidth("attName", 100);
        expressionElementsTable.setSelectable(true);
        // Clicking a tree row is handled by ValueDictionaryItemClickListener, which is given the
        // expression field and this table.
        expressionElementsTable.addItemClickListener(new ValueDictionaryItemClickListener(templateExpressionText, expressionElementsTable));
        expressionElementsTable.setContainerDataSource(expressionElementContainer);

        for (Object o : expressionElementsTable.getItemIds()) {
            expressionElementsTable.setCollapsed(o, true);
        }
        // ==== Table of token ====
        cssTextLayout = new CssLayout();
        // The wrapper makes the whole live-text panel a drop target; CssTextLayoutDropHandler
        // receives rows dragged out of the variables table, which allows row dragging below.
        DragAndDropWrapper cssDNDWrapper = new DragAndDropWrapper(cssTextLayout);
        liveTextPanel.setContent(cssDNDWrapper);
        cssTextLayout.addStyleName("CssTextLayout");
        cssDNDWrapper.setSizeFull();
        cssDNDWrapper.setDropHandler(new CssTextLayoutDropHandler(cssTextLayout, variablesTable));
        variablesTable.addGeneratedColumn("type", tokenTableTypeColumnGenerator);
        variablesTable.addGeneratedColumn("label", tokenTableTypeColumnGenerator2);
        variablesTable.setSelectable(true);
        variablesTable.setDragMode(Table.TableDragMode.ROW);

        // The click handler is given the live-text layout, so pressing the static-text button acts
        // on the same layout that buildTemplate reads.
        addStaticTextClickHandler.setCssTextLayout(cssTextLayout);
        addLiveTextButton.addClickListener(addStaticTextClickHandler);
        // ==== Clear filter by expressions def ====
        expressionElementFilterText.addTextChangeListener((FieldEvents.TextChangeListener & Serializable) s -> {
            // Any earlier filter is removed first, so at most one text filter is active at a time.
            expressionElementContainer.removeContainerFilter(expressionElementFilter);
            expressionElementFilter = null;

            // For non-empty text a filter over both columns is added and every item is expanded,
            // so matching child rows are shown. For example, typing "sum" filters and expands the
            // tree, and clearing it back to "" leaves it unfiltered.
            if (!s.getText().isEmpty()) {
                expressionElementContainer.addContainerFilter(
                        expressionElementFilter = new CustomTextFilter(s.getText(),
                                "attName", "desc"));
                for (Object itemId : expressionElementContainer.getItemIds()) {
                    expressionElementsTable.setCollapsed(itemId, false);
                }
            }

            // Page length follows the number of items the container reports after filtering, so
            // the tree grows or shrinks with the filter instead of scrolling.
            expressionElementsTable.setPageLength(expressionElementContainer.size());
        });

        // One description dialog serves every activation; it is filled with the current
        // description each time it opens.
        final EditDescriptionWindow editDescriptionWindow = new EditDescriptionWindow();
        editDescriptionButton.addClickListener((Button.ClickListener & Serializable) s -> {
            editDescriptionWindow.setDescription(description);
            editDescriptionWindow.show();
        });
        // The typed text always replaces the description, but the button tooltip is only set when
        // the text is non-empty.
        editDescriptionWindow.setCallback(txt -> {
            description = txt;
            if (!StringUtils.isEmpty(txt)) {
                editDescriptionButton.setDescription(txt);
            }
        });


        saveTemplate.addClickListener((Button.ClickListener & Serializable) s -> buildTemplate());
        // Closes before calling back, then hands over the edited template object.
        cancelTemplate.addClickListener((Button.ClickListener & Serializable) s -> {
            window.close();
            if (cancel != null) {
                cancel.accept(conditionTemplate);
            }
        });
    }

    @Override
    public void activate(ConditionTemplate conditionTemplate, Consumer<ConditionTemplate> save, Consumer<ConditionTemplate> cancel) {
        // The short form activates with no untouchable tokens and no counters, so the counter
        // panels are hidden.
        activateBase(conditionTemplate, Collections.emptyList(), save, cancel, Collections.emptyList());
    }

    @Override
    public void activate(ConditionTemplate conditionTemplate, List<Token> untouchableTokens, Consumer<ConditionTemplate> save,
                         Consumer<ConditionTemplate> cancel, List<CounterTemplate> currentCounters) {
        activateBase(conditionTemplate, untouchableTokens, save, cancel, currentCounters);
    }

    /**
     * The template's stored expression acts as the previous value when VariableSearcher updates
     * the table from the new text. It must be read before the setExpression call at the end, which
     * makes the new text the next call's previous value. Needs conditionTemplate to be set
     * already.
     */
    private void expressionValueChange(final String str) {
        String oldExpression = this.conditionTemplate.getExpression();
        VariableSearcher.updateVariablesFromExpression(variableContainer, str, oldExpression, this.counterTemplates);
        // Re-marks pills right after the table changes, so a pill whose variable vanished from the
        // expression is flagged at once.
        checkLiveText(cssTextLayout, variableContainer.getItemIds());
        conditionTemplate.setExpression(str);
    }

    /**
     * Order matters. The template and lists are stored first, because syncTemplateToForm sets the
     * expression field, and the resulting value-change event reads this.conditionTemplate and
     * counterTemplates.
     */
    private void activateBase(ConditionTemplate conditionTemplate, List<Token> untouchableTokens, Consumer<ConditionTemplate> save,
                              Consumer<ConditionTemplate> cancel, List<CounterTemplate> counterTemplates) {
        this.conditionTemplate = conditionTemplate;
        this.untouchableTokens = untouchableTokens;
        this.save = save;
        this.cancel = cancel;
        this.counterTemplates = counterTemplates;
        initDiscountTree(getSyntaxResources().toArray(new SyntaxResources[0]));
        activateViewRoutine();
        showCounters();
    }

    /**
     * Rebuilds one link button per counter on each activation; the button row and the counter
     * options are hidden when the list is null or empty.
     */
    private void showCounters() {
        idCounterButtonsLayout.removeAllComponents();
        idCounterButtonsLayoutRoot.setVisible(CollectionUtils.isNotEmpty(counterTemplates));
        counterOptionsLayout.setVisible(CollectionUtils.isNotEmpty(counterTemplates));
        if(CollectionUtils.isNotEmpty(counterTemplates)){
            counterTemplates.forEach(counterTemplate -> {
                final Button button = new Button(counterTemplate.getCounterId());
                button.addStyleName("link");
                // A counter with an empty id only shows a warning. Otherwise "${id}" is appended
                // to the expression, with null read as "": for an expression "x > 1" and id "c1"
                // the field becomes "x > 1${c1}", and its value-change listener then updates the
                // variables.
                button.addClickListener((Button.ClickListener & Serializable) s ->{
                    if(StringUtils.isEmpty(counterTemplate.getCounterId())){
                        Notification.show("Ошибка. Идентификатор счетчика не задан", Notification.Type.WARNING_MESSAGE);
                        return;
                    }
                    templateExpressionText.setValue(StringUtils.defaultString(templateExpressionText.getValue()) + "${" + counterTemplate.getCounterId() + "}");
                });
                idCounterButtonsLayout.addComponent(button);
                idCounterButtonsLayout.setComponentAlignment(button, Alignment.MIDDLE_LEFT);
            });
        }
    }

    /**
     * The filter is cleared before the items are removed, so the new tree is not shown through a
     * filter typed for the previous template.
     */
    private void initDiscountTree(SyntaxResources... syntaxResources) {
        clearFilters();
        expressionElementContainer.removeAllItems();

        try {
            // Any failure while loading or filling is logged and shown as a warning, and the tree
            // is left empty without stopping the activation.
            FillContainerValues.fill(expressionElementContainer, syntaxTreeApi.getTree(syntaxResources), Boolean.TRUE.equals(biToggle));
        } catch (Exception e) {
            log.error("", e);
            Notification.show("Ошибка отображения элементов чека", "Произошла ошибка при отображении: " + e.getMessage(), Notification.Type.WARNING_MESSAGE);
        }
    }

    private void activateViewRoutine() {
        log.debug("Edit condition template: {}", conditionTemplate);
        // Split positions are given in percent: the left pane takes 33% of the width, the upper
        // pane 65% of the height.
        splitPanel1.setSplitPosition(33f);
        splitPanel2.setSplitPosition(65f);
        window.setContent(conditionTemplateEditorRoot);
        UI.getCurrent().addWindow(window);
        // Given the live-text layout again on each activation, before syncTemplateToForm rebuilds
        // the pills.
        tokenTableTypeColumnGenerator.setCssTextLayout(cssTextLayout);
        syncTemplateToForm();
        templateExpressionText.focus();
    }

    /**
     *   Заполняет форму шаблона условиями;
     */
    private void syncTemplateToForm() {
        // Order matters: setting the expression field fires the value-change listener, which
        // derives variables into the table, but the table is then emptied and refilled from the
        // untouchable tokens and the template's saved variables.
        this.isActive = conditionTemplate.isActive();
        this.templateIdText.setValue(StringUtils.defaultString(conditionTemplate.getId()));
        this.templateNameText.setValue(StringUtils.defaultString(conditionTemplate.getName()));
        this.templateExpressionText.setValue(StringUtils.defaultString(conditionTemplate.getExpression()));

        // A template without a type is shown, and later saved, as COMMON.
        if(this.conditionTemplate.getType() == null) {
            this.templateType.setValue(ConditionType.COMMON);
        } else {
            this.templateType.setValue(this.conditionTemplate.getType());
        }

        // Сначала удаляю все и вставляю в начале запрещенные токены, что бы они не добавлялись сами и им было известно о тех, что уже имеются
        variableContainer.removeAllItems();
        if(CollectionUtils.isNotEmpty(this.untouchableTokens)){
            if(CollectionUtils.isNotEmpty(counterTemplates)) {
                // Untouchable tokens that VariableSearcher.isTokenWithAutoCounterId flags for the
                // current counters are removed from the list before it is added. The non-empty
                // guard above keeps the empty list given by the short activate call from being
                // modified.
                untouchableTokens.removeIf(token -> counterTemplates.stream().anyMatch(counter -> VariableSearcher.isTokenWithAutoCounterId(counterTemplates, token.getKey())));
            }
            variableContainer.addAll(this.untouchableTokens);
        }


        //Добавление к запрещенным токенам токены из шаблона (пост сохранения)
        if(conditionTemplate.getVariables()!=null){
            // The template's saved variables are added after the untouchable tokens, so
            // VariableSearcher sees those already in the table.
            VariableSearcher.addVariablesToContainer(variableContainer, this.conditionTemplate.getVariables(), this.counterTemplates);

        }

        // Each live-text variable is deep-cloned before it becomes a pill, so editing a pill does
        // not change the variable held in the template.
        Cloner cloner = new Cloner();

        this.cssTextLayout.removeAllComponents();
        //todo Продумать ответвление во избежание наложения разных шаблонов
        if(conditionTemplate.getLiveText() != null){
            // Pills are created in the map's iteration order, and that order is the order
            // buildTemplate later writes back.
            for (Map.Entry<String, TemplateVariable> tokenOrder : conditionTemplate.getLiveText().entrySet()) {
                cssTextLayout.addComponent(tokenTranslator.createComponent(tokenOrder.getKey(),
                        cloner.deepClone(tokenOrder.getValue()), cssTextLayout));
            }
        }

        // A null description becomes "", and the tooltip is only set when there is text.
        this.description = StringUtils.defaultString(conditionTemplate.getDescription());
        if(!StringUtils.isEmpty(this.description)){
            this.editDescriptionButton.setDescription(this.description);
        }

    }

    /**
     * Собирает все данные и отдает в модель;
     */
    private void buildTemplate() {

            /*
            *  Проверка на наличие идентификатора при сохранении;
            */
        if (templateIdText.isVisible() && StringUtils.isEmpty((String) templateIdText.getValue())) {
            // Id, name and expression are required only while their fields are visible, and the
            // first missing one stops the save with a warning.
            Notification.show("Не задан идентификатор шаблона", Notification.Type.WARNING_MESSAGE);
            return;
        }
        if (templateNameText.isVisible() && StringUtils.isEmpty((String) templateNameText.getValue())) {
            Notification.show("Не задано название шаблона", Notification.Type.WARNING_MESSAGE);
            return;
        }

        if (templateExpressionText.isVisible() && StringUtils.isEmpty((String) templateExpressionText.getValue())) {
            Notification.show("Не задано выражение", Notification.Type.WARNING_MESSAGE);
            return;
        }
        // Rejects any expression containing the text "rf." anywhere, for example "rf.x > 1".
        if(((String) templateExpressionText.getValue()).contains("rf.")) {
            log.warn("Warn of building template: contains 'rf.' functions");
            Notification.show("Внимание", "Выражение не может содержать функция расчетной ставки 'rf.'", Notification.Type.WARNING_MESSAGE);
            return;
        }
        // Any double quote is rejected, and the message asks for single quotes.
        if(((String) templateExpressionText.getValue()).contains("\"")) {
            log.warn("Warn of building template: contains '\"'");
            Notification.show("Внимание", "Выражение не может содержать символа двойные ковычки \". Используйте одинарные '", Notification.Type.WARNING_MESSAGE);
            return;
        }

        final ConditionTemplateBuilder builder = ConditionTemplateBuilder.getInstance();
        // The active flag passes through unchanged from the loaded template.
        builder.withActive(isActive);
        try {
            if (templateIdText.isVisible()) {
                builder.withId((String) templateIdText.getValue());
            } else {
                // Hidden id and name fields still give the builder a fixed non-empty value; both
                // are reset to null on the built template just before it is saved.
                builder.withId("111");
            }
            if (templateNameText.isVisible()) {
                builder.withName((String) templateNameText.getValue());
            } else {
                builder.withName("222");
            }
            builder.withDescription(description);
            builder.withExpression((String) templateExpressionText.getValue());
            builder.withType((ConditionType) templateType.getValue());

        } catch (RuntimeException e) {
            log.warn("Warn of condition template building: ", e);
            Notification.show("Внимание", "Возникла ошибка при построении условия: " + e.getMessage(),
                    Notification.Type.WARNING_MESSAGE);
            return;
        }


        // Данный блок нужен в случае убирания переменных из выражения, что бы не осталось их в переменных шаблона;
        try {
            //Основная форма
            for (Token token : variableContainer.getItemIds()) {
                // Variables are read from the expression stored on the template, which
                // expressionValueChange keeps equal to the field text. For example, if the
                // expression yields [a] while the table holds a and b, only a is added to the
                // template.
                List<String> variables = VariableSearcher.getVariablesFromString(conditionTemplate.getExpression());
                if(CollectionUtils.isNotEmpty(variables) && variables.contains(token.getKey())) {
                    builder.addVariable(token.getKey(), token.getTemplateVariable());
                }
            }

        } catch (RuntimeException e) {
            log.warn("Warn of condition template building: ", e);
            Notification.show("Внимание", "Возникла ошибка со списком переменных: " + e.getMessage(),
                    Notification.Type.WARNING_MESSAGE);
            return;
        }

        //Проверка живого текста на наличие ошибочных переменных
        if(checkLiveTextErrorVars(cssTextLayout)) {
            Notification.show("В живом тексте содержатся ошибочные переменные", Notification.Type.WARNING_MESSAGE);
            return;
        }

        //Проверка совпаденией количества переменных в самом шаблоне и живом тексте
        final int liveVarsCount = checkLiveText(cssTextLayout, variableContainer.getItemIds());
        if(naturalTextVL.isVisible() && (liveVarsCount != variableContainer.getItemIds().size())){
            Notification.show("Несоответствие количества переменных выражения и живого текста. В живом тексте " +
                    "использовано: " + liveVarsCount, Notification.Type.WARNING_MESSAGE);
            return;
        }

        //Построение живого текста
        final List<TemplateVariable> liveTextVariables = new ArrayList<>();
        try {
            // Each child is a WrapDragAndDropWrapper whose element carries its Token as data.
            // Static-text pills add their label, and the rest add the token key, in layout order.
            for (Component component : cssTextLayout) {
                final Component comp = ((WrapDragAndDropWrapper) component).getElement();
                final Token token = (Token) ((AbstractComponent) comp).getData();
                final TemplateVariable tv = tokenTranslator.createTemplateVariable(comp);
                if (tv.getType() == VariableType.STATIC_TEXT) {
                    builder.addStaticText(tv.getLabel());
                } else {
                    builder.addLiveTextItem(token.getKey());
                    liveTextVariables.add(token.getTemplateVariable());
                }
            }
        } catch (RuntimeException e) {
            log.warn("Warn of condition template building: ", e);
            Notification.show("Внимание", "Возникла ошибка с живым текстом: " + e.getMessage(),
                    Notification.Type.WARNING_MESSAGE);
            return;
        }

        // With the live text visible, an empty strip is refused.
        if(naturalTextVL.isVisible() && cssTextLayout.getComponentCount() <= 0) {
            Notification.show("Нельзя сохранять шаблон без живого текста", Notification.Type.WARNING_MESSAGE);
            return;
        }

        // Compares every non-static pill gathered above with the number of table rows. Unlike the
        // count at 476, pills whose token is not in the table are included here.
        if(naturalTextVL.isVisible() && (liveTextVariables.size() != variableContainer.getItemIds().size())) {
            Notification.show("Не все переменные были использованы в живом тексте. " +
                    "Использовано: " + liveTextVariables.size(), Notification.Type.WARNING_MESSAGE);
            return;
        }


        try {
            // With no save callback nothing is built or passed on, yet the window still closes.
            if (save != null) {
                ConditionTemplate template = builder.build();
                if (!templateIdText.isVisible()) {
                    template.setId(null);
                }
                if (!templateNameText.isVisible()) {
                    template.setName(null);
                }
                save.accept(template);
            }
        } catch (RuntimeException e) {
            // An exception from building or from the save callback keeps the window open, so the
            // user can correct the form.
            log.warn("Warn of condition template building: {}  -  Message: ", templateExpressionText.getValue(), e);
            Notification.show("Внимание", "Возникла ошибка при сохранении шаблона условия: " + e.getMessage(),
                    Notification.Type.WARNING_MESSAGE);
            return;
        }
        window.close();
    }


    /**
     * Проверка живого текста на наличие переменных, которых нет в текущем списке переменных
     *
     * @param variables - Текущий список переменных
     * @return количество найденных переменных
     */
    private int checkLiveText(final CssLayout cssLayout, List<Token> variables) {
        // Only non-static pills are checked. A pill whose token is not in the list, by Token
        // equality, gets the error style and a tooltip naming its key; a pill found there has both
        // cleared and is counted. The count returned is the number of matching pills.
        int liveVarsCount = 0;
        for (int i = 0; i < cssLayout.getComponentCount(); i++) {
            final Component component = ((WrapDragAndDropWrapper) cssLayout.getComponent(i)).getElement();
            final Token token = (Token) ((AbstractComponent) component).getData();
            if (token.getTemplateVariable().getType() != VariableType.STATIC_TEXT) {
                if (!variables.contains(token)) {
                    component.addStyleName("pill-key-error");
                    ((AbstractComponent) component).setDescription(LIVE_TEXT_VAR_NOT_FOUND_MSG + ": " + token.getKey());
                } else {
                    liveVarsCount++;
                    component.removeStyleName("pill-key-error");
                    ((AbstractComponent) component).setDescription("");
                }
            }
        }
        return liveVarsCount;
    }

    /**
     * Проверяет живой текст на наличие на ошибочные переменные
     *
     * @param cssLayout - лейаут с живым текстом
     * @return - true - есть ошибочные переменные, false - нет ошибочных переменных
     */
    private boolean checkLiveTextErrorVars(final CssLayout cssLayout) {
        // Returns true at the first element whose style names contain "pill-key-error". It reads
        // only the marks made by checkLiveText and does not re-check the variables.
        for (int i = 0; i < cssLayout.getComponentCount(); i++) {
            final Component component = ((WrapDragAndDropWrapper) cssLayout.getComponent(i)).getElement();
            if(component.getStyleName().contains("pill-key-error")) {
                return true;
            }
        }
        return false;
    }

    private void clearFilters() {
        // Removes the active filter and empties the filter field, then collapses every item so the
        // tree starts folded.
        expressionElementContainer.removeContainerFilter(expressionElementFilter);
        expressionElementFilter = null;

        expressionElementFilterText.clear();
        for (Object o : expressionElementsTable.getItemIds()) {
            expressionElementsTable.setCollapsed(o, true);
        }
        // Re-attaches the same container, so the table shows the tree unfiltered.
        expressionElementsTable.setContainerDataSource(expressionElementContainer);
    }

    //region getters
    public TextField getTemplateExpressionText() {
        return templateExpressionText;
    }
    public HorizontalLayout getTemplateTypeLabelLayout() {
        return templateTypeLabelLayout;
    }
    //endregion
}
