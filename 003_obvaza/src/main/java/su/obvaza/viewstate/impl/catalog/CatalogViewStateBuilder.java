/*
 * Builds a session-scoped catalog editing screen on top of AbstractCatalogViewStateBuilder, whose
 * inherited fields (codesTable, errors, allItems, container, showOnlyErrors, longRequestService)
 * it uses throughout. Five string-valued columns (price, percent discount, minimum, maximum,
 * multiplicity) are added to codesTable; each cell shows a label checked by a validator, and the
 * row editor edits the same properties through one shared binder. The inherited errors collection
 * holds the codes of rows that fail any check; validate and the editor save listener keep it
 * current. Pasted spreadsheet text is parsed in a long operation. getSaveItems turns the strings
 * into numbers for saving, and convert formats loaded numbers back into strings.
 */
package su.obvaza.viewstate.impl.catalog;

import org.vaadin.teemu.clara.binder.annotation.UiField;
import com.vaadin.data.Binder;
import com.vaadin.data.HasValue;
import com.vaadin.data.ValidationResult;
import com.vaadin.data.Validator;
import com.vaadin.data.ValueProvider;
import com.vaadin.event.LayoutEvents;
import com.vaadin.server.Setter;
import com.vaadin.server.UserError;
import com.vaadin.ui.Grid;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.TextField;
import com.vaadin.ui.UI;
import com.vaadin.ui.components.grid.Editor;
import com.vaadin.ui.components.grid.EditorOpenListener;
import com.vaadin.ui.components.grid.EditorSaveListener;
import com.vaadin.ui.components.grid.ItemClickListener;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.ILoyaltyGenerateIdApi;
import su.obvaza.loyalty.api.IShopsControllerApi;
import su.obvaza.loyalty.api.models.ProductListItem;
import su.obvaza.loyalty.api.models.catalogs.CatalogItem;
import su.obvaza.viewstate.impl.ExcelUtils;
import su.obvaza.viewstate.impl.ModeForm;
import su.obvaza.viewstate.impl.SlidePanelService;
import su.obvaza.viewstate.impl.converter.StringToBigDecimalConverterExtended;
import su.obvaza.viewstate.impl.longresuest.LongRequestService;
import su.obvaza.viewstate.impl.validator.IntegerValidator;
import su.obvaza.viewstate.impl.validator.PercentValidator;
import su.obvaza.viewstate.impl.validator.PriceValidator;

/**
 * Session scope gives each HTTP session its own builder; with ScopedProxyMode.NO the bean is
 * injected directly, not through a proxy.
 */
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
@Component
public class CatalogViewStateBuilder extends AbstractCatalogViewStateBuilder {
    /**
     * These three validators are shared by all instances and reused by the editor bindings, the
     * cell labels, the save listener and validate, so each field is judged by the same rule
     * everywhere.
     */
    private static final PriceValidator PRICE_VALIDATOR = new PriceValidator();
    private static final PercentValidator PERCENT_VALIDATOR = new PercentValidator();
    private static final IntegerValidator INTEGER_VALIDATOR = new IntegerValidator();

    /**
     * Filled by the Clara binder from the declarative layout, matched by field name.
     */
    @UiField
    private HorizontalLayout codeInsertLayout;

    /**
     * Passes all collaborators to the parent and adds no state of its own.
     */
    @Autowired
    public CatalogViewStateBuilder(ICampaignDataApi restCampaignDataApi,
                                   IShopsControllerApi shopsControllerApi,
                                   SlidePanelService slidePanelService,
                                   ILoyaltyGenerateIdApi generateIdApi,
                                   LongRequestService longRequestService) {

        super(restCampaignDataApi,
                shopsControllerApi,
                slidePanelService,
                generateIdApi,
                longRequestService);
    }

    /**
     * Adds the five editable columns and the editor listeners to the inherited codesTable; the
     * grid parameter is not read.
     */
    @Override
    public void addCustomColumns(Grid<ProductListItem> grid) {
        // The captions are set on the editor before any column is bound, so they apply to every
        // row edit.
        Editor<ProductListItem> editor = codesTable.getEditor();
        editor.setSaveCaption("Сохранить");
        editor.setCancelCaption("Выйти");

        // One binder serves all editor fields, so binder.validate() on open checks all five
        // columns together.
        Binder<ProductListItem> binder = codesTable.getEditor().getBinder();

        // Each column shows a label built by createPriceComponent and edits through a TextField.
        // The intersection casts make the lambdas Serializable so the session UI can be
        // serialized. A null bean reads as "", and withNullRepresentation("") shows a null price
        // as an empty field.
        codesTable.addComponentColumn(this::createPriceComponent)
                .setEditorBinding(
                        binder.forField(new TextField())
                                .withNullRepresentation("")
                                .withValidator(PRICE_VALIDATOR)
                                .bind((ValueProvider<ProductListItem, String> & Serializable)
                                                pli -> pli != null ? pli.getPrice() : "",
                                        (Setter<ProductListItem, String> & Serializable)
                                                (pli, value) -> pli.setPrice(value)))
                .setCaption("Цена")
                .setId("price")
                .setSortable(false)
                .setWidth(120d);


        // The percent discount has its own PERCENT_VALIDATOR; the other fields use the price or
        // integer rule.
        codesTable.addComponentColumn(this::createPercentDiscountComponent)
                .setEditorBinding(
                        binder.forField(new TextField())
                                .withNullRepresentation("")
                                .withValidator(PERCENT_VALIDATOR)
                                .bind((ValueProvider<ProductListItem, String> & Serializable)
                                                pli -> pli != null ? pli.getPercentdiscount() : "",
                                        (Setter<ProductListItem, String> & Serializable)
                                                (pli, value) -> pli.setPercentdiscount(value)))
                .setCaption("Скидка")
                .setId("percentdiscount")
                .setSortable(false)
                .setWidth(85d);

        // Minimum and maximum counts reuse PRICE_VALIDATOR, so they accept the same strings as a
        // price.
        codesTable.addComponentColumn(this::createMinCountComponent)
                .setEditorBinding(
                        binder.forField(new TextField())
                                .withNullRepresentation("")
                                .withValidator(PRICE_VALIDATOR)
                                .bind((ValueProvider<ProductListItem, String> & Serializable)
                                                pli -> pli != null ? pli.getMincount() : "",
                                        (Setter<ProductListItem, String> & Serializable)
                                                (pli, value) -> pli.setMincount(value)))
                .setCaption("Минимум")
                .setId("mincount")
                .setSortable(false)
                .setWidth(100d);

        codesTable.addComponentColumn(this::createMaxCountComponent)
                .setEditorBinding(
                        binder.forField(new TextField())
                                .withNullRepresentation("")
                                .withValidator(PRICE_VALIDATOR)
                                .bind((ValueProvider<ProductListItem, String> & Serializable)
                                                pli -> pli != null ? pli.getMaxcount() : "",
                                        (Setter<ProductListItem, String> & Serializable)
                                                (pli, value) -> pli.setMaxcount(value)))
                .setCaption("Максимум")
                .setId("maxcount")
                .setSortable(false)
                .setWidth(106d);

        // Multiplicity is the only column checked by INTEGER_VALIDATOR, matching stringToInt in
        // getSaveItems.
        codesTable.addComponentColumn(this::createMultiplicityComponent)
                .setEditorBinding(
                        binder.forField(new TextField())
                                .withNullRepresentation("")
                                .withValidator(INTEGER_VALIDATOR)
                                .bind((ValueProvider<ProductListItem, String> & Serializable)
                                                pli -> pli != null ? pli.getMultiplicity() : "",
                                        (Setter<ProductListItem, String> & Serializable)
                                                (pli, value) -> pli.setMultiplicity(value)))
                .setCaption("Кратность")
                .setId("multiplicity")
                .setSortable(false)
                .setWidth(105d);
        // The "code" column is not created here; it is looked up by id and only resized.
        codesTable.getColumn("code").setWidth(78d);


        // Running binder.validate() as the editor opens marks invalid fields at once, before the
        // user types anything.
        codesTable.getEditor().addOpenListener((EditorOpenListener<ProductListItem> & Serializable) pliEditorOpenEvent -> binder.validate());

        // A saved row that passes all checks is no longer marked as erroneous
        codesTable.getEditor().addSaveListener((EditorSaveListener<ProductListItem> & Serializable) pliEditorSaveEvent -> {
            // The five checks mirror validate exactly but run on the saved bean; the validators
            // are called with a null value context.
            if (!PRICE_VALIDATOR.apply(pliEditorSaveEvent.getBean().getPrice(), null).isError()
                    && !PERCENT_VALIDATOR.apply(pliEditorSaveEvent.getBean().getPercentdiscount(), null).isError()
                    && !PRICE_VALIDATOR.apply(pliEditorSaveEvent.getBean().getMincount(), null).isError()
                    && !PRICE_VALIDATOR.apply(pliEditorSaveEvent.getBean().getMaxcount(), null).isError()
                    && !INTEGER_VALIDATOR.apply(pliEditorSaveEvent.getBean().getMultiplicity(), null).isError()) {
                // A row that still fails a check is left in errors; only a row that passes all
                // five is removed.
                errors.remove(pliEditorSaveEvent.getBean().getCode());
            }
            // Refreshing redraws the cell labels, so their error markers reflect the newly saved
            // values.
            refreshPage();
        });

        // The editor opens only on a double click in the price column
        codesTable.addItemClickListener((ItemClickListener<ProductListItem> & Serializable) productListItemItemClick -> {
            // The id "price" is the one set on the price column above; a single click or a click
            // in any other column disables the editor instead.
            if ("price".equals(productListItemItemClick.getColumn().getId())
                    && productListItemItemClick.getMouseEventDetails().isDoubleClick()) {
                // The editor is enabled right before editRow, because a disabled editor cannot
                // open.
                editor.setEnabled(true);
                codesTable.getEditor().editRow(productListItemItemClick.getRowIndex());
            } else {
                // Disabling here means a later click elsewhere cannot open the editor through this
                // listener.
                editor.setEnabled(false);
            }
        });
    }


    /**
     * Called after the form is created; binds the price field of the single-item form, separate
     * from the grid editor.
     */
    @Override
    protected void afterCreate() {
        // The validator comes before the converter, so it checks the raw string and the converter
        // only sees strings that passed; the field is bound to the "price" property by name as a
        // BigDecimal.
        getTmcItemBinder().forField(priceText)
                .withNullRepresentation("")
                .withValidator(PRICE_VALIDATOR)
                .withConverter(new StringToBigDecimalConverterExtended())
                .bind("price");

        // The trimmed value is written back only when it is non-empty; the nested change event
        // sees an already trimmed string, so trimming stops after one pass.
        priceText.addValueChangeListener((HasValue.ValueChangeListener<String> & Serializable) event -> {
            if (StringUtils.isNotEmpty(event.getValue())) {
                priceText.setValue(event.getValue().trim());
            }
        });
    }


    /**
     * Parses text pasted as code/price rows and adds them to the table inside a long operation
     * titled for catalog recognition.
     */
    @Override
    protected void codeAndPriceHandler(String value) {
        // The checkbox is read here, before the long operation starts, so the lambda uses a
        // captured value and does not read the component later.
        final boolean onlyErrors = showOnlyErrors.getValue();
        longRequestService.run(UI.getCurrent(),
                "Распознавание каталога",
                (currentUI, longOperation) -> {
                    // Nothing happens for empty input or while only erroneous rows are shown.
                    if (StringUtils.isNotEmpty(value) && !onlyErrors) {
                        List<ProductListItem> rows = ExcelUtils.handlePasteProductItems(value);
                        pasteRows(rows, currentUI);
                        // UI.access runs the error reset under the session lock, as required for
                        // UI changes made from a long operation.
                        currentUI.access(this::setNullComponentError);
                    }
                });
    }

    /**
     * Builds the items to save from every entry in allItems, stamping each with the given
     * catalogId.
     */
    @Override
    protected List<CatalogItem> getSaveItems(String catalogId) {
        // Empty strings become null numbers; a non-numeric string makes Double.valueOf or
        // Integer.valueOf throw NumberFormatException and aborts the whole list.
        return allItems.values().stream()
                .map(pli -> CatalogItem.builder()
                        .code(pli.getCode())
                        .name(pli.getName())
                        .price(stringToDouble(pli.getPrice()))
                        .catalogId(catalogId)
                        .percentdiscount(stringToDouble(pli.getPercentdiscount()))
                        .mincount(stringToDouble(pli.getMincount()))
                        .maxcount(stringToDouble(pli.getMaxcount()))
                        .multiplicity(stringToInt(pli.getMultiplicity()))
                        .build())
                .collect(Collectors.toList());
    }

    /**
     * Turns a loaded CatalogItem into an editable row of strings. A null price stays null, while
     * the other null numbers become "".
     */
    @Override
    protected ProductListItem convert(CatalogItem catalogItem) {
        return ProductListItem.builder()
                .name(catalogItem.getName())
                .code(catalogItem.getCode())
                .price(catalogItem.getPrice() == null ? null : getDecimalFormat().format(catalogItem.getPrice()))
                .percentdiscount(doubleToString(catalogItem.getPercentdiscount()))
                .mincount(doubleToString(catalogItem.getMincount()))
                .maxcount(doubleToString(catalogItem.getMaxcount()))
                .multiplicity(intToString(catalogItem.getMultiplicity()))
                .build();
    }

    /**
     * The same five checks as the save listener: one failing field adds the row's code to errors;
     * otherwise the code is removed.
     */
    @Override
    public void validate(ProductListItem productListItem) {
        if (PRICE_VALIDATOR.apply(productListItem.getPrice(), null).isError()
                || PERCENT_VALIDATOR.apply(productListItem.getPercentdiscount(), null).isError()
                || PRICE_VALIDATOR.apply(productListItem.getMincount(), null).isError()
                || PRICE_VALIDATOR.apply(productListItem.getMaxcount(), null).isError()
                || INTEGER_VALIDATOR.apply(productListItem.getMultiplicity(), null).isError()) {
            errors.add(productListItem.getCode());
        } else {
            errors.remove(productListItem.getCode());
        }
    }

    @Override
    protected ModeForm.Entity getFormEntity() {
        return ModeForm.Entity.CATALOG;
    }

    @Override
    protected SlidePanelService.Location getCurrentLocation() {
        return SlidePanelService.Location.CATALOG;
    }

    /**
     * Each create method pairs one property getter with its validator, matching the editor binding
     * of the same column.
     */
    private HorizontalLayout createPriceComponent(ProductListItem productListItem) {
        return createComponentLayout(productListItem, productListItem::getPrice, PRICE_VALIDATOR);
    }

    private HorizontalLayout createPercentDiscountComponent(ProductListItem productListItem) {
        return createComponentLayout(productListItem, productListItem::getPercentdiscount, PERCENT_VALIDATOR);
    }

    private HorizontalLayout createMinCountComponent(ProductListItem productListItem) {
        return createComponentLayout(productListItem, productListItem::getMincount, PRICE_VALIDATOR);
    }

    private HorizontalLayout createMaxCountComponent(ProductListItem productListItem) {
        return createComponentLayout(productListItem, productListItem::getMaxcount, PRICE_VALIDATOR);
    }

    private HorizontalLayout createMultiplicityComponent(ProductListItem productListItem) {
        return createComponentLayout(productListItem, productListItem::getMultiplicity, INTEGER_VALIDATOR);
    }

    /**
     * The getter is re-read each time a cell is rendered, so the label and its error marker show
     * the current value.
     */
    private HorizontalLayout createComponentLayout(ProductListItem productListItem,
                                                   Supplier<Object> getter, Validator<String> validator) {
        HorizontalLayout components = new HorizontalLayout();
        components.setWidth("100%");
        // A double click on the cell opens the editor for this row, so editing can start from any
        // of the five columns.
        components.addLayoutClickListener((LayoutEvents.LayoutClickListener &
                Serializable) layoutClickEvent -> {
            // While the editor is open, double clicks on other cells are ignored, so a row being
            // edited is not switched.
            if (layoutClickEvent.getMouseEventDetails().isDoubleClick()
                    && !codesTable.getEditor().isOpen()) {
                codesTable.getEditor().setEnabled(true);
                // The row index comes from the item's position in the inherited container; it must
                // match the grid's row order for the right row to open.
                codesTable.getEditor().editRow(container.indexOf(productListItem));
            }
        });

        Label label = new Label();
        components.addComponent(label);
        // A null property gives a null label value; the getter is called twice, once for the null
        // test and once for the string.
        String value = getter.get() == null ? null : getter.get().toString();
        label.setValue(value);
        // The label is validated as displayed, so a stored invalid value is marked even though it
        // was never edited.
        ValidationResult result = validator.apply(value, null);
        if (result.isError()) {
            label.setComponentError(new UserError(result.getErrorMessage()));
        }
        return components;
    }

    /**
     * A new instance is built on each call, because DecimalFormat is not thread-safe and must not
     * be shared.
     */
    private static DecimalFormat getDecimalFormat() {
        // English symbols give a "." decimal separator and pattern "0" has no grouping, so the
        // output parses back with Double.valueOf: 1234.5 becomes "1234.5".
        DecimalFormat decimalFormat = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        // At most two decimals, with trailing zeros dropped: 3.456 formats as "3.46" and 100.0 as
        // "100".
        decimalFormat.setMaximumFractionDigits(2);
        return decimalFormat;
    }

    /**
     * null or "" returns null; other strings must use the plain Java number syntax that
     * Double.valueOf accepts.
     */
    private static Double stringToDouble(String value) {
        return StringUtils.isEmpty(value) ? null : Double.valueOf(value);
    }

    /**
     * null or "" returns null; a decimal such as "2.5" makes Integer.valueOf throw.
     */
    private static Integer stringToInt(String value) {
        return StringUtils.isEmpty(value) ? null : Integer.valueOf(value);
    }

    /**
     * null becomes "" rather than null, so the row holds an empty string for a missing value.
     */
    private static String doubleToString(Double value) {
        return value == null ? "" : getDecimalFormat().format(value);
    }

    /**
     * null becomes ""; other values use plain Integer.toString, for example 12 gives "12".
     */
    private static String intToString(Integer value) {
        return value == null ? "" : value.toString();
    }
}
