/*
 * Session-scoped Vaadin editor for discount result templates, extending the counter-aware result
 * constructor. The discount-type combo switches between an expression mode and a kit mode,
 * stashing one mode's expression, kit rows and variable tokens while the other is shown. Kit rows
 * live in a buffered Grid. Its editor listeners and its add and remove buttons keep the shared
 * variableContainer in step through VariableSearcher, and per-row conditions are edited in a modal
 * window with deep-cloned token snapshots for cancel. Gift rows, offered only for CHECK, sit in a
 * v7 Table whose ${...} placeholders are mirrored into variableContainer as tokens tracked by
 * giftTokenIds. buildTemplate sends the kit type through a validate, confirm, build and save chain
 * ending in clearData, while activateViewState clears everything and reloads from resultTemplate.
 */
package su.obvaza.viewstate.impl.result.template.constructor;

import com.rits.cloning.Cloner;
import com.vaadin.data.ValueProvider;
import com.vaadin.data.provider.ListDataProvider;
import com.vaadin.server.FontAwesome;
import com.vaadin.server.Setter;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Grid;
import com.vaadin.ui.ItemCaptionGenerator;
import com.vaadin.ui.Notification;
import com.vaadin.ui.TextField;
import com.vaadin.ui.UI;
import com.vaadin.ui.Window;
import com.vaadin.ui.components.grid.Editor;
import com.vaadin.ui.components.grid.EditorOpenListener;
import com.vaadin.ui.components.grid.EditorSaveListener;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.util.BeanItemContainer;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.Table;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.vaadin.dialogs.ConfirmDialog;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.ISyntaxTreeApi;
import su.obvaza.loyalty.api.models.CampaignObjectType;
import su.obvaza.loyalty.api.models.CampaignResult;
import su.obvaza.loyalty.api.models.DiscountRate;
import su.obvaza.loyalty.api.models.template.ConditionTemplate;
import su.obvaza.loyalty.api.models.template.ConditionTypeLM;
import su.obvaza.loyalty.api.models.template.GiftTemplate;
import su.obvaza.loyalty.api.models.template.KitItem;
import su.obvaza.loyalty.api.models.template.TemplateVariable;
import su.obvaza.loyalty.api.models.template.VariableType;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.utils.AwesomeIconAttributeParser;
import su.obvaza.loyalty.utils.ResultTemplateBuilder;
import su.obvaza.loyalty.vaadin.utils.tablehelper.VaadinTableManager;
import su.obvaza.viewstate.impl.CounterTemplateConstructorView;
import su.obvaza.viewstate.impl.DiscountCounterTemplateConstructorView;
import su.obvaza.viewstate.impl.common.template.constructor.Token;
import su.obvaza.viewstate.impl.common.template.constructor.TokenTableTypeColumnGenerator;
import su.obvaza.viewstate.impl.common.template.constructor.TokenTranslator;
import su.obvaza.viewstate.impl.common.template.constructor.VariableSearcher;
import su.obvaza.viewstate.impl.common.template.constructor.VariableTableLabelColumnGenerator;
import su.obvaza.viewstate.impl.constructor.condition.ConditionKitBtn;
import su.obvaza.viewstate.impl.constructor.condition.KitConditionTemplateConstructorView;
import su.obvaza.viewstate.impl.constructor.condition.KitConditionTemplateTableView;
import su.obvaza.viewstate.impl.constructor.condition.SimpleConditionTemplateConstructorView;

@Component
@Scope("session")
@ClaraWired(
        templates = "discount-result-template-constructor.xml",
        attributeParsers = AwesomeIconAttributeParser.class
)
public class DiscountResultTemplateConstructorView extends ResultTemplateWithCountersConstructorView {

    private static final Logger log = LoggerFactory.getLogger(DiscountResultTemplateConstructorView.class);

    /**
     * Shown only while the discount type is KIT_OBJECT; the type listener toggles it.
     */
    @UiField("kitCatalogSection")
    private VerticalLayout kitCatalogSection;
    @UiField("addKitBtn")
    private Button addKitBtn;

    /**
     * Hidden in kit mode, where the kit grid takes the place of the free-form expression.
     */
    @UiField("templateExpressionSection")
    private VerticalLayout templateExpressionSection;
    /**
     * Bound in claraReadyPhase to kitItemListDataProvider, which wraps the kitItems list, so the
     * grid shows whatever that list holds after a refresh.
     */
    @UiField("kitTableExpression")
    private Grid<KitItem> kitTableExpression;

    @UiField("expressionElementsLayout")
    private VerticalLayout expressionElementsLayout;

    /**
     * Hidden in kit mode because each kit row carries its own rate type in the grid.
     */
    @UiField("resultTemplateRateTypeLayout")
    private HorizontalLayout resultTemplateRateTypeLayout;

    @UiField("ConditionPanel")
    private VerticalLayout conditionPanel;

    /**
     * Visible, and its tab enabled, only when the discount type is CHECK.
     */
    @UiField
    private VerticalLayout giftPanel;
    @UiField
    private Table giftsTable;
    /**
     * Created in claraReadyPhase through VaadinTableManager; it stays null until then.
     */
    private BeanItemContainer<GiftTemplate> giftItems;
    /**
     * Keys of the tokens that syncUntouchableTokens injected for gift fields, so the next sync can
     * remove exactly those before re-adding.
     */
    private final List<String> giftTokenIds = new ArrayList<>();
    @UiField
    private Button addGiftButton;
    @UiField
    private Button removeGiftButton;

    /**
     * Incremented on each kit addition and reset to 1 by clearData.
     */
    private int sizeCatalog = 1;
    private int sizeCount = 1;
    private int sizePercentValue = 1;

    /**
     * Expression-mode state parked while kit mode is shown: the expression text and, in
     * savedVariables, its tokens.
     */
    private String savedExpression;
    /**
     * Kit-mode state parked while another mode is shown; restored and emptied when kit mode is
     * entered again.
     */
    private final List<KitItem> savedkitItems = new ArrayList<>();
    private final List<Token> savedVariables = new ArrayList<>();
    private final List<Token> savedkitVariables = new ArrayList<>();

    /**
     * Discount type in force before the latest combo change. The type listener reads it to know
     * which mode is being left, then overwrites it; gift token sync and template building also
     * check it for CHECK.
     */
    private CampaignObjectType currentType;

    /**
     * Deep-cloned token snapshot taken by editKitCondition and put back by
     * cancelKitConditionCommand.
     */
    private List<Token> copyTokensEditTemplate;

    /**
     * Handed to the superclass through getCounterTemplateConstrucorView.
     */
    @Autowired
    private DiscountCounterTemplateConstructorView counterTemplateConstructorView;
    @Autowired
    private KitConditionTemplateConstructorView kitConditionTemplateConstructorView;

    /**
     * Built in claraReadyPhase and reused for every kit row; its callbacks route back into this
     * view.
     */
    private KitConditionTemplateTableView kitConditionTemplateTableView;
    /**
     * A single modal window shared by all kit rows; opened from each row's condition button and
     * closed by the save and cancel handlers.
     */
    private Window conditionKitWindow;

    /**
     * Passes every collaborator to the superclass; the qualifier selects the simple condition
     * constructor bean.
     */
    protected DiscountResultTemplateConstructorView(ISyntaxTreeApi syntaxTreeApi,
                                                    TokenTableTypeColumnGenerator tokenTableTypeColumnGenerator,
                                                    @Qualifier("simpleConditionTemplateConstructorView") SimpleConditionTemplateConstructorView conditionTemplateConstructorView,
                                                    VariableTableLabelColumnGenerator variableTableLabelColumnGenerator,
                                                    TokenTranslator tokenTranslator) {
        super(syntaxTreeApi, tokenTableTypeColumnGenerator, conditionTemplateConstructorView, variableTableLabelColumnGenerator, tokenTranslator);
    }

    @Override
    public void claraReadyPhase() {
        super.claraReadyPhase();

        // PRICE is added as an extra rate-type choice with its own caption.
        resultTemplateRateType.addItem(DiscountRate.RateType.PRICE);
        resultTemplateRateType.setItemCaption(DiscountRate.RateType.PRICE, "\u0424\u0438\u043a\u0441. \u0446\u0435\u043d\u0430");

        // Switches the screen between expression mode and kit mode. It also swaps the
        // mode-specific state in and out, so leaving one mode and returning restores what was
        // there.
        resultTemplateDiscountType.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
            CampaignObjectType objectType = (CampaignObjectType) event.getProperty().getValue();

            kitCatalogSection.setVisible(objectType == CampaignObjectType.KIT_OBJECT);
            templateExpressionSection.setVisible(objectType != CampaignObjectType.KIT_OBJECT);
            expressionElementsLayout.setVisible(objectType != CampaignObjectType.KIT_OBJECT);
            // A split position of 0 collapses the first pane in kit mode; other modes get 33.
            splitPanel1.setSplitPosition(objectType != CampaignObjectType.KIT_OBJECT ? 33 : 0);
            resultTemplateRateTypeLayout.setVisible(objectType != CampaignObjectType.KIT_OBJECT);
            giftPanel.setVisible(objectType == CampaignObjectType.CHECK);

            // Entering kit mode parks the expression text and its tokens, then restores the kit
            // rows and kit tokens saved the last time kit mode was left. Example: POSITION to
            // KIT_OBJECT stores the expression, blanks the field and reloads the parked kit rows.
            if (objectType == CampaignObjectType.KIT_OBJECT) {
                savedVariables.addAll(variableContainer.getItemIds());
                savedExpression = getTemplateExpressionText().getValue();
                getTemplateExpressionText().setValue("");
                // kitItems backs the grid's data provider, so restoring the rows here changes what
                // the grid holds.
                kitItems.addAll(savedkitItems);
                savedkitItems.clear();
                variableContainer.removeAllItems();
                variableContainer.addAll(savedkitVariables);
                savedkitVariables.clear();
            }

            // Leaving kit mode is the mirror step: the kit rows and kit tokens are parked and the
            // expression-mode text and tokens come back. Example: KIT_OBJECT to CHECK runs only
            // this block, because currentType is still KIT_OBJECT at this point.
            if (currentType == CampaignObjectType.KIT_OBJECT) {
                savedkitVariables.addAll(variableContainer.getItemIds());
                savedkitItems.addAll(kitItems);
                kitItems.clear();
                // savedExpression is null when kit mode was never entered from expression mode
                // since the last clearData; the field then keeps its current text.
                if (savedExpression != null)
                    getTemplateExpressionText().setValue(savedExpression);
                variableContainer.removeAllItems();
                variableContainer.addAll(savedVariables);
                savedVariables.clear();
            }

            // The gift tab can be used only for CHECK; for other types its tooltip carries an
            // explanation.
            tabSheet.getTab(giftPanel).setEnabled(objectType == CampaignObjectType.CHECK);
            tabSheet.getTab(giftPanel).setDescription(objectType == CampaignObjectType.CHECK
                    ? ""
                    : "\u0414\u043e\u0441\u0442\u0443\u043f\u043d\u043e \u0442\u043e\u043b\u044c\u043a\u043e \u0434\u043b\u044f \u0440\u0435\u0437\u0443\u043b\u044c\u0442\u0430\u0442\u043e\u0432 \u043d\u0430 \u0447\u0435\u043a");

            // Must be updated before the sync call: syncUntouchableTokens reads currentType.
            // Leaving CHECK therefore drops the gift tokens, and entering CHECK re-adds them.
            currentType = objectType;
            syncUntouchableTokens(giftItems.getItemIds());


            // Rechecks the live-text layout against the token list now in place after the swap.
            checkLiveText(cssTextLayout, variableContainer.getItemIds());
        });


        // ListDataProvider keeps this list object as its backing collection, so later add and
        // remove calls on kitItems reach the grid once refreshAll is called.
        kitItems = new ArrayList<>();
        kitItemListDataProvider = new ListDataProvider<>(kitItems);
        kitTableExpression.setDataProvider(kitItemListDataProvider);
        kitTableExpression.setHeightByRows(3);

        Editor<KitItem> editor = kitTableExpression.getEditor();
        editor.setEnabled(true);
        // In buffered mode edits reach the bean only on save. That lets the open listener keep a
        // clone of the pre-edit state for the save listener to compare against.
        editor.setBuffered(true);
        editor.setSaveCaption("\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c");
        editor.setCancelCaption("\u041e\u0442\u043c\u0435\u043d\u0430");

        /*---------------------Catalog Column--------------------------*/
        kitTableExpression.addColumn((ValueProvider<KitItem, String>) KitItem::getCatalog)
                .setEditorComponent(new TextField(), (Setter<KitItem, String>) KitItem::setCatalog)
                .setCaption("\u041a\u0430\u0442\u0430\u043b\u043e\u0433");

        /*---------------------Count Column--------------------------*/
        kitTableExpression.addColumn((ValueProvider<KitItem, String>) KitItem::getCount)
                .setEditorComponent(new TextField(), (Setter<KitItem, String>) KitItem::setCount)
                .setCaption("\u041a\u043e\u043b\u0438\u0447\u0435\u0441\u0442\u0432\u043e");
        /*---------------------Rate Type Column--------------------------*/
        ComboBox<DiscountRate.RateType> comboBox = new ComboBox<>();
        // The combo offers every RateType and captions each with its representation.
        comboBox.setItems(DiscountRate.RateType.values());
        comboBox.setItemCaptionGenerator((ItemCaptionGenerator<DiscountRate.RateType>) DiscountRate.RateType::getRepresentation);
        // The raw cast selects the addColumn overload that takes a separate presentation provider,
        // so the cell shows the representation text rather than the enum name.
        kitTableExpression.addColumn((ValueProvider) (ValueProvider<KitItem, DiscountRate.RateType>)
                        KitItem::getRateType,
                (ValueProvider<DiscountRate.RateType, String>) DiscountRate.RateType::getRepresentation)
                .setEditorComponent(comboBox, (Setter<KitItem, DiscountRate.RateType>) KitItem::setRateType)
                .setCaption("\u0422\u0438\u043f \u0441\u0442\u0430\u0432\u043a\u0438");
        /*---------------------Value Column--------------------------*/
        kitTableExpression.addColumn((ValueProvider<KitItem, String>) KitItem::getValue)
                .setEditorComponent(new TextField(), (Setter<KitItem, String>) KitItem::setValue)
                .setCaption("\u0417\u043d\u0430\u0447\u0435\u043d\u0438\u0435 \u0441\u0442\u0430\u0432\u043a\u0438");

        // The buffered editor writes into the same bean instance on save, so a deep clone stored
        // as grid data is the only copy of the row as it was before editing.
        kitTableExpression.getEditor().addOpenListener((EditorOpenListener<KitItem>) editorOpenEvent -> {
            Cloner cloner = new Cloner();
            ((Grid) kitTableExpression).setData(cloner.deepClone(editorOpenEvent.getBean()));
        });

        kitTableExpression.getEditor().addSaveListener((EditorSaveListener<KitItem>) event -> {
            // The name always mirrors the catalog placeholder after a save.
            KitItem newKitItem = event.getBean();
            newKitItem.setName(newKitItem.getCatalog());

            KitItem oldKitItem = (KitItem) kitTableExpression.getData();
            // Both the edited row and its pre-edit clone are passed so VariableSearcher can adjust
            // the tokens for placeholders that were changed, removed or added.
            VariableSearcher.updateVariablesFromKitItem(variableContainer, newKitItem, oldKitItem, getCurrentCounterTemplates());
            checkLiveText(cssTextLayout, variableContainer.getItemIds());

            kitItemListDataProvider.refreshAll();
            kitTableExpression.setDataProvider(kitItemListDataProvider);
        });


        // Rows are not selectable; changes go through the editor and the component columns.
        kitTableExpression.setSelectionMode(Grid.SelectionMode.NONE);

        // The first two callbacks both lead to editKitCondition; the third leads to
        // removeKitCondition.
        kitConditionTemplateTableView = new KitConditionTemplateTableView(
                this::editKitCondition,
                this::editKitCondition,
                this::removeKitCondition
        );
        conditionKitWindow = new Window("\u0423\u0441\u043b\u043e\u0432\u0438\u044f");
        conditionKitWindow.setModal(true);
        conditionKitWindow.setWidth(800, Sizeable.Unit.PIXELS);
        conditionKitWindow.setHeight(600, Sizeable.Unit.PIXELS);

        conditionKitWindow.setContent(kitConditionTemplateTableView);

        // Builds a condition button for each row. A click opens the shared window and deep-clones
        // every token into copyTokens as a cancel snapshot. It then hands the table view a deep
        // clone of the row, so edits touch the clone until saved. Save swaps the clone in for the
        // original row; cancel restores the token snapshot.
        kitTableExpression.addComponentColumn((ValueProvider<KitItem, ConditionKitBtn>) kitItem -> new ConditionKitBtn(
                (Button.ClickListener & Serializable) item -> {
                    UI.getCurrent().addWindow(conditionKitWindow);

                    Cloner cloner = new Cloner();
                    List<Token> listVariable = new ArrayList<>(variableContainer.getItemIds());

                    copyTokens = listVariable.stream()
                            .map(cloner::deepClone)
                            .collect(Collectors.toList());

                    KitItem clone = cloner.deepClone(kitItem);

                    kitConditionTemplateTableView.activate(
                            clone,
                            newKitItem -> saveKitConditionTemplates(newKitItem, kitItem),
                            this::cancelKitConditionTemplates
                    );

                }, kitItem)
        ).setCaption("\u0423\u0441\u043b\u043e\u0432\u0438\u044f \u0444\u043e\u0440\u043c\u0438\u0440\u043e\u0432\u0430\u043d\u0438\u044f");


        /*---------------------Remove Kit Column--------------------------*/
        kitTableExpression.addComponentColumn((ValueProvider<KitItem, com.vaadin.ui.HorizontalLayout>) kitItem -> {
            // Each row gets its own remove button that captures that row's KitItem.
            Button remove = new Button();
            remove.setIcon(FontAwesome.REMOVE, "\u0423\u0434\u0430\u043b\u0435\u043d\u0438\u0435");
            remove.addStyleName("small");

            remove.addClickListener((Button.ClickListener & Serializable) event -> {
                if (kitItem != null) {
                    // The row is removed from the backing list, the grid is refreshed, and then
                    // the tokens created for that row's placeholders are dropped.
                    kitItems.remove(kitItem);
                    kitItemListDataProvider.refreshAll();
                    VariableSearcher.removeVariablesFromKitItem(variableContainer, kitItem);
                }
            });

            com.vaadin.ui.HorizontalLayout horizontalLayout = new com.vaadin.ui.HorizontalLayout();
            horizontalLayout.setWidth("100%");
            horizontalLayout.addComponent(remove);
            horizontalLayout.setComponentAlignment(remove, Alignment.MIDDLE_CENTER);

            return horizontalLayout;

        }).setCaption("\u0423\u0434\u0430\u043b\u0435\u043d\u0438\u0435")
                .setWidth(100)
                .setResizable(false);


        // Finds the smallest index n, starting at 1, whose ${productCatalogn} appears in no row's
        // catalog. Example: rows holding ${productCatalog1} and ${productCatalog3} give n=2. The
        // closing brace in the probe keeps ${productCatalog1} from matching ${productCatalog11}.
        addKitBtn.addClickListener((Button.ClickListener & Serializable) event -> {
            int cntCatalog = 0;
            boolean found = true;
            while (found) {
                found = false;
                cntCatalog++;
                for (Object item : kitItems) {
                    KitItem kitItem = (KitItem) item;
                    if (kitItem.getCatalog() != null && kitItem.getCatalog().contains("${productCatalog" + cntCatalog + "}")) {
                        found = true;
                        break;
                    }
                }
            }

            // Same search, run on its own, for the count placeholder, so a new row may pair
            // ${productCatalog2} with ${productCount1}.
            int cntProduct = 0;
            found = true;
            while (found) {
                found = false;
                cntProduct++;
                for (Object item : kitItems) {
                    KitItem kitItem = (KitItem) item;
                    if (kitItem.getCount() != null && kitItem.getCount().contains("${productCount" + cntProduct + "}")) {
                        found = true;
                        break;
                    }
                }
            }

            // Same search for the rate value placeholder.
            int cntPercent = 0;
            found = true;
            while (found) {
                found = false;
                cntPercent++;
                for (Object item : kitItems) {
                    KitItem kitItem = (KitItem) item;
                    if (kitItem.getValue() != null && kitItem.getValue().contains("${percentValue" + cntPercent + "}")) {
                        found = true;
                        break;
                    }
                }
            }

            // The catalog placeholder doubles as the row name. New rows start with PERCENT and no
            // conditions.
            KitItem newItem = new KitItem("${productCatalog" + cntCatalog + "}",
                    "${productCount" + cntProduct + "}",
                    "${productCatalog" + cntCatalog + "}",
                    DiscountRate.RateType.PERCENT,
                    "${percentValue" + cntPercent + "}",
                    Collections.emptyList());

            sizeCatalog++;
            sizeCount++;
            sizePercentValue++;

            // Order matters: the row goes into the list first, then the grid is refreshed, then
            // tokens are created for the new placeholders and the live text is rechecked.
            kitItems.add(newItem);
            kitItemListDataProvider.refreshAll();
            VariableSearcher.addVariablesFromKitItem(variableContainer, newItem, getCurrentCounterTemplates());
            checkLiveText(cssTextLayout, variableContainer.getItemIds());
        });

        // Every CampaignObjectType is offered; captions are set here for CHECK, POSITION and
        // KIT_OBJECT.
        resultTemplateDiscountType.addItems(Arrays.asList(CampaignObjectType.values()));
        resultTemplateDiscountType.setItemCaption(CampaignObjectType.CHECK, "\u041d\u0430 \u0447\u0435\u043a");
        resultTemplateDiscountType.setItemCaption(CampaignObjectType.POSITION, "\u041d\u0430 \u043f\u043e\u0437\u0438\u0446\u0438\u044e");
        resultTemplateDiscountType.setItemCaption(CampaignObjectType.KIT_OBJECT, "\u041d\u0430 \u043d\u0430\u0431\u043e\u0440");

        // The helper prepares the table for GiftTemplate beans and returns the container, which is
        // cast and bound as the table's data source.
        giftItems = (BeanItemContainer<GiftTemplate>) VaadinTableManager.processTableAndBeanType(giftsTable, GiftTemplate.class);
        giftsTable.setContainerDataSource(giftItems);
        giftsTable.setColumnHeader("catalogCode", "\u041a\u0430\u0442\u0430\u043b\u043e\u0433");
        giftsTable.setColumnHeader("minCount", "\u041c\u0438\u043d\u0438\u043c\u0430\u043b\u044c\u043d\u043e\u0435 \u043a\u043e\u043b-\u0432\u043e");
        giftsTable.setColumnHeader("count", "\u041c\u0430\u043a\u0441\u0438\u043c\u0430\u043b\u044c\u043d\u043e\u0435 \u043a\u043e\u043b-\u0432\u043e");
        giftsTable.setColumnHeader("canCancel", "\u0412\u043e\u0437\u043c\u043e\u0436\u043d\u043e\u0441\u0442\u044c \u043e\u0442\u043c\u0435\u043d\u0438\u0442\u044c");
        giftsTable.setColumnHeader("asGoods", "\u0414\u043e\u0431\u0430\u0432\u043b\u044f\u0442\u044c \u043a\u0430\u043a \u0442\u043e\u0432\u0430\u0440");

        // Replaces the property column with an editable text field. Each keystroke-level value
        // change writes into the gift bean and then resyncs the gift tokens, so a renamed
        // placeholder swaps its token. Example: editing ${giftsCatalog1} to ${promo} removes token
        // giftsCatalog1 and adds promo; text not wrapped in ${...} yields no token.
        giftsTable.addGeneratedColumn("catalogCode", (Table.ColumnGenerator & Serializable) (source, itemId, columnId) -> {
            GiftTemplate giftTemplate = (GiftTemplate) itemId;

            com.vaadin.v7.ui.TextField textField = new com.vaadin.v7.ui.TextField();
            textField.addStyleName("small");
            if (giftTemplate != null && giftTemplate.getCatalogCode() != null) {
                textField.setValue(giftTemplate.getCatalogCode());
            }
            textField.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
                GiftTemplate gift = (GiftTemplate) itemId;
                String value = (String) event.getProperty().getValue();
                if (gift != null) {
                    gift.setCatalogCode(value);
                }
                syncUntouchableTokens(giftItems.getItemIds());
            });
            return textField;
        });

        // Same editable-field pattern for the minimum count; the resync keeps its INT token in
        // step with the text.
        giftsTable.addGeneratedColumn("minCount", (Table.ColumnGenerator & Serializable) (source, itemId, columnId) -> {
            GiftTemplate giftTemplate = (GiftTemplate) itemId;

            com.vaadin.v7.ui.TextField textField = new com.vaadin.v7.ui.TextField();
            textField.addStyleName("small");
            if (giftTemplate != null && giftTemplate.getMinCount() != null) {
                textField.setValue(giftTemplate.getMinCount());
            }
            textField.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
                GiftTemplate gift = (GiftTemplate) itemId;
                String value = (String) event.getProperty().getValue();
                if (gift != null) {
                    gift.setMinCount(value);
                }
                syncUntouchableTokens(giftItems.getItemIds());
            });
            return textField;
        });

        // Same pattern for the maximum count field.
        giftsTable.addGeneratedColumn("count", (Table.ColumnGenerator & Serializable) (source, itemId, columnId) -> {
            GiftTemplate giftTemplate = (GiftTemplate) itemId;


            com.vaadin.v7.ui.TextField textField = new com.vaadin.v7.ui.TextField();
            textField.addStyleName("small");
            if (giftTemplate != null && giftTemplate.getCount() != null) {
                textField.setValue(giftTemplate.getCount());
            }
            textField.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
                GiftTemplate gift = (GiftTemplate) itemId;
                String value = (String) event.getProperty().getValue();
                if (gift != null) {
                    gift.setCount(value);
                }
                syncUntouchableTokens(giftItems.getItemIds());
            });
            return textField;
        });

        // Same pattern for the cancel flag; its token is typed BOOL_TEXT.
        giftsTable.addGeneratedColumn("canCancel", (Table.ColumnGenerator & Serializable) (source, itemId, columnId) -> {
            GiftTemplate giftTemplate = (GiftTemplate) itemId;
            com.vaadin.v7.ui.TextField textField = new com.vaadin.v7.ui.TextField();
            textField.addStyleName("small");
            if (giftTemplate != null && giftTemplate.getCanCancel() != null) {
                textField.setValue(giftTemplate.getCanCancel());
            }
            textField.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
                GiftTemplate gift = (GiftTemplate) itemId;
                String value = (String) event.getProperty().getValue();
                if (gift != null) {
                    gift.setCanCancel(value);
                }
                syncUntouchableTokens(giftItems.getItemIds());
            });
            return textField;
        });
        // Same pattern for the add-as-goods flag, also a BOOL_TEXT token.
        giftsTable.addGeneratedColumn("asGoods", (Table.ColumnGenerator & Serializable) (source, itemId, columnId) -> {
            GiftTemplate giftTemplate = (GiftTemplate) itemId;
            com.vaadin.v7.ui.TextField textField = new com.vaadin.v7.ui.TextField();
            textField.addStyleName("small");
            if (giftTemplate != null && giftTemplate.getAsGoods() != null) {
                textField.setValue(giftTemplate.getAsGoods());
            }
            textField.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
                GiftTemplate gift = (GiftTemplate) itemId;
                String value = (String) event.getProperty().getValue();
                if (gift != null) {
                    gift.setAsGoods(value);
                }
                syncUntouchableTokens(giftItems.getItemIds());
            });
            return textField;
        });

        // Each field of a new gift gets a fresh placeholder whose numbered key is not yet a token
        // key. Example: if token giftsCatalog1 exists, the catalog becomes ${giftsCatalog2}.
        // Re-setting the data source refreshes the table, and the sync then turns the placeholders
        // into tokens.
        addGiftButton.addClickListener((Button.ClickListener & Serializable) listener -> {
            GiftTemplate giftTemplate = new GiftTemplate();

            giftTemplate.setCatalogCode(buildNameVariable(generateVariable("giftsCatalog")));
            giftTemplate.setMinCount(buildNameVariable(generateVariable("giftsMinCount")));
            giftTemplate.setCount(buildNameVariable(generateVariable("giftsCount")));
            giftTemplate.setCanCancel(buildNameVariable(generateVariable("giftsCanCancel")));
            giftTemplate.setAsGoods(buildNameVariable(generateVariable("giftsAsGoods")));
            giftItems.addItem(giftTemplate);
            giftsTable.setContainerDataSource(giftItems);

            syncUntouchableTokens(giftItems.getItemIds());
        });

        // Removes the selected gift row, then the resync drops the tokens that row had
        // contributed.
        removeGiftButton.addClickListener((Button.ClickListener & Serializable) listener -> {
            giftItems.removeItem(giftsTable.getValue());

            syncUntouchableTokens(giftItems.getItemIds());
        });
    }

    /**
     * Вызывается на нажатие кнопки редактирования условия для подготовки набора товара.
     */

    private void editKitCondition(final ConditionTemplate conditionTemplate) {
        /* С помощью списка переменных создается их копия. Иначе будут происходить расхождения в старых и новых переменных
         при удалении/добавлении переменных к кейсу. Копии необходимы для выполнения функции "Отмены" на
          табличке с переменными на экране редактирования условия на подготовку набора. В случае, если редактирование условия
          отменяется, исходная таблица переменных возвращается к виду, в котором она была до создания копии.
         */
        List<Token> listVariable = new ArrayList<>(variableContainer.getItemIds()); //создали новый список переменных
        Cloner cloner = new Cloner();
        copyTokensEditTemplate = listVariable.stream()
                .map(cloner::deepClone) //каждый токен клонируется
                .collect(Collectors.toList()); //результат преобразования токенов в список

        if (conditionTemplate.getVariables() == null) { //если изначально переменных в шаблоне не было, то необходимо построить эти переменные из выражения
            VariableSearcher.searchTokens(variableContainer, conditionTemplate)
                    .forEach(token -> conditionTemplate.addVariable(token.getKey(), token.getTemplateVariable()));
        }
        // The live condition goes to the editor together with listVariable, which holds the
        // container's own Token objects (only the list is new), unlike the deep-cloned snapshot
        // kept for cancel. Save routes to the ConditionTemplate overload of
        // saveKitConditionTemplates.
        kitConditionTemplateConstructorView.activate(
                conditionTemplate,
                listVariable,
                template -> {
                    saveKitConditionTemplates(template, conditionTemplate);
                },
                this::cancelKitConditionCommand, getCurrentCounterTemplates()
        );
    }

    /**
     * This overload is picked for ConditionTemplate arguments. It swaps the condition in the kit
     * condition table and lets VariableSearcher adjust tokens by comparing the new and old
     * templates.
     */
    private void saveKitConditionTemplates(final ConditionTemplate newTemplate, final ConditionTemplate oldTemplate) {
        kitConditionTemplateTableView.updateConditionTemplate(oldTemplate, newTemplate);
        VariableSearcher.updateVariablesFromConditionTemplate(variableContainer, newTemplate, oldTemplate, getCurrentCounterTemplates());
    }

    /**
     * Проброшено в редактор условий набора.
     * Редактор условий для набора позволяет отменить редактирование условия на экране редактирования товара из набора,
     * что влечет отмену изменения во всех переменных на редакторе всего шаблона результата (добавленных или удаленных во время редактирования условия своими кнопками: удалить переменную, добавить переменную)
     */

    private void cancelKitConditionCommand(final ConditionTemplate conditionTemplate) {
        log.debug("Cancel condition is pressed");
        // Without a snapshot the tokens are left as they are; the edit window is closed either
        // way.
        if (copyTokensEditTemplate != null) {
            restoreTokens(variableContainer, copyTokensEditTemplate);
        }
        editWindow.close();
    }

    /**
     * Replaces the container's whole content with the given tokens; the caller's list objects
     * become the container's items.
     */
    private static void restoreTokens(final BeanItemContainer<Token> container, final List<Token> tokens) {
        container.removeAllItems(); //удаляем текущие токены
        container.addAll(tokens); //добавляем старые
    }

    /**
     * Only the tokens tied to the removed condition are dropped here.
     */
    private void removeKitCondition(final ConditionTemplate conditionTemplate) {
        log.debug("Remove condition from kit conditions {}", conditionTemplate);
        VariableSearcher.removeVariablesFromConditionTemplate(variableContainer, conditionTemplate);
    }

    /**
     * KitItem overload, used by the condition window. The old row is removed and the edited one
     * appended, so a row moves to the last position after its conditions are saved. The provider
     * is rebuilt over the same list before the tokens are adjusted and the window closes.
     */
    private void saveKitConditionTemplates(final KitItem newItem, final KitItem oldItem) {
        kitItems.remove(oldItem);
        kitItems.add(newItem);
        //rebuild data provider
        kitItemListDataProvider = new ListDataProvider<>(kitItems);
        kitTableExpression.setDataProvider(kitItemListDataProvider);
        kitItemListDataProvider.refreshAll();

        VariableSearcher.updateVariablesFromKitItem(variableContainer, newItem, oldItem, getCurrentCounterTemplates());

        conditionKitWindow.close();
    }

    /**
     * Puts back the token snapshot taken when the condition window opened and empties the table
     * view's conditions; the row in kitItems was never touched because only a clone was edited.
     */
    private void cancelKitConditionTemplates(final KitItem kitItem) {
        if (copyTokens != null) {
            restoreTokens(variableContainer, copyTokens);
        }
        kitConditionTemplateTableView.updateConditionTemplates(Collections.emptyList());

        conditionKitWindow.close();
    }

    /**
     * With no discount type selected, nothing happens. KIT_OBJECT takes this class's own kit
     * chain; every other type uses the superclass build.
     */
    @Override
    void buildTemplate() {
        CampaignObjectType type = (CampaignObjectType) resultTemplateDiscountType.getValue();
        if (type == null)
            return;
        if (type == CampaignObjectType.KIT_OBJECT) {
            startBuildKitTemplateProcess();
        } else
            super.buildTemplate();
    }

    /**
     * Rebuilds the gift tokens from scratch. Every previously injected key is removed first, and
     * only for CHECK is one token added per gift field that is a whole ${...} placeholder. Outside
     * CHECK the net effect is removing all gift tokens.
     */
    private void syncUntouchableTokens(Collection<GiftTemplate> giftTemplates) {
        VariableSearcher.removeVariables(variableContainer, giftTokenIds);
        giftTokenIds.clear();

        if (currentType == CampaignObjectType.CHECK) {
            for (GiftTemplate giftTemplate : giftTemplates) {
                // Catalog fields become PRODUCT_LIST tokens, the two counts INT, and the two flags
                // BOOL_TEXT.
                String tokenId = validateVariableId(giftTemplate.getCatalogCode());
                if (tokenId != null) {
                    giftTokenIds.add(tokenId);
                    variableContainer.addItem(new Token(tokenId, new TemplateVariable(VariableType.PRODUCT_LIST, "\u041a\u0430\u0442\u0430\u043b\u043e\u0433 \u043f\u043e\u0434\u0430\u0440\u043a\u043e\u0432")));
                }
                tokenId = validateVariableId(giftTemplate.getMinCount());
                if (tokenId != null) {
                    giftTokenIds.add(tokenId);
                    variableContainer.addItem(new Token(tokenId, new TemplateVariable(VariableType.INT, "\u041c\u0438\u043d\u0438\u043c\u0430\u043b\u044c\u043d\u043e\u0435 \u043a\u043e\u043b-\u0432\u043e \u043f\u043e\u0437\u0438\u0446\u0438\u0439")));
                }
                tokenId = validateVariableId(giftTemplate.getCount());
                if (tokenId != null) {
                    giftTokenIds.add(tokenId);
                    variableContainer.addItem(new Token(tokenId, new TemplateVariable(VariableType.INT, "\u041c\u0430\u043a\u0441\u0438\u043c\u0430\u043b\u044c\u043d\u043e\u0435 \u043a\u043e\u043b-\u0432\u043e \u043f\u043e\u0437\u0438\u0446\u0438\u0439")));
                }
                tokenId = validateVariableId(giftTemplate.getCanCancel());
                if (tokenId != null) {
                    giftTokenIds.add(tokenId);
                    variableContainer.addItem(new Token(tokenId, new TemplateVariable(VariableType.BOOL_TEXT, "\u0412\u043e\u0437\u043c\u043e\u0436\u043d\u043e\u0441\u0442\u044c \u043e\u0442\u043c\u0435\u043d\u044b")));
                }
                tokenId = validateVariableId(giftTemplate.getAsGoods());
                if (tokenId != null) {
                    giftTokenIds.add(tokenId);
                    variableContainer.addItem(new Token(tokenId, new TemplateVariable(VariableType.BOOL_TEXT, "\u0414\u043e\u0431\u0430\u0432\u043b\u044f\u0442\u044c \u043a\u0430\u043a \u0442\u043e\u0432\u0430\u0440")));
                }
            }
        }
    }

    /**
     * Returns the inner name only when the whole string has the ${...} form, else null. Examples:
     * "${giftsCount2}" gives "giftsCount2"; "5", "x${a}" and null give null. Because .+ is greedy,
     * "${a}${b}" gives "a}${b".
     */
    private String validateVariableId(String id) {
        String result = null;
        if (id == null)
            return result;
        Matcher matcher = Pattern.compile("^\\$\\{(.+)\\}$").matcher(id);
        if (matcher.find())
            result = matcher.group(1);
        return result;
    }

    /**
     * Counts up from 1 and returns the first name+n that no token key equals exactly. Example:
     * with giftsCatalog1 and giftsCatalog2 present, it returns giftsCatalog3.
     */
    private String generateVariable(String name) {
        Integer id = 0;
        boolean uniq = false;
        do {
            uniq = true;
            id += 1;
            for (Token token : variableContainer.getItemIds()) {
                if (token.getKey().equals(name + id)) {
                    uniq = false;
                    break;
                }
            }
        } while (!uniq);
        return name + id;
    }

    /**
     * The inverse of validateVariableId: validateVariableId(buildNameVariable("x")) returns "x".
     */
    private String buildNameVariable(String name) {
        return "${" + name + "}";
    }

    /**
     * Gift tokens are taken out of the container before the superclass saves the rest. They go
     * back into the builder through addVariableWithoutValidateOfExpression and back into the
     * container, but only for CHECK.
     */
    @Override
    protected Boolean saveVariableContainer(ResultTemplateBuilder builder) {
        List<Token> savedGiftsTokens = new ArrayList<>();
        for (String giftVariableId : giftTokenIds) {
            // Each id in giftTokenIds needs a token with that key in the container; otherwise
            // findAny().get() throws NoSuchElementException.
            Token token = variableContainer.getItemIds().stream().filter(e -> e.getKey().equals(giftVariableId)).findAny().get();
            savedGiftsTokens.add(token);
            variableContainer.removeItem(token);
        }

        Boolean result = super.saveVariableContainer(builder);

        if (currentType == CampaignObjectType.CHECK) {
            for (Token token : savedGiftsTokens) {
                builder.addVariableWithoutValidateOfExpression(token.getKey(), token.getTemplateVariable());
                variableContainer.addItem(token);
            }
        }

        return result;
    }

    @Override
    protected ResultTemplateBuilder buildResultTemplate(ResultTemplateBuilder builder) {
        // The superclass output is extended with gift templates only for CHECK; other types keep
        // any gift rows out of the template.
        builder = super.buildResultTemplate(builder);
        if (currentType == CampaignObjectType.CHECK) {
            for (Object giftTemplate : giftItems.getItemIds()) {
                builder.addGiftTemplate((GiftTemplate) giftTemplate);
            }
        }
        return builder;
    }

    private void startBuildKitTemplateProcess() {
        // StringUtils.isEmpty treats both null and "" as missing. Each guard shows a warning and
        // stops before any parsing or dialog.
        if (StringUtils.isEmpty(((String) templateIdText.getValue()))) {
            Notification.show("\u041d\u0435 \u0437\u0430\u0434\u0430\u043d \u0438\u0434\u0435\u043d\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u043e\u0440 \u0448\u0430\u0431\u043b\u043e\u043d\u0430", Notification.Type.WARNING_MESSAGE);
            return;
        }

        if (StringUtils.isEmpty(((String) templateNameText.getValue()))) {
            Notification.show("\u041d\u0435 \u0437\u0430\u0434\u0430\u043d\u043e \u043d\u0430\u0437\u0432\u0430\u043d\u0438\u0435 \u0448\u0430\u0431\u043b\u043e\u043d\u0430", Notification.Type.WARNING_MESSAGE);
            return;
        }

        // A kit template needs at least one kit row.
        if (kitItems.isEmpty()) {
            Notification.show("\u041d\u0435 \u0437\u0430\u0434\u0430\u043d\u044b \u043a\u0430\u0442\u0430\u043b\u043e\u0433\u0438 \u0434\u043b\u044f \u0448\u0430\u0431\u043b\u043e\u043d\u0430", Notification.Type.WARNING_MESSAGE);
            return;
        }

        continueBuildKitTemplateProcess();
    }

    private void continueBuildKitTemplateProcess() {
        // Each condition with a non-null expression is parsed for the condition types it uses; a
        // null conditions list counts as empty. An empty Optional marks an expression that failed
        // to parse.
        final List<Optional<List<ConditionTypeLM>>> parsingResult = Optional.ofNullable(this.resultTemplate.getConditions())
                .orElseGet(Collections::emptyList)
                .stream()
                .filter(template -> template.getExpression() != null)
                .map(template -> syntaxTreeApi.parseConditionExpressionForTypesPresent(template.getExpression()))
                .collect(Collectors.toList());
        final boolean ifExistSytaxErrors = parsingResult.stream().anyMatch(result -> !result.isPresent());
        // A parse failure asks for confirmation; only a confirmed dialog proceeds to
        // finishBuildKitTemplateProcess, otherwise the user stays in the editor.
        if (ifExistSytaxErrors) {
            ConfirmDialog.show(
                    UI.getCurrent(),
                    "\u041f\u0440\u0435\u0434\u0443\u043f\u0440\u0435\u0436\u0434\u0435\u043d\u0438\u0435",
                    "\u0412 \u0432\u044b\u0440\u0430\u0436\u0435\u043d\u0438\u0438 \u043e\u0434\u043d\u043e\u0433\u043e \u0438\u0437 \u0443\u0441\u043b\u043e\u0432\u0438\u0439 \u043f\u0440\u0438\u0441\u0443\u0442\u0441\u0442\u0432\u0443\u0435\u0442 \u0441\u0438\u043d\u0442\u0430\u043a\u0441\u0438\u0447\u0435\u0441\u043a\u0430\u044f \u043e\u0448\u0438\u0431\u043a\u0430. " +
                            "\u0420\u0435\u043a\u043e\u043c\u0435\u043d\u0434\u0443\u0435\u0442\u0441\u044f \u0432\u0435\u0440\u043d\u0443\u0442\u044c\u0441\u044f \u043a \u0440\u0435\u0434\u0430\u043a\u0442\u0438\u0440\u043e\u0432\u0430\u043d\u0438\u044e \u0438 \u043f\u0440\u043e\u0432\u0435\u0440\u0438\u0442\u044c \u0432\u0441\u0435 \u0443\u0441\u043b\u043e\u0432\u0438\u044f.",
                    "\u041f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c", "\u0412\u0435\u0440\u043d\u0443\u0442\u044c\u0441\u044f \u043a \u0440\u0435\u0434\u0430\u043a\u0442\u0438\u0440\u043e\u0432\u0430\u043d\u0438\u044e",
                    (ConfirmDialog.Listener & Serializable) event -> {
                        if (event.isConfirmed()) {
                            finishBuildKitTemplateProcess();
                        }
                    }
            );
        } else {
            // get() cannot throw here because this branch runs only when every parse result is
            // present. Any POSITION type found in a kit condition triggers a second confirmation
            // before finishing.
            final boolean isExpressionContainsPositionType = parsingResult.stream()
                    .anyMatch((types) -> types.get().contains(ConditionTypeLM.POSITION));
            if (isExpressionContainsPositionType) {
                ConfirmDialog.show(
                        UI.getCurrent(),
                        "\u041f\u0440\u0435\u0434\u0443\u043f\u0440\u0435\u0436\u0434\u0435\u043d\u0438\u0435",
                        "\u0412\u044b \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u043b\u0438 \u0432 \u0443\u0441\u043b\u043e\u0432\u0438\u0438 \u043d\u0430\u0431\u043e\u0440\u043d\u043e\u0439 \u0430\u043a\u0446\u0438\u0438 \u0444\u0443\u043d\u043a\u0446\u0438\u044e \u0434\u043b\u044f \u043f\u043e\u0437\u0438\u0446\u0438\u0438. " +
                                "\u0412 \u0441\u043b\u0443\u0447\u0430\u0435 \u043d\u0430\u0431\u043e\u0440\u043d\u043e\u0439 \u0430\u043a\u0446\u0438\u0438 \u0440\u0435\u0437\u0443\u043b\u044c\u0442\u0430\u0442 \u0440\u0430\u0431\u043e\u0442\u044b \u0442\u0430\u043a\u043e\u0439 \u0444\u0443\u043d\u043a\u0446\u0438\u0438 \u043c\u043e\u0436\u0435\u0442 \u0431\u044b\u0442\u044c \u043d\u0435\u0432\u0435\u0440\u043d\u044b\u043c.",
                        "\u041f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c", "\u0412\u0435\u0440\u043d\u0443\u0442\u044c\u0441\u044f \u043a \u0440\u0435\u0434\u0430\u043a\u0442\u0438\u0440\u043e\u0432\u0430\u043d\u0438\u044e",
                        (ConfirmDialog.Listener & Serializable) event -> {
                            if (event.isConfirmed()) {
                                finishBuildKitTemplateProcess();
                            }
                        }
                );
            } else {
                finishBuildKitTemplateProcess();
            }
        }
    }

    /**
     * A CHECK type combined with an INDEX or PRICE rate is refused with a warning before any
     * builder is made.
     */
    private void finishBuildKitTemplateProcess() {
        CampaignObjectType selectedType = (CampaignObjectType) resultTemplateDiscountType.getValue();
        DiscountRate.RateType selectedRate = (DiscountRate.RateType) resultTemplateRateType.getValue();
        if (selectedType == CampaignObjectType.CHECK && (
                selectedRate == DiscountRate.RateType.INDEX
                        || selectedRate == DiscountRate.RateType.PRICE)
                ) {
            String nameRateTypeRu = "\u041d\u0435\u0438\u0437\u0432\u0435\u0441\u0442\u043d\u044b\u0439";
            String nameRateTypeEn = "Unknow";
            if (selectedRate == DiscountRate.RateType.INDEX) {
                nameRateTypeRu = "\u0418\u043d\u0434\u0435\u043a\u0441";
                nameRateTypeEn = "index";
            } else {
                nameRateTypeRu = "\u0424\u0438\u043a\u0441. \u0446\u0435\u043d\u0430";
                nameRateTypeEn = "fixed price";
            }

            log.warn("Warn selecting {} for check campaign type", nameRateTypeEn);
            Notification.show("\u0412\u043d\u0438\u043c\u0430\u043d\u0438\u0435",
                    String.format("\u041d\u0435\u043b\u044c\u0437\u044f \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u044c \u0442\u0438\u043f \u0441\u0442\u0430\u0432\u043a\u0438 '%s' \u0434\u043b\u044f \u0432\u0438\u0434\u0430 \u0440\u0435\u0437\u0443\u043b\u044c\u0442\u0430\u0442\u0430 '\u041d\u0430 \u0447\u0435\u043a'", nameRateTypeRu),
                    Notification.Type.WARNING_MESSAGE);
            return;
        }
        // Fills the builder step by step; any step that returns false or throws aborts without
        // saving. The result type is always KIT_OBJECT on this path.
        ResultTemplateBuilder builder = ResultTemplateBuilder.getInstance();
        try {
            builder.withActive(isActive);
            builder.withId((String) templateIdText.getValue());
            builder.withName((String) templateNameText.getValue());
            builder.withType(selectedType);
            builder.withTags(getTagSet());
            builder.withResultType(CampaignResult.ResultType.KIT_OBJECT);
            builder.withDescription(description);

            if (!saveConditionTemplate(builder)) {
                return;
            }
            if (!saveCounterTemplate(builder)) {
                return;
            }

            // Each kit row is copied into the builder with its placeholders, rate type and
            // condition templates.
            for (KitItem kitItem : kitItems) {
                builder.addKitItem(
                        kitItem.getCatalog(),
                        kitItem.getCount(),
                        kitItem.getName(),
                        kitItem.getRateType(),
                        kitItem.getValue(),
                        kitItem.getConditionTemplates());
            }

            builder.withMaxTimes(null);

            // A RuntimeException from addVariable ends the build with a warning that carries its
            // message.
            try {
                for (Object tobj : variableContainer.getItemIds()) {
                    Token token = (Token) tobj;
                    builder.addVariable(token.getKey(), token.getTemplateVariable());
                }
            } catch (RuntimeException e) {

                log.warn("Warn of building template: {}", e.getMessage(), e);

                Notification.show("\u0412\u043d\u0438\u043c\u0430\u043d\u0438\u0435",
                        "\u0412\u043e\u0437\u043d\u0438\u043a\u043b\u0430 \u043e\u0448\u0438\u0431\u043a\u0430 \u0441\u043e \u0441\u043f\u0438\u0441\u043a\u043e\u043c \u043f\u0435\u0440\u0435\u043c\u0435\u043d\u043d\u044b\u0445: " + e.getMessage(),
                        Notification.Type.WARNING_MESSAGE);
                return;
            }
            if (!buildLifeText(builder)) {
                return;
            }
        } catch (RuntimeException ex) {

            log.warn("Warn of result template building: {}", ex.getMessage());

            Notification.show("\u0412\u043d\u0438\u043c\u0430\u043d\u0438\u0435",
                    ex.getMessage(),
                    Notification.Type.WARNING_MESSAGE);
            return;
        }
        // common part of all template processing
        saveResultTemplate(builder);
        clearData();
    }

    /**
     * Resets the counters, kit rows, mode stashes, gift rows and every token; currentType is left
     * unchanged. Called on activation and after a successful kit save.
     */
    private void clearData() {// обнуляем все счетчики
        sizeCount = 1;
        sizePercentValue = 1;
        sizeCatalog = 1;

        //очищаем список товаров в наборе
        kitItems.clear();
        kitItemListDataProvider.refreshAll();

        //удяляем все сохраненные переменные
        savedExpression = null;
        savedkitItems.clear();
        savedVariables.clear();
        savedkitVariables.clear();

        //очищаем таблицу подарков
        giftItems.removeAllItems();

        //очищаем все переменные
        variableContainer.removeAllItems();
    }

    @Override
    public void activateViewState() {
        // Clearing first keeps rows and tokens from a previous template out of the one being
        // loaded.
        clearData();

        // Gift rows are loaded only for IMPACT results, before the superclass activation runs.
        if (resultTemplate.getResultType() == CampaignResult.ResultType.IMPACT) {
            if (resultTemplate.getGiftTemplates() != null) {
                for (GiftTemplate giftTemplate : resultTemplate.getGiftTemplates()) {
                    giftItems.addItem(giftTemplate);
                }
                syncUntouchableTokens(resultTemplate.getGiftTemplates());
            }
        }

        super.activateViewState();

        if (resultTemplate.getResultType() == CampaignResult.ResultType.KIT_OBJECT) {
            if (resultTemplate.getKitItems() != null) {
                // getItems returns the provider's backing list, which is kitItems, so the loaded
                // rows land in the same list the add and remove handlers use.
                kitItemListDataProvider.getItems().addAll(resultTemplate.getKitItems());
            }
            kitItemListDataProvider.refreshAll();
        }

        // currentType is taken from the loaded template as the last step, after the superclass and
        // the kit rows have been handled.
        currentType = resultTemplate.getObjectType();
    }

    /**
     * Supplies the injected discount counter view to the superclass.
     */
    @Override
    protected CounterTemplateConstructorView getCounterTemplateConstrucorView() {
        return this.counterTemplateConstructorView;
    }
}
