/*
 * Provides an abstract Vaadin editor for result templates that adds counter templates on top of
 * the inherited result-template editor. claraReadyPhase builds a counters tab, a table of
 * life-limit tokens and the add, edit and remove buttons. activateViewState and syncTemplateToForm
 * load the counters of resultTemplate into the counterTemplates list, which counterContainer
 * mirrors for display. Editing opens editWindow with the counter editor supplied by the subclass,
 * and its save or cancel callback refreshes the list, the variable containers, the life-limit
 * tokens, the expression pills and the counter-ID link buttons. When a template is built,
 * performCommonChecks rejects counters that nothing references, and buildResultTemplate adds the
 * counters before the parent builds the rest.
 */
package su.obvaza.viewstate.impl.result.template.constructor;

import com.rits.cloning.Cloner;
import com.vaadin.data.provider.ListDataProvider;
import com.vaadin.server.FontAwesome;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.HorizontalSplitPanel;
import com.vaadin.ui.Notification;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.v7.data.util.BeanItem;
import com.vaadin.v7.data.util.BeanItemContainer;
import com.vaadin.v7.ui.Table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.ISyntaxTreeApi;
import su.obvaza.loyalty.api.models.CampaignObjectType;
import su.obvaza.loyalty.api.models.template.ConditionTemplate;
import su.obvaza.loyalty.api.models.template.CounterTemplate;
import su.obvaza.loyalty.api.models.template.KitItem;
import su.obvaza.loyalty.api.models.template.TemplateVariable;
import su.obvaza.loyalty.api.models.template.VariableID;
import su.obvaza.loyalty.api.models.template.VariableType;
import su.obvaza.loyalty.api.models.xml.SyntaxResources;
import su.obvaza.loyalty.utils.ResultTemplateBuilder;
import su.obvaza.loyalty.vaadin.utils.tablehelper.VaadinTableManager;
import su.obvaza.viewstate.impl.CounterTemplateConstructorView;
import su.obvaza.viewstate.impl.WrapDragAndDropWrapper;
import su.obvaza.viewstate.impl.common.template.constructor.CssTextLayoutDropHandler;
import su.obvaza.viewstate.impl.common.template.constructor.Token;
import su.obvaza.viewstate.impl.common.template.constructor.TokenTableTypeColumnGenerator;
import su.obvaza.viewstate.impl.common.template.constructor.TokenTranslator;
import su.obvaza.viewstate.impl.common.template.constructor.VariableSearcher;
import su.obvaza.viewstate.impl.common.template.constructor.VariableTableLabelColumnGenerator;
import su.obvaza.viewstate.impl.condition.template.constructor.FillContainerValues;
import su.obvaza.viewstate.impl.constructor.condition.SimpleConditionTemplateConstructorView;

/**
 * Subclasses must supply the counter editor through getCounterTemplateConstrucorView; the rest of
 * the counter handling is shared here.
 */
public abstract class ResultTemplateWithCountersConstructorView extends ResultTemplateConstructorView {

    private static final Logger log = LoggerFactory.getLogger(ResultTemplateWithCountersConstructorView.class);
    /**
     * A single deep cloner shared by all instances; it gives the counter editor copies of the
     * variable tokens, so changes made in that editor do not reach the items of this view's
     * variableContainer.
     */
    private static final Cloner CLONER = new Cloner();

    protected List<KitItem> kitItems;
    protected ListDataProvider<KitItem> kitItemListDataProvider;
    /**
     * Holds one LIFE_LIMIT token for each counter that has a non-empty life-limit variable name;
     * syncLifeLimitsContainer rebuilds it, and saveVariableContainer adds its tokens to the
     * builder.
     */
    protected BeanItemContainer<Token> lifeLimitsContainer;
    private Table counterVariablesTable;
    private Table counterTable;
    /**
     * The working list of counters for the form; counterContainer is refilled from it, and
     * getCurrentCounterTemplates returns this same instance, so changes made through that getter
     * change this field.
     */
    private final List<CounterTemplate> counterTemplates = new ArrayList<>();
    private BeanItemContainer<CounterTemplate> counterContainer;
    private Button addCounterButton;
    private Button editCounterButton;
    private Button removeCounterButton;

    @UiField
    private VerticalLayout tablesHL;

    @UiField("SplitPanelTables")
    private HorizontalSplitPanel splitPanelTables;

    @UiField
    private HorizontalLayout idCounterButtonsLayout;

    private CounterTemplateConstructorView counterTemplateConstructorView;

    /**
     * Read from the Spring property enableBiFeature and false when the property is absent;
     * initFunctionsTree compares it with Boolean.TRUE, so a null value also counts as off.
     */
    @Value("${enableBiFeature:false}")
    private Boolean biToggle;

    protected ResultTemplateWithCountersConstructorView(final ISyntaxTreeApi syntaxTreeApi,
                                                        final TokenTableTypeColumnGenerator tokenTableTypeColumnGenerator,
                                                        final SimpleConditionTemplateConstructorView simpleConditionTemplateConstructorView,
                                                        final VariableTableLabelColumnGenerator variableTableLabelColumnGenerator,
                                                        final TokenTranslator tokenTranslator) {
        super(syntaxTreeApi, tokenTableTypeColumnGenerator, simpleConditionTemplateConstructorView, variableTableLabelColumnGenerator, tokenTranslator);
    }

    @Override
    public void claraReadyPhase() {
        // Parent setup runs first; the steps below then use inherited components such as tabSheet,
        // cssDNDWrapper, cssTextLayout and variablesTable.
        super.claraReadyPhase();

        counterTemplateConstructorView = getCounterTemplateConstrucorView();

        counterContainer = new BeanItemContainer<>(CounterTemplate.class);
        // initCounterTable creates counterTable, so it has to run before the table is configured
        // on the following lines.
        initCounterTable();
        counterTable.setContainerDataSource(counterContainer);
        counterTable.setSortEnabled(false);
        counterTable.setColumnCollapsingAllowed(true);
        // Only the expression property of each CounterTemplate bean is shown as a column.
        counterTable.setVisibleColumns("expression");
        counterTable.setColumnHeader("expression", "Результат счетчика");

        // The container returned for counterVariablesTable is kept as lifeLimitsContainer and
        // later refilled by syncLifeLimitsContainer.
        lifeLimitsContainer = (BeanItemContainer<Token>) VaadinTableManager.processTableAndBeanType(counterVariablesTable, Token.class);
        counterVariablesTable.setVisibleColumns("key");
        // Row drag lets life-limit tokens be dragged like ordinary variables; the drop handler on
        // the next line accepts drops onto cssTextLayout from both tables.
        counterVariablesTable.setDragMode(Table.TableDragMode.ROW);
        cssDNDWrapper.setDropHandler(new CssTextLayoutDropHandler(cssTextLayout, variablesTable, counterVariablesTable));

        // Add opens the editor on a fresh counter with a generated ID; the counter enters
        // counterTemplates only if the editor's save callback runs.
        addCounterButton.addClickListener((Button.ClickListener & Serializable) event -> editCounterTemplate(getNewCounterTemplate(getCurrentCounterTemplates())));
        // The table value is the selected item ID, which in a BeanItemContainer is the
        // CounterTemplate bean itself, and it is looked up again in counterContainer before
        // editing.
        editCounterButton.addClickListener((Button.ClickListener & Serializable) event -> {
            if (counterTable.getValue() != null) {
                BeanItem<CounterTemplate> item = counterContainer.getItem(counterTable.getValue());
                if (item != null) {
                    final CounterTemplate counterTemplate = item.getBean();
                    if (counterTemplate != null) {
                        editCounterTemplate(counterTemplate);
                    } else {
                        Notification.show("Не выбрано ни одного счетчика");
                    }
                }
            } else {
                Notification.show("Отсутствуют или не выбраны счетчики для редактирования", Notification.Type.WARNING_MESSAGE);
            }
        });
        removeCounterButton.addClickListener((Button.ClickListener & Serializable) event -> removeCounterTemplate());

    }

    /**
     * Called once from claraReadyPhase; the returned view is reused for every edit.
     */
    protected abstract CounterTemplateConstructorView getCounterTemplateConstrucorView();

    @Override
    public void activateViewState() {
        super.activateViewState();
        // The container is emptied on each activation so that reloading does not show duplicate
        // rows.
        counterContainer.removeAllItems();

        // With no unit given, Vaadin treats 26 as a percentage of the split panel.
        splitPanel1.setSplitPosition(26F);

        // Collects the variable-map keys of every counter, so that those names join the inherited
        // untouchableTokens below.
        final Set<String> lifLimits = new HashSet<>();

        // The list is cleared before it is refilled, so activating the view twice does not
        // duplicate counters.
        counterTemplates.clear();
        if (resultTemplate.getCounterTemplates() != null) {
            resultTemplate.getCounterTemplates().forEach(counterTemplate -> {
                if (counterTemplate.getVariables() != null) {
                    counterTemplate.getVariables().forEach((s, variable) -> lifLimits.add(s));
                }
            });
            counterTemplates.addAll(resultTemplate.getCounterTemplates());
            counterContainer.addAll(counterTemplates);
            log.debug("CounterTemplates: {}", counterContainer.getItemIds());
        }

        untouchableTokens.addAll(lifLimits);
        updateIdCounterButtonsLayout();
    }

    /**
     * Rebuilds one link button per current counter; clicking one appends that counter's
     * placeholder to the template expression, and the whole row is hidden when there are no
     * counters.
     */
    private void updateIdCounterButtonsLayout() {
        idCounterButtonsLayout.removeAllComponents();
        final List<CounterTemplate> counterTemplates = getCurrentCounterTemplates();
        if (!counterTemplates.isEmpty()) {
            idCounterButtonsLayoutRoot.setVisible(true);

            counterTemplates.forEach(counterTemplate -> {
                // A counter with an empty ID still gets a button, captioned with the error text,
                // whose click only shows a warning.
                final Button button = new Button(!StringUtils.isEmpty(counterTemplate.getCounterId()) ? counterTemplate.getCounterId() : "Ошибка");
                button.addStyleName("link");
                button.addClickListener((Button.ClickListener & Serializable) event -> {
                    if (StringUtils.isEmpty(counterTemplate.getCounterId())) {
                        Notification.show("Ошибка. Идентификатор счетчика не задан", Notification.Type.WARNING_MESSAGE);
                        return;
                    }

                    // Counter placeholders are refused while the selected result kind is
                    // KIT_OBJECT.
                    if (CampaignObjectType.KIT_OBJECT.equals(resultTemplateDiscountType.getValue())) {
                        Notification.show("Нельзя добавить переменную '" + counterTemplate.getCounterId() + "' в результат с видом результата '" + CampaignObjectType.KIT_OBJECT.getLocalShortName() + "'", Notification.Type.WARNING_MESSAGE);
                        return;
                    }

                    // defaultString turns a null value into an empty string; for example, text "A"
                    // and counter ID "X1" become "A${X1}".
                    templateExpressionText.setValue(StringUtils.defaultString((String)templateExpressionText.getValue()) + "${" + counterTemplate.getCounterId() + "}");
                });
                idCounterButtonsLayout.addComponent(button);
                idCounterButtonsLayout.setComponentAlignment(button, Alignment.MIDDLE_LEFT);
            });

        } else {
            idCounterButtonsLayoutRoot.setVisible(false);
        }
    }

    /**
     * Builds the counters panel as a new tab of tabSheet, with the add, edit and remove buttons
     * above counterTable, and puts counterVariablesTable into tablesHL.
     */
    private Table initCounterTable() {
        final VerticalLayout counterVL = new VerticalLayout();
        counterVL.setId("CounterPanel");
        counterVL.setCaption("Счетчики");
        counterVL.setSizeFull();
        counterVL.setSpacing(true);
        counterVL.setMargin(true);

        final HorizontalLayout buttonsLayout = new HorizontalLayout();
        buttonsLayout.setSpacing(true);
        addCounterButton = new Button();
        addCounterButton.setId("addCounterButton");
        addCounterButton.addStyleName("small");
        addCounterButton.setDescription("Создать счетчик");
        addCounterButton.setIcon(FontAwesome.PLUS);

        editCounterButton = new Button();
        editCounterButton.setId("editCounterButton");
        editCounterButton.addStyleName("small");
        editCounterButton.setDescription("Редактировать счетчик");
        editCounterButton.setIcon(FontAwesome.EDIT);

        removeCounterButton = new Button();
        removeCounterButton.setId("removeCounterButton");
        removeCounterButton.addStyleName("small");
        removeCounterButton.setDescription("Удалить счетчик");
        removeCounterButton.setIcon(FontAwesome.REMOVE);

        buttonsLayout.addComponents(addCounterButton, editCounterButton, removeCounterButton);

        counterTable = new Table();
        counterTable.setId("counterTable");
        counterTable.setSizeFull();
        counterTable.setSelectable(true);

        counterVL.addComponents(buttonsLayout, counterTable);
        counterVL.setExpandRatio(counterTable, 1.0F);
        tabSheet.addComponent(counterVL);

        counterVariablesTable = new Table();
        counterVariablesTable.setId("counterGeneralVariablesTable");
        counterVariablesTable.setSizeFull();
        counterVariablesTable.setSelectable(true);

        // Set to 30 percent and left unlocked, so the user can drag the divider.
        splitPanelTables.setSplitPosition(30F);
        splitPanelTables.setLocked(false);
        tablesHL.setVisible(true);
        // Inserts at index 1, after the first component; tablesHL must already hold at least one
        // component, or Vaadin rejects the index.
        tablesHL.addComponent(counterVariablesTable, 1);
        tablesHL.setExpandRatio(counterVariablesTable, 1F);

        return counterTable;
    }

    /**
     * Opens editWindow with the counter editor, passing a copy of the current counters, a
     * life-limit variable name, a flag telling whether the counter is referenced, cloned variable
     * tokens and a callback back into this view.
     */
    private void editCounterTemplate(final CounterTemplate counterTemplate) {
        // The window is added to the UI before the editor is told to render into it.
        UI.getCurrent().addWindow(editWindow);

        counterTemplateConstructorView.setTargetComponent(editWindow);
        // A copy, so the editor cannot change counterTemplates directly; changes arrive only
        // through saveCounterCommand.
        final List<CounterTemplate> counterTemplates = new ArrayList<>(getCurrentCounterTemplates());

        // An existing counter keeps its life-limit name; a new one gets the next free numbered
        // name from getLifeLimitVariableName.
        final String lifeLimitVarName = counterTemplate.getLifeLimitVarName() != null ? counterTemplate.getLifeLimitVarName() : getLifeLimitVariableName(counterTemplates);

        // Checks whether the counter ID is one of the variables found in the result expression
        // text.
        final boolean inResult = VariableSearcher.getVariablesFromString((String)templateExpressionText.getValue()).stream()
                .anyMatch(s -> StringUtils.equals(s, counterTemplate.getCounterId()));

        // A null conditions list counts as empty; any result condition whose expression contains
        // the counter ID as a variable sets the flag.
        final boolean inConditions = Optional.ofNullable(resultTemplate.getConditions())
                .orElse(Collections.emptyList()).stream()
                .anyMatch(expr -> VariableSearcher.getVariablesFromString(expr.getExpression()).stream()
                        .anyMatch(v -> StringUtils.equals(v, counterTemplate.getCounterId())));


        // A local list of deep copies of every variable token, separate from the inherited
        // untouchableTokens field.
        final List<Token> untouchableTokens = variableContainer.getItemIds().stream()
                .map(CLONER::deepClone)
                .collect(Collectors.toList());

        counterTemplateConstructorView
                .prepareData(counterTemplates,
                        counterTemplate,
                        lifeLimitVarName,
                        (inResult || inConditions),
                        untouchableTokens,
                        new CounterTemplateConstructorView.FormCallback() {
                            @Override
                            public void save(final CounterTemplate newTemplate, final String counterTemplateOldId) {
                                saveCounterCommand(newTemplate, counterTemplateOldId);
                            }
                            @Override
                            public void cancel() {
                                cancelCounterCommand();
                            }
                        });
        // Activated only after prepareData, so the editor starts from the data passed above.
        counterTemplateConstructorView.activateViewState();


    }

    /**
     * Applies the result of the counter editor; the old entry is found by its previous ID,
     * replaced, and every view that depends on counters is refreshed.
     */
    private void saveCounterCommand(CounterTemplate newTemplate, final String counterTemplateOldId) {
        log.debug("Save counter is pressed: {}", newTemplate);
        final Optional<CounterTemplate> oldOptional = getCurrentCounterTemplates().stream()
                .filter(counterTemplate -> counterTemplate.getCounterId().equals(counterTemplateOldId))
                .findFirst();
        if (newTemplate != null) {
            // The counter's name follows its expression whenever the expression is non-empty.
            if (!newTemplate.getExpression().isEmpty()) newTemplate.setName(newTemplate.getExpression());

            // The edited counter is removed and then appended, so it moves to the end: editing A
            // in [A, B, C] gives [B, C, A'].
            oldOptional.ifPresent(counterTemplate -> getCurrentCounterTemplates().remove(counterTemplate));

            getCurrentCounterTemplates().add(newTemplate);
            // The container is rebuilt in full from the list, so the table order matches the list
            // order.
            counterContainer.removeAllItems();
            counterContainer.addAll(getCurrentCounterTemplates());
            counterTable.refreshRowCache();

            // For a counter whose ID was generated, the ordinary variable token carrying that ID
            // is dropped from variableContainer.
            removeAutoIdCounterTokens(newTemplate);
        }
        counterTable.select(newTemplate);
        // The variables update gets the previous expression, or an empty string when no counter
        // had the old ID, together with the full counter list.
        VariableSearcher.updateVariablesFromCounterTemplate(variableContainer, newTemplate, oldOptional.map(CounterTemplate::getExpression).orElse(""), getCurrentCounterTemplates());
        // Life-limit tokens are rebuilt before checkLiveText, because checkLiveText also accepts
        // tokens found in counterVariablesTable.
        syncLifeLimitsContainer();
        checkLiveText(cssTextLayout, variableContainer.getItemIds());
        updateIdCounterButtonsLayout();
        editWindow.close();
    }

    /**
     * Cancel changes no counter data; it only rechecks the expression pills and rebuilds the ID
     * buttons before closing the window.
     */
    private void cancelCounterCommand() {
        log.debug("Cancel counter is pressed");
        checkLiveText(cssTextLayout, variableContainer.getItemIds());
        updateIdCounterButtonsLayout();
        editWindow.close();
    }

    /**
     * Runs only when the counter's generate-ID flag is TRUE; a null or false flag leaves
     * variableContainer untouched.
     */
    private void removeAutoIdCounterTokens(final CounterTemplate counterTemplate) {
        if (counterTemplate.getIsGenerateCounterId() == null || !counterTemplate.getIsGenerateCounterId()) {
            return;
        }

        for (Token token : variableContainer.getItemIds()) {
            if (StringUtils.equals(token.getKey(), counterTemplate.getCounterId())) {
                variableContainer.removeItem(token);
                // Only the first token with a matching key is removed, and the loop stops right
                // away.
                return;
            }
        }
    }

    /**
     * Counts up from 1 until the ID clashes with no counter in the list; with IDs ending in 1 and
     * 2 already present, the new one ends in 3, and a null list gives the one ending in 1.
     */
    private static void setCounterIdVariableName(final List<CounterTemplate> counterTemplates, final CounterTemplate counterTemplate) {
        int cnt = 1;
        counterTemplate.setCounterId(VariableID.ID_COUNTER.getName() + cnt);
        if (counterTemplates != null) {
            while (counterTemplates.stream()
                    .anyMatch(template -> StringUtils.equals(counterTemplate.getCounterId(), template.getCounterId()))) {
                counterTemplate.setCounterId(VariableID.ID_COUNTER.getName() + ++cnt);
            }
        }
    }

    /**
     * Counts up from 1 until no counter uses the name as its life-limit variable; the
     * AtomicReference lets the stream lambda read a value that changes between loop passes.
     */
    private static String getLifeLimitVariableName(final List<CounterTemplate> counterTemplates) {
        int cnt = 1;
        final AtomicReference<String> lifeLimitVar = new AtomicReference<>();
        lifeLimitVar.set(VariableID.LIFE_COUNTER.getName() + cnt);
        if (counterTemplates != null) {
            while (counterTemplates.stream()
                    .anyMatch(template -> StringUtils.equals(lifeLimitVar.get(), template.getLifeLimitVarName()))) {
                lifeLimitVar.set(VariableID.LIFE_COUNTER.getName() + ++cnt);
            }
        }
        return lifeLimitVar.get();
    }

    /**
     * Returns the live field, not a copy, so callers that add or remove through it change the
     * form's counters.
     */
    @Override
    protected List<CounterTemplate> getCurrentCounterTemplates() {
        return counterTemplates;
    }
    /**
     * Unlike activateViewState, the list is replaced only when resultTemplate has a counter list;
     * otherwise the container is emptied while counterTemplates keeps its entries.
     */
    @Override
    protected void syncTemplateToForm() {
        super.syncTemplateToForm();
        counterContainer.removeAllItems();
        if (resultTemplate.getCounterTemplates() != null) {
            counterTemplates.clear();
            counterTemplates.addAll(resultTemplate.getCounterTemplates());
            counterContainer.addAll(counterTemplates);
            log.debug("Counters: {}", counterContainer.getItemIds());
        }
        syncLifeLimitsContainer();
    }

    /**
     * Rebuilds the life-limit tokens from the counters in counterContainer, whose item IDs are the
     * beans; counters with an empty life-limit name add no token.
     */
    private void syncLifeLimitsContainer() {
        lifeLimitsContainer.removeAllItems();
        if (counterContainer.getItemIds() == null || counterContainer.getItemIds().isEmpty()) return;
        counterContainer.getItemIds().forEach(expression -> {
            CounterTemplate counterTemplate = counterContainer.getItem(expression).getBean();
            final String lifeLimitVarName = counterTemplate.getLifeLimitVarName();
            if (!StringUtils.isEmpty(lifeLimitVarName)) {
                lifeLimitsContainer.addItem(new Token(lifeLimitVarName, new TemplateVariable(VariableType.LIFE_LIMIT)));
            }
        });
    }

    /**
     * The parent's checks run first, but one unreferenced counter makes the result false whatever
     * the parent returned.
     */
    @Override
    protected boolean performCommonChecks() {
        final boolean result = super.performCommonChecks();
        //Проверяем, есть ли неиспользованные счетчики
        for (CounterTemplate template : getCurrentCounterTemplates()) {
            // Matching includes the closing brace, so "${X1}" is not found inside "${X10}".
            final String counterId = String.format("${%s}",template.getCounterId());
            // A counter passes when its placeholder appears in the result expression, in any
            // result condition, or in any counter's expression or conditions, its own included.
            if (!((String)templateExpressionText.getValue()).contains(counterId)
                    && Optional.ofNullable(resultTemplate.getConditions()).orElse(Collections.emptyList()).stream()
                    .noneMatch(expr -> expr.getExpression().contains(counterId))
                    && !counterIsUsedInAnyCounters(counterId)
            ) {
                Notification.show("В результате присутствует неиспользованный счетчик с идентификатором переменной: " + template.getCounterId()
                        + ".\n" + "Для того, чтобы сохранить шаблон необходимо использовать переменную счетчика:\n" +
                                " - либо в выражении шаблона результата\n" +
                                " - либо в выражении условия шаблона результата\n" +
                                " - либо в выражении для счетчика\n" +
                                " - либо в выражении для условия счетчика", Notification.Type.WARNING_MESSAGE);
                return false;
            }
        }
        return result;
    }

    /**
     * Проверяет, используется ли счетчик в другом счетчике: в его варажении или условии
     * @param counterId идентификатор счетчика
     * @return true, если счетчик используется, иначе false
     */
    private boolean counterIsUsedInAnyCounters(final String counterId){
        // Reads the counters from the table's container rather than from the list, and searches
        // every counter's expression and every counter condition for the placeholder.
        final List<CounterTemplate> counterTemplates = new ArrayList<>();

        counterContainer.getItemIds()
                .forEach(item -> {
                    counterTemplates.add(counterContainer.getItem(item).getBean());
                });

        List<String> expressionsList = new ArrayList<>();

        if(CollectionUtils.isNotEmpty(counterTemplates)){
            expressionsList.addAll(
                    counterTemplates.stream()
                    .map(CounterTemplate::getExpression)
                    .collect(Collectors.toList())
            );
            final List<ConditionTemplate> conditionTemplates = new ArrayList<>();
            for (CounterTemplate counterTemplate : counterTemplates) {
                if(CollectionUtils.isNotEmpty(counterTemplate.getConditions())){
                    conditionTemplates.addAll(counterTemplate.getConditions());
                }
            }
            expressionsList.addAll(
                    conditionTemplates.stream()
                    .map(ConditionTemplate::getExpression)
                    .collect(Collectors.toList())
            );
        }

        // A plain substring test; with no counters the list is empty and the result is false.
        final boolean counterIsUsed = expressionsList.stream()
                .anyMatch(expression -> expression.contains(counterId));

        return counterIsUsed;
    }

    /**
     * Counters are added first; a null builder or a failed counter step returns null and skips the
     * parent's build.
     */
    @Override
    protected ResultTemplateBuilder buildResultTemplate(final ResultTemplateBuilder builder) {
        if (builder != null && saveCounterTemplate(builder)) {
            super.buildResultTemplate(builder);
            return builder;
        }
        return null;
    }

    /**
     * Counts ordinary variables plus the life-limit rows shown in counterVariablesTable.
     */
    @Override
    protected int getVariablesCount() {
        return variableContainer.getItemIds().size() + counterVariablesTable.getItemIds().size();
    }

    @Override
    protected Boolean saveVariableContainer(ResultTemplateBuilder builder) {
        try {
            // The first token whose label fails validation stops the save with a warning; tokens
            // added before it stay in the builder.
            for (Token token : variableContainer.getItemIds()) {
                if (!variableTableLabelColumnGenerator.isValid(token)) {
                    Notification.show("Заголовок переменной шаблона не должен содержать более " + VariableTableLabelColumnGenerator.MAX_SIZE + " символов", Notification.Type.WARNING_MESSAGE);
                    return false;
                }
                builder.addVariable(token.getKey(), token.getTemplateVariable());
            }
            // Life-limit tokens are added after the ordinary variables, read from the raw
            // container as objects and cast back to Token.
            for (Object tokenObject : lifeLimitsContainer.getItemIds()) {
                final Token token = (Token) tokenObject;
                builder.addVariable(token.getKey(), token.getTemplateVariable());
            }
            return true;
        } catch (RuntimeException e) {
            log.warn("Warn of building template: ", e);
            Notification.show("Внимание", "Возникла ошибка со списком переменных: " + e.getMessage(), Notification.Type.WARNING_MESSAGE);
            return false;
        }
    }

    /**
     * Changes the list entries themselves, clearing description and ID on each one before adding
     * it to the builder; a runtime error gives a warning and false.
     */
    protected boolean saveCounterTemplate(final ResultTemplateBuilder builder) {
        try {
            for (CounterTemplate counterTemplate : counterTemplates) {
                counterTemplate.setDescription(null);
                counterTemplate.setId(null);
                builder.addCounterTemplate(counterTemplate);
            }
            return true;
        } catch (RuntimeException e) {
            log.warn("Warn of building template: ", e);
            Notification.show("Внимание", "Ошибка при добавлении счетчиков: " + e.getMessage(), Notification.Type.WARNING_MESSAGE);
            return false;
        }
    }

    /**
     * Removes the selected counter from both the list and the container, then drops its variables,
     * rebuilds the life-limit tokens and rechecks the pills; the ID buttons are rebuilt in either
     * branch.
     */
    private void removeCounterTemplate() {
        if (counterTable.getValue() != null
                && counterTable.getContainerDataSource().size() != 0
                && counterContainer.getItem(counterTable.getValue()) != null) {
            final CounterTemplate counterTemplate = counterContainer.getItem(counterTable.getValue()).getBean();
            counterTemplates.remove(counterTemplate);
            counterContainer.removeItem(counterTemplate);
            counterTable.refreshRowCache();
            VariableSearcher.removeVariablesFromCounterTemplate(variableContainer, counterTemplate);
            syncLifeLimitsContainer();
            checkLiveText(cssTextLayout, variableContainer.getItemIds());
        } else {
            Notification.show("Отсутствуют или не выбраны счетчики для удаления", Notification.Type.WARNING_MESSAGE);
        }
        updateIdCounterButtonsLayout();
    }

    /**
     * Each child of the layout is expected to be a WrapDragAndDropWrapper whose element carries a
     * Token as data; static text is skipped, and any other token is valid if it is in variables or
     * in counterVariablesTable.
     */
    @Override
    protected int checkLiveText(final CssLayout cssLayout, final List<Token> variables) {
        int liveVarsCount = 0;
        for (int i = 0; i < cssLayout.getComponentCount(); i++) {
            final Component component = ((WrapDragAndDropWrapper) cssLayout.getComponent(i)).getElement();
            final Token token = (Token) ((AbstractComponent) component).getData();
            if (token.getTemplateVariable().getType() != VariableType.STATIC_TEXT) {
                if (!variables.contains(token) && !counterVariablesTable.getItemIds().contains(token)) {
                    // For example, pills for static text, a known ${a} and an unknown ${b} return
                    // 1, and only the ${b} pill gets the error style.
                    component.addStyleName("pill-key-error");
                    ((AbstractComponent) component).setDescription("Данный элемент не найдет в списке переменных: " + token.getKey());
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
     * A new counter starts with an empty expression, the generate-ID flag set and the first
     * counter ID not yet in the list.
     */
    private static CounterTemplate getNewCounterTemplate(final List<CounterTemplate> counterTemplates) {
        final CounterTemplate counterTemplate = new CounterTemplate();
        counterTemplate.setIsGenerateCounterId(Boolean.TRUE);
        counterTemplate.setExpression("");
        setCounterIdVariableName(counterTemplates, counterTemplate);
        return counterTemplate;
    }

    /**
     * The function tree is filled from three syntax resources, the discount, rate-function and
     * rate-counter-function trees, and the BI toggle is passed on as a plain boolean.
     */
    @Override
    protected void initFunctionsTree() {
        FillContainerValues.fill(expressionElementContainer, syntaxTreeApi.getTree(new SyntaxResources[]{SyntaxResources.DISCOUNT,
                SyntaxResources.RATE_FUNCTION, SyntaxResources.RATE_COUNTER_FUNCTION}), Boolean.TRUE.equals(biToggle));
    }

}
