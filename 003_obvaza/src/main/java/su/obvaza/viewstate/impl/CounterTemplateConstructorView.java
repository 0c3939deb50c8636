/*
 * Runs a session-scoped editor form for one counter template: an expression field, a tree of
 * syntax elements that can be inserted, a table of variables, a list of condition templates,
 * checkboxes, and a three-way choice for the counter's life limit. A caller first sets the target
 * container and calls prepareData, which snapshots the template and its context into a WorkingData
 * object. activateViewState then copies that snapshot into the widgets and shows the root layout.
 * Listeners wired once in claraReadyPhase write edits back into the snapshot and the shared token
 * container. buildTemplate validates the result, assembles a CounterTemplate through
 * CounterTemplateBuilder and hands it to the caller's FormCallback.
 */
package su.obvaza.viewstate.impl;

import com.rits.cloning.Cloner;
import com.vaadin.data.HasValue;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.SingleComponentContainer;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.util.BeanItemContainer;
import com.vaadin.v7.data.util.HierarchicalContainer;
import com.vaadin.v7.data.util.IndexedContainer;
import com.vaadin.v7.event.FieldEvents;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.DateField;
import com.vaadin.v7.ui.Table;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.TreeTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.vaadin.hene.flexibleoptiongroup.v7.FlexibleOptionGroup;
import org.vaadin.hene.flexibleoptiongroup.v7.FlexibleOptionGroupItemComponent;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.dialogs.accessors.resultetemplateaccessor.LifeLimitUtils;
import su.obvaza.loyalty.api.ISyntaxTreeApi;
import su.obvaza.loyalty.api.models.Qualifiers;
import su.obvaza.loyalty.api.models.lifelimit.BeginCondition;
import su.obvaza.loyalty.api.models.lifelimit.EndCondition;
import su.obvaza.loyalty.api.models.lifelimit.LifeLimit;
import su.obvaza.loyalty.api.models.template.ConditionTemplate;
import su.obvaza.loyalty.api.models.template.CounterTemplate;
import su.obvaza.loyalty.api.models.template.TemplateVariable;
import su.obvaza.loyalty.api.models.template.VariableType;
import su.obvaza.loyalty.api.models.xml.SyntaxResources;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.utils.CounterTemplateBuilder;
import su.obvaza.loyalty.vaadin.utils.tablehelper.VaadinTableManager;
import su.obvaza.viewstate.ILifeLimitViewStateBuilder;
import su.obvaza.viewstate.SingleComponentViewStateBuilder;
import su.obvaza.viewstate.impl.common.template.constructor.Token;
import su.obvaza.viewstate.impl.common.template.constructor.TokenTableTypeColumnGenerator;
import su.obvaza.viewstate.impl.common.template.constructor.VariableSearcher;
import su.obvaza.viewstate.impl.common.template.constructor.VariableTableLabelColumnGenerator;
import su.obvaza.viewstate.impl.condition.template.constructor.FillContainerValues;
import su.obvaza.viewstate.impl.condition.template.constructor.ValueDictionaryItemClickListener;
import su.obvaza.viewstate.impl.constructor.condition.ConditionTemplateTableView;
import su.obvaza.viewstate.impl.constructor.condition.CounterConditionTemplateConstructorView;
import su.obvaza.viewstate.impl.filter.CustomTextFilter;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
@ClaraWired(templates = "counter-template-constructor.xml")
public class CounterTemplateConstructorView implements SingleComponentViewStateBuilder {
    private static final Logger log = LoggerFactory.getLogger(CounterTemplateConstructorView.class);

    /**
     * Container property on each life-limit option row holding an optional extra widget shown
     * beside the radio button; only the IMPLICIT row gets one, the life-limit button.
     */
    private static final String PROPERTY_COMPONENT = "component";
    private static final String PROPERTY_ATTNAME = "attName";
    /**
     * Static deep cloner used for the life limit in prepareData; the instance field below is used
     * for token snapshots in editCondition.
     */
    private static final Cloner CLONER = new Cloner();
    private final TokenTableTypeColumnGenerator tokenTableTypeColumnGenerator;
    private final VariableTableLabelColumnGenerator variableTableLabelColumnGenerator;
    /**
     * Backs the expression elements tree table; it is filled once in claraReadyPhase and only
     * filtered afterwards.
     */
    private final HierarchicalContainer expressionElementContainer;
    /**
     * One modal window shared by the life-limit dialog and the condition editor; each opener
     * reconfigures caption, size and content, so only one of them can be open at a time.
     */
    private final Window editWindow = new Window();
    /**
     * Live list of variable tokens shown in variablesTable; expression edits, condition edits and
     * the counter-id checkbox all add and remove items here, and buildTemplate reads it to emit
     * variables.
     */
    private final BeanItemContainer<Token> variableContainer;
    private final Cloner cloner = new Cloner();
    /**
     * Container that receives the editor root in activateViewState; it must be set before that
     * call.
     */
    private SingleComponentContainer targetComponent;
    private final CounterConditionTemplateConstructorView counterConditionTemplateConstructorView;
    private final ILifeLimitViewStateBuilder lifeLimitViewStateBuilder;
    private Button lifeLimitManuallyBtn;
    private static final String LIFE_LIMIT_BTN_CAPTION = "Срок действия счетчика";
    /**
     * Rows of the life-limit radio group: a caption under "name" and an optional widget under
     * PROPERTY_COMPONENT.
     */
    private final IndexedContainer container;
    private final FlexibleOptionGroup group;
    private final ISyntaxTreeApi syntaxTreeApi;

    /**
     * Null until prepareData runs; almost every listener dereferences it, so prepareData must
     * precede any user interaction.
     */
    private WorkingData currentWorkingData;


    @UiField("expressionElementsTableFilter")
    private TextField expressionElementFilterText;

    @UiField
    private com.vaadin.ui.Button currentCounterIdLbl;

    @UiField("CounterTemplateEditorRoot")
    private VerticalLayout counterTemplateEditorRoot;

    @UiField
    private TreeTable expressionElementsTable;

    @UiField
    private TextField templateExpressionText;

    @UiField
    private Table variablesTable;

    @UiField("saveTemplate")
    private com.vaadin.ui.Button saveTemplate;

    @UiField("cancelTemplate")
    private com.vaadin.ui.Button cancelTemplate;

    @UiField
    private HorizontalLayout manuallyLayout;

    @UiField
    private CheckBox idCounterCheckBox;

    @UiField
    private CheckBox positionCheckBox;

    /**
     * Hidden in claraReadyPhase, yet buildTemplate still adds the BACK qualifier whenever its
     * value is true.
     */
    @UiField
    protected CheckBox onlyBackReceipt;

    @UiField
    private FormLayout lifeLimitOptionsFromLayout;

    @UiField
    private FormLayout optionsFromLayout;

    @UiField
    private Panel conditionPanel;

    private ConditionTemplateTableView conditionTemplateTableView;

    /**
     * Read from the enableBiFeature property with default false; Boolean.TRUE.equals in
     * claraReadyPhase treats a null as false.
     */
    @Value("${enableBiFeature:false}")
    private Boolean biToggle;

    /**
     * Only stores the dependencies and creates the containers; no widget exists yet, so all wiring
     * waits for claraReadyPhase.
     */
    @Autowired
    public CounterTemplateConstructorView(@Lazy TokenTableTypeColumnGenerator tokenTableTypeColumnGenerator,
            @Lazy VariableTableLabelColumnGenerator variableTableLabelColumnGenerator,
            CounterConditionTemplateConstructorView counterConditionTemplateConstructorView,
            @Lazy ILifeLimitViewStateBuilder lifeLimitViewStateBuilder, ISyntaxTreeApi syntaxTreeApi) {
        this.tokenTableTypeColumnGenerator = tokenTableTypeColumnGenerator;
        this.variableTableLabelColumnGenerator = variableTableLabelColumnGenerator;
        this.counterConditionTemplateConstructorView = counterConditionTemplateConstructorView;
        this.lifeLimitViewStateBuilder = lifeLimitViewStateBuilder;
        this.syntaxTreeApi = syntaxTreeApi;
        this.expressionElementContainer = new HierarchicalContainer();
        this.container = new IndexedContainer();
        this.group = new FlexibleOptionGroup();
        this.variableContainer = new BeanItemContainer<>(Token.class);
    }

    /**
     * Applied to the leaf widgets of a disabled option's component so stale input is replaced:
     * date fields get the current date, combo boxes the value 1, text fields "0"; other widget
     * types are left as they are.
     */
    private LifeLimitViewStateBuilder.TraverseCallback traverseCallback = component -> {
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
     * Walks the component tree depth-first and calls the callback only on leaves; any component
     * implementing HasComponents is descended into but never visited itself, so a layout with no
     * children produces no callback at all.
     */
    private static void traverseComponentTree(com.vaadin.ui.Component root, LifeLimitViewStateBuilder.TraverseCallback callback) {
        if (root instanceof HasComponents) {
            HasComponents componentContainer = (HasComponents) root;
            for (Iterator i = componentContainer.iterator(); i.hasNext(); ) {
                com.vaadin.ui.Component component = (com.vaadin.ui.Component) i.next();
                traverseComponentTree(component, callback);
            }
        } else {
            callback.visit(root);
        }
    }

    /**
     * Life-limit choices; each name is both the radio caption and the key initLifeLimit uses to
     * find the row to select.
     */
    private enum CounterLifeLimitMode {
        MANUALLY("Вручную"),
        IMPLICIT("В конструкторе"),
        NOT_SET("Не задано");

        CounterLifeLimitMode(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        private String name;
    }


    /**
     * Runs once after the Clara template has injected the UiField widgets, so it is the first
     * place they can be used; it builds the life-limit group and wires every listener.
     */
    @Override
    public void claraReadyPhase() {
        // The default value of PROPERTY_COMPONENT is an empty string, so each row sets it to null
        // or a component explicitly, which the null checks later rely on.
        container.addContainerProperty("name", String.class, "");
        container.addContainerProperty(PROPERTY_COMPONENT, com.vaadin.ui.Component.class, "");

        // Rows are added in the order MANUALLY, IMPLICIT, NOT_SET, and the code treats their
        // generated ids as 1, 2 and 3 in that order: select(3) in initLifeLimit, the check for 2
        // and the switch in buildTemplate all depend on it.
        Object returnValue = container.addItem();
        container.getItem(returnValue).getItemProperty("name").setValue(CounterLifeLimitMode.MANUALLY.getName());
        container.getItem(returnValue).getItemProperty(PROPERTY_COMPONENT).setValue(null);

        // The button is created here rather than in the constructor, so lifeLimitManuallyBtn stays
        // null until this phase has run.
        returnValue = container.addItem();
        lifeLimitManuallyBtn = new Button(LIFE_LIMIT_BTN_CAPTION);

        container.getItem(returnValue).getItemProperty("name").setValue(CounterLifeLimitMode.IMPLICIT.getName());
        container.getItem(returnValue).getItemProperty(PROPERTY_COMPONENT).setValue(lifeLimitManuallyBtn);

        returnValue = container.addItem();
        container.getItem(returnValue).getItemProperty("name").setValue(CounterLifeLimitMode.NOT_SET.getName());
        container.getItem(returnValue).getItemProperty(PROPERTY_COMPONENT).setValue(null);

        group.setContainerDataSource(container);
        group.setItemCaptionPropertyId("name");
        // The selected value is the row id, cast to int and passed on, so selecting a row enables
        // that row's widget and disables and resets the others.
        group.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
            int currIndex = (int) event.getProperty().getValue();

            enableDisableElements(container, currIndex);
        });

        // horizontal caption and selection elements
        Iterator<FlexibleOptionGroupItemComponent> iter = group.getItemComponentIterator();
        // Every option gets its own horizontal row with the radio item, a caption label and, when
        // the row has one, its extra widget, so the caption and the button line up with the radio.
        while (iter.hasNext()) {
            HorizontalLayout hl = new HorizontalLayout();
            hl.setSpacing(true);
            hl.addStyleName("radioBtnsMiddleAlignment");
            lifeLimitOptionsFromLayout.addComponent(hl);

            FlexibleOptionGroupItemComponent comp = iter.next();
            hl.addComponent(comp);
            hl.addComponent(new Label(comp.getCaption()));

            // Only rows whose PROPERTY_COMPONENT is non-null add a third widget; for the rows
            // shown that is only the IMPLICIT row with the life-limit button.
            if (group.getItem(comp.getItemId()).getItemProperty(PROPERTY_COMPONENT).getValue() != null) {
                hl.addComponent((com.vaadin.ui.Component) group.getItem(comp.getItemId()).getItemProperty(PROPERTY_COMPONENT).getValue());
            }
        }

        // Binds variablesTable to the shared token container before the generated type and label
        // columns are added below.
        VaadinTableManager.decorateExistingContainer(variablesTable, variableContainer, Token.class);
        expressionElementContainer.addContainerProperty(PROPERTY_ATTNAME, String.class, "");
        expressionElementContainer.addContainerProperty("desc", String.class, "");
        expressionElementsTable.setContainerDataSource(expressionElementContainer);
        expressionElementsTable.setVisibleColumns(PROPERTY_ATTNAME, "desc");
        expressionElementsTable.setColumnHeader(PROPERTY_ATTNAME, "Элемент");
        expressionElementsTable.setColumnHeader("desc", "Название");
        expressionElementsTable.setColumnWidth(PROPERTY_ATTNAME, 100);
        expressionElementsTable.addItemClickListener(new ValueDictionaryItemClickListener(templateExpressionText, expressionElementsTable));
        // Loads the syntax tree for the three resources into the hierarchical container; the flag
        // passed last is the feature toggle, already reduced to a plain boolean.
        FillContainerValues.fill(
                expressionElementContainer,
                syntaxTreeApi.getTree(new SyntaxResources[]{SyntaxResources.DISCOUNT,
                        SyntaxResources.RATE_COUNTER_FUNCTION, SyntaxResources.RATE_FUNCTION}),
                Boolean.TRUE.equals(biToggle)
        );
        // Starts with every node collapsed; clearFilters restores this state each time the view is
        // activated.
        expressionElementsTable.getItemIds().forEach(o -> expressionElementsTable.setCollapsed(o, true));


        variablesTable.addGeneratedColumn("type", tokenTableTypeColumnGenerator);
        variablesTable.addGeneratedColumn("label", variableTableLabelColumnGenerator);
        variablesTable.setDragMode(Table.TableDragMode.ROW);

        // Both the add and the edit action go to editCondition, so a new condition and an existing
        // one open the same editor.
        conditionTemplateTableView = new ConditionTemplateTableView(this::editCondition, this::editCondition, this::removeCondition);
        conditionPanel.setContent(conditionTemplateTableView);

        // Each keystroke replaces the filter instead of stacking filters; for "abc" one
        // CustomTextFilter over attName and desc is installed and all matching nodes are expanded,
        // and for empty text no filter remains.
        expressionElementFilterText.addTextChangeListener(
                (FieldEvents.TextChangeListener & Serializable) event -> {
                    expressionElementContainer.removeAllContainerFilters();
                    if (!event.getText().isEmpty()) {
                        CustomTextFilter expressionElementFilter = new CustomTextFilter(event.getText(), PROPERTY_ATTNAME, "desc");
                        expressionElementContainer.addContainerFilter(expressionElementFilter);
                        expressionElementContainer.getItemIds().forEach(o -> expressionElementsTable.setCollapsed(o, false));
                    }
                    // The page length follows the filtered size so the table grows or shrinks to
                    // show every visible row without scrolling.
                    expressionElementsTable.setPageLength(expressionElementContainer.size());
                });

        // Both text-change (while typing) and value-change (on commit or setValue) events
        // re-derive variables, so tokens track the expression either way.
        templateExpressionText
                .addTextChangeListener((FieldEvents.TextChangeListener & Serializable) event -> expressionValueChange(event.getText()));
        templateExpressionText.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> expressionValueChange((String) event.getProperty().getValue()));

        saveTemplate.addClickListener((Button.ClickListener & Serializable) event -> buildTemplate());
        // Cancel only forwards to the caller's callback; nothing in the working data is reverted
        // here.
        cancelTemplate.addClickListener((Button.ClickListener & Serializable) event -> {
            Optional.ofNullable(currentWorkingData.getFormCallback())
                    .ifPresent(FormCallback::cancel);
        });

        // A null value means the box was cleared, not toggled, so it is ignored.
        idCounterCheckBox.addValueChangeListener((HasValue.ValueChangeListener & Serializable) event -> {
            if (event.getValue() == null) {
                return;
            }
            if (BooleanUtils.isTrue((Boolean) event.getValue())) {
                Token tokenToRemove = variableContainer.getItemIds().stream()
                        .filter(token -> StringUtils.equals(currentWorkingData.getCounterId(), token.getKey()))
                        .findFirst()
                        .orElse(null);

                currentWorkingData.getUntouchableTokens().removeIf(token -> StringUtils.equals(currentWorkingData.getCounterId(), token.getKey()));

                if (tokenToRemove != null) {
                    variableContainer.removeItem(tokenToRemove);
                }
            } else {
                // When auto-generation is turned off and the counter is used in a result template,
                // its id becomes a STRING variable recorded as untouchable, which keeps
                // buildTemplate from emitting it; otherwise the variables are re-derived from the
                // current expression.
                if (currentWorkingData.isCounterInResultTemplate()) {
                    Token tokenToAdd = new Token(
                            currentWorkingData.getCounterId(),
                            new TemplateVariable(VariableType.STRING));
                    variableContainer.addItem(tokenToAdd);
                    currentWorkingData.getUntouchableTokens().add(tokenToAdd);
                } else {
                    expressionValueChange((String) templateExpressionText.getValue());
                }
            }
        });

        // Appends a placeholder for the counter's own id to the expression; with id "cnt1" and
        // text "a+" the result is "a+${cnt1}". The setValue also fires the value-change listener,
        // which refreshes variables.
        currentCounterIdLbl.addClickListener((Button.ClickListener & Serializable) event -> {
            if (StringUtils.isEmpty(currentWorkingData.getCounterId())) {
                Notification.show("Ошибка. Идентификатор счетчика не задан", Notification.Type.WARNING_MESSAGE);
                return;
            }
            templateExpressionText.setValue(StringUtils.defaultString((String) templateExpressionText.getValue()) + "${" + currentWorkingData.getCounterId() + "}");
        });

        // Opens the life-limit editor in simple mode inside the shared window; it starts in EDIT
        // mode with the current limit when one exists and in ADD mode otherwise.
        lifeLimitManuallyBtn.addClickListener((Button.ClickListener & Serializable) event -> {
            editWindow.setModal(true);
            editWindow.setCaption("");
            editWindow.setWidth("430px");
            editWindow.setHeight("530px");
            editWindow.setResizable(false);
            editWindow.center();

            lifeLimitViewStateBuilder.setSimpleMode(true);
            lifeLimitViewStateBuilder.setTargetComponent(editWindow);
            if (currentWorkingData.getLifeLimit() != null) {
                lifeLimitViewStateBuilder.setLifeLimit(currentWorkingData.getLifeLimit());
                lifeLimitViewStateBuilder.setMode(ModeForm.Mode.EDIT);
            } else {
                lifeLimitViewStateBuilder.setMode(ModeForm.Mode.ADD);
            }

            lifeLimitViewStateBuilder.setCallback(new ILifeLimitViewStateBuilder.FormCallback() {
                @Override
                public void save(LifeLimit lifeLimit) {
                    // Rejects the limit only when both the begin and the end condition are
                    // NOT_SET; a limit with only an end is accepted.
                    if (lifeLimit.getBeginIntervalCondition() == BeginCondition.NOT_SET && lifeLimit.getEndIntervalCondition() == EndCondition.NOT_SET) {
                        Notification.show("Необходимо указать хотя бы начало действия", Notification.Type.WARNING_MESSAGE);
                        return;
                    }
                    // The new limit lives only in the working data until buildTemplate passes it
                    // to the builder when the IMPLICIT option is selected.
                    currentWorkingData.setLifeLimit(lifeLimit);

                    lifeLimitManuallyBtn.setCaption(LifeLimitUtils.getHumanizedDisplayValue(lifeLimit));
                    editWindow.close();
                }

                @Override
                public void cancel() {
                    editWindow.close();
                }
            });
            // The builder is activated before the window is added to the UI, so its content is
            // already in place when the window appears.
            lifeLimitViewStateBuilder.activateViewState();
            UI.getCurrent().addWindow(editWindow);
        });
        // Hidden unconditionally in this view.
        onlyBackReceipt.setVisible(false);

    }

    /**
     * Must run before activateViewState; it only builds the snapshot and touches no widget,
     * although the fallback variable search below reads the current contents of the token
     * container.
     */
    public void prepareData(List<CounterTemplate> counterTemplates, CounterTemplate orig, String lifeLimitVarName,
            boolean isCounterInResultTemplate, List<Token> untouchableTokens, FormCallback formCallback) {
        // Conditions are copied into a new list so additions and removals do not change orig's
        // list, while the ConditionTemplate objects themselves are shared and are changed in place
        // by buildTemplate.
        List<ConditionTemplate> conditionTemplates = new ArrayList<>(Optional.ofNullable(orig.getConditions()).orElse(Collections.emptyList()));
        // When the template stores no variables they are derived from its tokens; Collectors.toMap
        // throws IllegalStateException if two tokens share a key.
        Map<String, TemplateVariable> variables = Optional.ofNullable(orig.getVariables())
                .orElseGet(() -> VariableSearcher.searchTokens(variableContainer, orig)
                        .stream()
                        .collect(Collectors.toMap(Token::getKey, Token::getTemplateVariable)));

        // The life limit is deep-cloned so the dialog edits a copy; untouchableTokens keeps the
        // caller's own list, which this view later changes in place. lifeLimitVarName comes from
        // orig and selects the MANUALLY option, while counterLifeLimitVariableName is the caller's
        // parameter and is what buildTemplate writes.
        currentWorkingData = WorkingData.builder()
                .isCounterInResultTemplate(isCounterInResultTemplate)
                .counterTemplates(counterTemplates)
                .counterLifeLimitVariableName(lifeLimitVarName)
                .conditionTemplates(conditionTemplates)
                .untouchableTokens(untouchableTokens)
                .formCallback(formCallback)
                .copyTokens(new ArrayList<>())
                .counterId(orig.getCounterId())
                .generateCounterId(BooleanUtils.isTrue(orig.getIsGenerateCounterId()))
                .variables(Optional.ofNullable(variables).orElse(new HashMap<>()))
                .position(BooleanUtils.isTrue(orig.getPosition()))
                .expression(orig.getExpression())
                .lifeLimit(CLONER.deepClone(orig.getLifeLimit()))
                .lifeLimitVarName(orig.getLifeLimitVarName())
                .origCounterTemplate(orig)
                .build();
    }


    /**
     * Shows the editor: it syncs the widgets from the snapshot, resets the element filter, focuses
     * the expression and only then mounts the root in the target container.
     */
    @Override
    public void activateViewState() {
        log.debug("Edit result template: {}", currentWorkingData);
        syncTemplateToForm();
        // сбрасываем фильтры
        clearFilters();
        // устанавливаем фокус на выражение шаблона
        templateExpressionText.focus();
        // вставляем интерфейс в целевой компонент
        targetComponent.setContent(counterTemplateEditorRoot);
    }


    /**
     * Derives the life-limit option from the snapshot: a non-empty variable name gives MANUALLY,
     * otherwise a present limit gives IMPLICIT with its readable text as the button caption,
     * otherwise NOT_SET.
     */
    private void initLifeLimit() {
        lifeLimitManuallyBtn.setCaption(LIFE_LIMIT_BTN_CAPTION);
        CounterLifeLimitMode limitMode = CounterLifeLimitMode.NOT_SET;
        // Preselects row 3 (NOT_SET) so the group has a value for the cast below even when no
        // working data exists.
        group.select(3);

        if (currentWorkingData != null) {
            LifeLimit lifeLimit = currentWorkingData.getLifeLimit();
            if (!StringUtils.isEmpty(currentWorkingData.getLifeLimitVarName())) {
                limitMode = CounterLifeLimitMode.MANUALLY;
            } else if (lifeLimit != null) {
                lifeLimitManuallyBtn.setCaption(LifeLimitUtils.getHumanizedDisplayValue(lifeLimit));
                limitMode = CounterLifeLimitMode.IMPLICIT;
            }

            // The mode is matched by caption text, because the enum value is not stored on the
            // row; the first row whose name equals the mode's name wins.
            for (Object itemId : container.getItemIds()) {
                if (StringUtils.equals(String.valueOf(container.getItem(itemId).getItemProperty("name").getValue()), limitMode.getName())) {
                    group.select(itemId);
                    break;
                }
            }
        }
        // Called explicitly because select fires the value-change listener only when the value
        // actually changes, and the widgets must be updated on every activation.
        enableDisableElements(container, (int) group.getValue());
    }

    /**
     * Enables the extra widget of the row whose id equals currentIndex and disables and resets all
     * other extra widgets; rows without a widget are skipped, so with index 2 the button is
     * enabled and with 1 or 3 it is disabled.
     */
    private void enableDisableElements(IndexedContainer container, int currentIndex) {
        for (Object o : container.getItemIds()) {
            com.vaadin.ui.Component component = (com.vaadin.ui.Component) container.getItem(o).getItemProperty(PROPERTY_COMPONENT).getValue();
            if (component == null) {
                continue;
            }
            // currentIndex is boxed to Integer before comparison, so the match holds only when the
            // item id is an Integer with the same value.
            if (Objects.equals(currentIndex, o)) {
                component.setEnabled(true);
            } else {
                component.setEnabled(false);
                traverseComponentTree(component, traverseCallback);
            }
        }
    }


    /**
     * Stores the new text in the snapshot first, then removes the variables found in the old
     * expression and adds those found in the new one; removing after adding would drop variables
     * the two expressions share.
     */
    private void expressionValueChange(String newExpression) {
        String oldExpression = currentWorkingData.getExpression();
        currentWorkingData.setExpression(newExpression);

        VariableSearcher.removeVariablesFromExpression(variableContainer, oldExpression);
        VariableSearcher.addVariablesFromCounterTemplate(
                variableContainer,
                newExpression,
                currentWorkingData.getVariables(),
                currentWorkingData.getCounterTemplates());
    }


    /**
     * Copies the snapshot into the widgets; the container is cleared after the text is set, so any
     * tokens added by the value-change listener are discarded and rebuilt from the snapshot.
     */
    protected void syncTemplateToForm() {
        templateExpressionText.setValue(StringUtils.defaultString(currentWorkingData.getExpression()));
        variableContainer.removeAllItems();

        if (CollectionUtils.isNotEmpty(currentWorkingData.getUntouchableTokens())) {
            currentWorkingData.getUntouchableTokens().removeIf(this::isTokenWithAutoCounterId);
        }
        variableContainer.addAll(currentWorkingData.getUntouchableTokens());
        if (currentWorkingData.getVariables() != null) {
            // Keys already added as untouchable tokens are collected first, so a variable with the
            // same key does not get a second row.
            List<String> currentFromContainer = variableContainer.getItemIds().stream().map(Token::getKey).collect(Collectors.toList());
            variableContainer.addAll(
                    currentWorkingData.getVariables().entrySet().stream()
                            .filter(entry -> !currentFromContainer.contains(entry.getKey()))
                            .map(variableEntry -> new Token(variableEntry.getKey(), variableEntry.getValue()))
                            .filter(token -> !isTokenWithAutoCounterId(token))
                            .collect(Collectors.toList()));
        }

        // The table is refreshed from the same list object that condition edits modify.
        conditionTemplateTableView.updateConditionTemplates(currentWorkingData.getConditionTemplates());

        initLifeLimit();

        // Set after the token container is rebuilt, so if the value changes, the checkbox
        // listener's add or remove of the counter-id token is applied to the final contents.
        idCounterCheckBox.setValue(currentWorkingData.isGenerateCounterId());
        positionCheckBox.setValue(currentWorkingData.isPosition());
        currentCounterIdLbl.setCaption(currentWorkingData.getCounterId());
    }

    /**
     * Validates the form, builds the template and passes it to the caller; every failed check
     * shows a warning and returns without calling the callback.
     */
    protected void buildTemplate() {
        // валидация
        if (StringUtils.isEmpty((String) templateExpressionText.getValue())) {
            Notification.show("Не задано выражение", Notification.Type.WARNING_MESSAGE);
            return;
        }
        // Double quotes are rejected outright; the warning tells the user to use single quotes
        // instead.
        if (((String) templateExpressionText.getValue()).contains("\"")) {
            log.warn("Warn of building template: contains '\"'");
            Notification.show(
                    "Внимание",
                    "Выражение не может содержать символа двойные ковычки \". Используйте одинарные '", Notification.Type.WARNING_MESSAGE);
            return;
        }
        // Any "cf." in the expression is rejected unless the text also contains
        // cheapGoodsBySetWithConditions anywhere; "cf.x()" fails while
        // "cheapGoodsBySetWithConditions(cf.y)" passes.
        if (((String) templateExpressionText.getValue()).contains("cf.") && !((String) templateExpressionText.getValue()).contains(("cheapGoodsBySetWithConditions"))) {
            log.warn("Warn of building template: contains 'cf.' functions");
            Notification.show(
                    "Внимание",
                    "Выражение не может содержать функции условий 'cf.'", Notification.Type.WARNING_MESSAGE);
            return;
        }
        // Row 2 is the IMPLICIT option, which needs a limit set through the dialog before saving.
        if (group.getValue() != null && (int) group.getValue() == 2 && currentWorkingData.getLifeLimit() == null) {
            Notification.show("Укажите срок действия счетчика", Notification.Type.WARNING_MESSAGE);
            return;
        }

        CounterTemplateBuilder builder = getCounterTemplateBuilder();

        try {
            builder.withExpression((String) templateExpressionText.getValue());
            builder.withId("111");
            builder.withAutoGenerateCounterId(idCounterCheckBox.getValue());
            builder.withPosition(positionCheckBox.getValue());
            // The same counter id is passed for both arguments.
            builder.withCounterId(currentWorkingData.getCounterId(), currentWorkingData.getCounterId());

            if (BooleanUtils.isTrue(onlyBackReceipt.getValue())) {
                builder.addQualifier(Qualifiers.BACK);
            }

            // Row 1 writes the caller's life-limit variable name, row 2 the limit edited in the
            // dialog, row 3 a null variable name; any other value throws, and the catch below
            // turns that into a warning.
            if (group.getValue() != null) {
                int item = (int) group.getValue();

                switch (item) {
                    case 1:
                        builder.withLifeLimitVarName(currentWorkingData.getCounterLifeLimitVariableName());
                        break;
                    case 2:
                        builder.withLifeLimit(currentWorkingData.getLifeLimit());
                        break;
                    case 3:
                        builder.withLifeLimitVarName(null);
                        break;
                    default:
                        throw new RuntimeException("Ошибка задания срока действия счетчика");
                }
            }

            // peek clears description and id on the working data's own condition objects, so the
            // change persists even if saving fails later.
            builder.addConditions(Optional.ofNullable(currentWorkingData.getConditionTemplates())
                    .orElse(Collections.emptyList()).stream()
                    .peek(conditionTemplate -> {
                        // очищаем старые названия и uuid
                        conditionTemplate.setDescription(null);
                        conditionTemplate.setId(null);
                    })
                    .collect(Collectors.toList()));

            variableContainer.getItemIds()
                    .stream()
                    .filter(token -> !isTokenWithAutoCounterId(token))
                    .collect(Collectors.toList())
                    .forEach(token -> {

                        if (!currentWorkingData.getUntouchableTokens().contains(token)) {
                            builder.addVariable(token.getKey(), token.getTemplateVariable());
                        }
                    });
        } catch (RuntimeException e) {
            log.warn("Warn of counter template building: ", e);
            Notification.show(
                    "Внимание",
                    "Произошла ошибка при построении счетчика: " + e.getMessage(), Notification.Type.WARNING_MESSAGE);
            return;
        }

        // build() runs inside the callback lambda, so a failure while building is caught and
        // reported here as a save error; with no callback, build() is never called.
        try {
            Optional.ofNullable(currentWorkingData.getFormCallback())
                    .ifPresent(formCallback -> formCallback.save(builder.build(), currentWorkingData.getCounterId()));
        } catch (RuntimeException e) {
            log.warn("Error of building template: ", e);
            Notification.show(
                    "Внимание",
                    "Произошла ошибка при сохранении счетчика: " + e.getMessage(), Notification.Type.WARNING_MESSAGE);
        }

    }

    /**
     * True when the key is this counter's own id and auto-generation is on for it, or when any
     * known counter template has that id with auto-generation on; && binds tighter than ||, so
     * these are the two alternatives.
     */
    private boolean isTokenWithAutoCounterId(Token token) {
        return token.getKey().equals(currentWorkingData.getCounterId()) && currentWorkingData.isGenerateCounterId()
                || Optional.ofNullable(currentWorkingData.getCounterTemplates()).orElseGet(ArrayList::new)
                .stream()
                .anyMatch(counter -> StringUtils.equals(counter.getCounterId(), token.getKey()) && BooleanUtils.isTrue(counter.getIsGenerateCounterId()));
    }

    /**
     * Protected so a subclass can supply another builder; this class always obtains it through
     * getInstance.
     */
    protected CounterTemplateBuilder getCounterTemplateBuilder() {
        return CounterTemplateBuilder.getInstance();
    }

    /**
     * Handles the condition editor's save: a non-null result replaces the old template in the list
     * and the table is always refreshed and the window closed, even for a null result.
     */
    private void saveConditionCommand(ConditionTemplate newTemplate, ConditionTemplate oldTemplate) {
        // A non-empty expression becomes the condition's name, so the table shows the expression
        // text.
        if (newTemplate != null) {
            // если задано выражение, используем его как имя условия
            if (!newTemplate.getExpression().isEmpty()) {
                newTemplate.setName(newTemplate.getExpression());
            }
            // Removal happens before adding, so an edited condition moves to the end of the list;
            // for a condition not yet in the list the remove does nothing.
            currentWorkingData.getConditionTemplates().remove(oldTemplate);
            currentWorkingData.getConditionTemplates().add(newTemplate);

            // удаляем переменные старого условия
            if (oldTemplate != null) {
                VariableSearcher.removeVariablesFromConditionTemplate(variableContainer, oldTemplate);
                // добавляем новые переменные из нового условия
                VariableSearcher.addVariablesFromConditionTemplate(variableContainer, newTemplate, currentWorkingData.getCounterTemplates());
            }

        }
        conditionTemplateTableView.updateConditionTemplates(currentWorkingData.getConditionTemplates());
        editWindow.close();
    }

    /**
     * Opens the condition editor in the shared window after snapshotting the tokens; the editor
     * receives the live token objects, so its changes show in the table right away.
     */
    private void editCondition(ConditionTemplate editTemplate) {
        UI.getCurrent().addWindow(editWindow);

        editWindow.setCaption("Условие шаблона");
        editWindow.setPosition(100, 100);
        editWindow.setModal(true);
        editWindow.setWidth("800px");
        editWindow.setHeight("600px");

        List<Token> listVariable = new ArrayList<>(variableContainer.getItemIds());
        // Deep clones keep the state from before the edit so cancelConditionCommand can restore
        // token types.
        currentWorkingData.setCopyTokens(listVariable.stream().map(cloner::deepClone).collect(Collectors.toList()));

        // A condition without its own variables gets them from the matching tokens in the
        // container before the editor sees it.
        if (editTemplate.getVariables() == null) {
            VariableSearcher.searchTokens(variableContainer, editTemplate)
                    .forEach(token -> editTemplate.addVariable(token.getKey(), token.getTemplateVariable()));
        }


        counterConditionTemplateConstructorView.activate(
                editTemplate,
                listVariable, newValue -> saveConditionCommand(newValue, editTemplate),
                this::cancelConditionCommand,
                currentWorkingData.getCounterTemplates());
    }

    /**
     * Undoes type changes made in the editor by copying the type back from the snapshot for each
     * token whose key matches; tokens added during the edit have no snapshot and keep their type,
     * and only the type is restored.
     */
    private void cancelConditionCommand(ConditionTemplate conditionTemplate) {
        log.debug("Cancel condition is pressed");
        if (currentWorkingData.getCopyTokens() != null) {
            variableContainer.getItemIds().forEach(token -> {
                for (Token copyToken : currentWorkingData.getCopyTokens()) {
                    // The first snapshot token with the same key is used, then the search stops.
                    if (token.getKey().equals(copyToken.getKey())) {
                        token.setType(copyToken.getType());
                        break;
                    }
                }
            });
        }
        editWindow.close();
    }


    /**
     * A null selection only shows a warning; otherwise the condition is removed by equality and
     * the table is refreshed.
     */
    private void removeCondition(ConditionTemplate conditionTemplate) {
        if (conditionTemplate != null) {
            currentWorkingData.getConditionTemplates().remove(conditionTemplate);
            conditionTemplateTableView.updateConditionTemplates(currentWorkingData.getConditionTemplates());
        } else {
            Notification.show("Отсутствуют или не выбраны условия для удаления", Notification.Type.WARNING_MESSAGE);
        }
    }


    /**
     * Resets the element tree each time the view is shown: no filter, empty filter text, all nodes
     * collapsed; the data source is set again so the table rereads the unfiltered container.
     */
    @SuppressWarnings("unchecked")
    private void clearFilters() {
        expressionElementContainer.removeAllContainerFilters();
        expressionElementFilterText.clear();
        expressionElementsTable.getItemIds().forEach(o -> expressionElementsTable.setCollapsed(o, true));
        expressionElementsTable.setContainerDataSource(expressionElementContainer);
    }


    @Override
    public SingleComponentContainer getTargetComponent() {
        return targetComponent;
    }

    @Override
    public void setTargetComponent(SingleComponentContainer targetComponent) {
        this.targetComponent = targetComponent;
    }

    /**
     * Implemented by the caller: save receives the built template and the counter id, cancel is
     * called on the cancel button; it extends Serializable so it can be stored in the
     * session-scoped state.
     */
    public interface FormCallback extends Serializable {
        void save(CounterTemplate template, String counterId);

        void cancel();
    }

    /**
     * Per-edit snapshot built by prepareData; only expression, lifeLimit and copyTokens have
     * setters, but the lists it holds are mutable and changed in place by the listeners.
     */
    @Getter
    @Builder
    protected static final class WorkingData {
        private boolean isCounterInResultTemplate;
        private List<CounterTemplate> counterTemplates;
        private String counterLifeLimitVariableName;
        private CounterTemplate origCounterTemplate;
        private List<ConditionTemplate> conditionTemplates;
        /**
         * Tokens supplied from outside that buildTemplate never emits as variables; the counter-id
         * checkbox listener and syncTemplateToForm add to and remove from this list.
         */
        private List<Token> untouchableTokens;
        private FormCallback formCallback;
        private String counterId;
        private boolean generateCounterId;
        private Map<String, TemplateVariable> variables;
        private boolean position;
        private String lifeLimitVarName;
        /**
         * Kept current by expressionValueChange on every text or value change of the expression
         * field.
         */
        @Setter
        private String expression;
        @Setter
        private LifeLimit lifeLimit;
        @Setter
        private List<Token> copyTokens;
    }

    /**
     * Returns the live snapshot, not a copy, so callers see edits made in the form.
     */
    public WorkingData getCurrentWorkingData() {
        return currentWorkingData;
    }
}
