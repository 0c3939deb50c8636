/*
 * Builds and runs a slide-in form for creating or editing a product catalog. The form has a grid
 * of product codes and prices that can be filled by typing, pasting or uploading a text file, with
 * paging, an error-only filter, name lookup for a chosen shop, and saving through a callback.
 * claraReadyPhase wires the template components and must run before activateViewState.
 * activateViewState loads rows according to the catalog and mode set beforehand through setCatalog
 * and setMode. All rows live in allItems keyed by code, and refreshPage rebuilds container, the
 * visible page slice, from allItems, errors and the page offset, then rebinds the grid. Subclasses
 * supply conversion of stored items, the items built for saving, the form entity and the panel
 * location.
 */
package su.obvaza.viewstate.impl.catalog;

import com.google.common.base.Objects;
import com.vaadin.data.Binder;
import com.vaadin.data.BinderValidationStatus;
import com.vaadin.data.HasValue;
import com.vaadin.data.ValidationResult;
import com.vaadin.data.ValueProvider;
import com.vaadin.event.FieldEvents;
import com.vaadin.event.ShortcutAction;
import com.vaadin.event.ShortcutListener;
import com.vaadin.event.selection.SingleSelectionListener;
import com.vaadin.server.FontAwesome;
import com.vaadin.shared.ui.ValueChangeMode;
import com.vaadin.ui.AbsoluteLayout;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Grid;
import com.vaadin.ui.ItemCaptionGenerator;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.TextField;
import com.vaadin.ui.UI;
import com.vaadin.ui.Upload;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.shared.ui.label.ContentMode;
import com.vaadin.v7.ui.CheckBox;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.Label;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Data;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.bson.types.ObjectId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.FastByteArrayOutputStream;
import org.springframework.util.ObjectUtils;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.gwt.components.tableextensions.TextFieldExtension;
import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.ILoyaltyGenerateIdApi;
import su.obvaza.loyalty.api.IShopsControllerApi;
import su.obvaza.loyalty.api.exceptions.ClientException;
import su.obvaza.loyalty.api.exceptions.RestMethodCallException;
import su.obvaza.loyalty.api.models.ProductListItem;
import su.obvaza.loyalty.api.models.ShopGroupLabel;
import su.obvaza.loyalty.api.models.ShopInfo;
import su.obvaza.loyalty.api.models.catalogs.Catalog;
import su.obvaza.loyalty.api.models.catalogs.CatalogItem;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.vaadin.utils.StateButton;
import su.obvaza.viewstate.ICatalogViewStateBuilder;
import su.obvaza.viewstate.impl.ExcelUtils;
import su.obvaza.viewstate.impl.ModeForm;
import su.obvaza.viewstate.impl.SessionService;
import su.obvaza.viewstate.impl.SlidePanelService;
import su.obvaza.viewstate.impl.WarningDialog;
import su.obvaza.viewstate.impl.dataProviders.LazyListDataProvider;
import su.obvaza.viewstate.impl.longresuest.LongRequestService;
import su.obvaza.viewstate.impl.utils.pagination.Pagination;
import su.obvaza.viewstate.impl.utils.pagination.PaginationResource;
import su.obvaza.viewstate.impl.validator.WhiteSpaceValidator;

@ClaraWired(templates = "catalog-form.xml")
public abstract class AbstractCatalogViewStateBuilder implements ICatalogViewStateBuilder {
    private static final Logger log = LoggerFactory.getLogger(AbstractCatalogViewStateBuilder.class);
    /**
     * Characters refused in a product code by the binder validator on codeText;
     * StringUtils.containsNone fails the value if any one of them appears.
     */
    private static final String INVALID_SYMBOLS_FOR_TMC_CODE = "#_/\\;?"; //Недопустимые символы в коде тмц
    /**
     * Page size of the grid: refreshPage slices the sorted rows into pages of this many, and the
     * page listener multiplies the page index by it to get the offset.
     */
    private static final Integer MAX_SIZE_TMC_ON_GRID = 100;  // Количество отображаемых товаров на странице грида

    /**
     * Last value of codeText seen by the timed value-change listener; codeAndPriceHandler prepends
     * it when a single pasted row goes into the field, so a paste appends to what was already
     * typed.
     */
    private String textValue;
    private Catalog productList;
    private ModeForm.Mode formMode;
    private CatalogViewCallback callback;
    private LazyListDataProvider<ProductListItem> lazyDataProvider;
    private Pagination paginationForProducts;   // элемент пагинации грида
    /**
     * Offset of the first shown row, not a page index: page index times MAX_SIZE_TMC_ON_GRID, used
     * as the subList start in refreshPage.
     */
    private Integer currentPageNumber;

    /**
     * Rebuilt by refreshPage on every change; the lazy provider reads this same list by reference.
     */
    protected final List<ProductListItem> container = new ArrayList<>(); // товары, отображаемые в гриде на текущей странице
    /**
     * Product names fetched by code for the selected shop; refreshPage writes them over the names
     * of visible rows, and they persist across refreshes until initDataControls clears them.
     */
    private final Map<String, String> cachedNames = new HashMap<>(); 
    /**
     * The one source of rows; since keys are codes, a code appears at most once in the table.
     */
    protected final Map<String, ProductListItem> allItems = new HashMap<>(); // все товары таблицы по коду
    /**
     * Codes of rows flagged as erroneous; drives the error count in the footer and the visibility
     * of the show-only-errors checkbox, and blocks saving while not empty.
     */
    protected final Set<String> errors = new HashSet<>();

    @UiField
    protected Grid<ProductListItem> codesTable;   // Таблица добавляемых в каталог кодов и названий
    @UiField
    private TextField codeText;
    @UiField
    protected TextField priceText;
    @UiField
    private Upload uploadCodes;
    @UiField
    private Panel shopSelectorPlaceholder;
    @UiField
    private ComboBox<ShopInfo> shopSelector;
    @UiField
    private Button submitCodeBtn;
    @UiField
    private Button refreshCodeTableBtn;
    /**
     * Wraps the refresh button with state keyed by shop code; selection changes pass the new code
     * to it and activation resets it.
     */
    private StateButton stateRefreshButton;
    @UiField("CatalogForm")    // основная верстка формы
    private AbsoluteLayout main;
    @UiField("saveCatalogBtn")
    private Button save;
    @UiField("catalogNameText")
    private com.vaadin.v7.ui.TextField productListName;  // название каталога
    @UiField("catalogCodesPlaceholder")
    private Panel catalogCodesPlaceholder;
    @UiField("cancelCatalogBtn")
    private Button cancel;       // кнопка для отмены
    @UiField("catalogTitleLbl")
    private Label headerLabel;   // заголовок
    @UiField("showOnlyErrors")
    protected CheckBox showOnlyErrors;
    @UiField
    private HorizontalLayout paginationLay;
    @UiField("rowsInfo")
    private Label rowsInfo;
    @UiField("clearRows")
    private Button clearRows;

    /**
     * Binder over a TmcItem type used only to validate codeText; addTableRow calls validate() and
     * never reads a bean from it.
     */
    private Binder<TmcItem> tmcItemBinder;

    /**
     * Set by the started and progress listeners just before interrupting an upload, so the failed
     * listener can tell which warning to show; that listener resets both flags.
     */
    private boolean isInterruptSizeOverFlow = false;
    private boolean isInterruptFormatFile = false;
    /**
     * Created afresh by the receiver for each upload; the succeeded listener and
     * getProductsFromFile read the whole file from it as one String.
     */
    private FastByteArrayOutputStream outputStream;

    private final ICampaignDataApi restCampaignDataApi;
    private final IShopsControllerApi shopsControllerApi;
    private final SlidePanelService slidePanelService;
    private final ILoyaltyGenerateIdApi generateIdApi;
    protected final LongRequestService longRequestService;

    /**
     * Hook run at the end of claraReadyPhase, after every component and listener is wired.
     */
    protected abstract void afterCreate();

    /**
     * Builds the items to store for the catalog with the given id; saveCatalog calls it after
     * choosing that id.
     */
    protected abstract List<CatalogItem> getSaveItems(String catalogId);

    /**
     * Turns a stored catalog item into a grid row when a catalog is loaded in edit mode.
     */
    protected abstract ProductListItem convert(CatalogItem item);

    protected abstract ModeForm.Entity getFormEntity();

    protected abstract SlidePanelService.Location getCurrentLocation();

    public AbstractCatalogViewStateBuilder(ICampaignDataApi restCampaignDataApi,
                                           IShopsControllerApi shopsControllerApi,
                                           SlidePanelService slidePanelService,
                                           ILoyaltyGenerateIdApi generateIdApi,
                                           LongRequestService longRequestService) {
        this.restCampaignDataApi = restCampaignDataApi;
        this.shopsControllerApi = shopsControllerApi;
        this.slidePanelService = slidePanelService;
        this.generateIdApi = generateIdApi;
        this.longRequestService = longRequestService;

    }

    @Override
    public void claraReadyPhase() {
        tmcItemBinder = new Binder<>(TmcItem.class);

        save.addClickListener((Button.ClickListener & Serializable) event -> saveCatalog());
        cancel.addClickListener((Button.ClickListener & Serializable) event -> cancelCatalog());

        catalogCodesPlaceholder.setIcon(FontAwesome.LIST);
        productListName.setMaxLength(100);
        productListName.setInputPrompt("Введите название");
        productListName.setRequired(true);
        productListName.setRequiredError("Название каталога не может быть пустым");
        productListName.setImmediate(true);
        productListName.setValidationVisible(false);
        productListName.addValidator(new WhiteSpaceValidator("Неверное название каталога"));

        // Each upload gets a new in-memory buffer, dropping the content of the previous file.
        Upload.Receiver receiver = (Upload.Receiver & Serializable) (filename, mimeType) -> outputStream = new FastByteArrayOutputStream();
        uploadCodes.setReceiver(receiver);
        uploadCodes.setAcceptMimeTypes(String.join(",", ExcelUtils.supportedMIMETypes));

        // проверка MIME-типов добавляемых файлов
        uploadCodes.addStartedListener((Upload.StartedListener & Serializable) event -> {
            // Rejects a file whose reported MIME type is not in ExcelUtils.supportedMIMETypes; the
            // flag makes the failed listener show the format warning.
            if (!ExcelUtils.supportedMIMETypes.contains(event.getMIMEType())) {
                isInterruptFormatFile = true;
                uploadCodes.interruptUpload();
            }
        });

        // On success the user picks a column delimiter in SelectDelimiterWindow, which is given
        // the file text; parsing and inserting then run as a long request, and rows are added only
        // when the file passes the checks in getProductsFromFile.
        uploadCodes.addSucceededListener((Upload.SucceededListener & Serializable) event -> new SelectDelimiterWindow(
                outputStream.toString(),
                delimiter -> longRequestService.run(UI.getCurrent(), "Распознавание каталога", (currentUI, longOperation) -> {
                    FileProcessingResult fileProcessingResult = getProductsFromFile(delimiter, currentUI);
                    if (fileProcessingResult.isSuccessful()) {
                        pasteRows(fileProcessingResult.getProducts(), currentUI);
                    }
                }),
                null));


        // Cancels once the declared length reaches 500 MB, that is 524,288,000 bytes; the check
        // runs on each progress event, so an oversized file is stopped at the first one.
        uploadCodes.addProgressListener((Upload.ProgressListener & Serializable) (readBytes, contentLength) -> {
            //Проверка размеров загружаемого файла
            if (contentLength >= 500 * 1024 * 1024) {
                isInterruptSizeOverFlow = true;
                uploadCodes.interruptUpload();
            }
        });


        // Interrupted uploads arrive here as failures; any other failure shows nothing, but both
        // flags are still cleared so the next upload starts clean.
        uploadCodes.addFailedListener((Upload.FailedListener & Serializable) event -> {
            if (isInterruptSizeOverFlow) {
                popWarningMessage("Загружаемый файл более 500 МБ");
                log.error("Uploaded file more then 500 MB");
            } else if (isInterruptFormatFile) {
                popWarningMessage("Поддерживаемые форматы файлов: *.txt, *.csv");
                log.error("The uploaded file must be in txt or csv format");
            }
            isInterruptSizeOverFlow = false;
            isInterruptFormatFile = false;
        });

        //Создание грида

        // ленивый лоадер 
        lazyDataProvider = new LazyListDataProvider<>(() -> container);

        // начальные значения 
        currentPageNumber = 0;
        // Starts with a single page of limit 1; the real page count is set later by refreshPage
        // from the number of rows.
        PaginationResource paginationResource = PaginationResource.newBuilder().setPage(1).setLimit(1).build();
        paginationForProducts = new Pagination(paginationResource, true);
        paginationForProducts.setItemsPerPageVisible(false);
        paginationForProducts.setLocale(new Locale("ru", "RU"));
        paginationForProducts.setWidth("10%");

        // при смене страницы пересчитывается смещение первой отображаемой записи
        paginationForProducts.addPageChangeListener( event -> {
            // Example: page index 2 gives offset 200, so refreshPage shows rows 200 to 299 of the
            // sorted list.
            currentPageNumber = (event.pageIndex()) * MAX_SIZE_TMC_ON_GRID;
            refreshPage();
        });
        paginationForProducts.setCurrentPage(1);
        paginationLay.addComponent(paginationForProducts);
        codesTable.setDataProvider(lazyDataProvider);
        // Column values come from ProductListItem and only the code column sorts; addCustomColumns
        // then lets the concrete form add its own columns before the delete column.
        codesTable.addColumn((ValueProvider & Serializable) item -> ((ProductListItem) item).getCode()).setCaption("Код").setId("code").setSortable(true);
        codesTable.addColumn((ValueProvider & Serializable) item -> ((ProductListItem) item).getName()).setCaption("Название").setId("name").setSortable(false);
        addCustomColumns(codesTable);
        // Each row gets a remove button from createRemoveBtn that carries its row as data.
        codesTable.addComponentColumn(this::createRemoveBtn).setCaption("Удалить").setId("delete").setSortable(false).setWidth(100);

        // вводные поля 
        TextFieldExtension codeTextExt = new TextFieldExtension();
        codeTextExt.extend(codeText);
        // Pasting into the code field is routed to codeAndPriceHandler, which decides between
        // filling the fields and adding many rows.
        codeTextExt.addPasteHandler(this::codeAndPriceHandler);

        priceText.setPlaceholder("Введите цену");
        shopSelector.setItemCaptionGenerator((ItemCaptionGenerator<ShopInfo> & Serializable) item -> item.getTitle() + " (" + item.getShopCode() + ")");
        shopSelector.setEmptySelectionAllowed(false);
        // Selecting a shop changes the state of the refresh button, since fetched names depend on
        // the shop.
        shopSelector.addSelectionListener((SingleSelectionListener & Serializable) event -> stateRefreshButton.setState(getCurrentShopCode()));

        submitCodeBtn.setIcon(FontAwesome.PLUS);
        submitCodeBtn.addClickListener((Button.ClickListener & Serializable) event -> addTableRow());

        shopSelectorPlaceholder.setIcon(FontAwesome.SHOPPING_BAG);

        refreshCodeTableBtn.setIcon(FontAwesome.REFRESH);
        refreshCodeTableBtn.addClickListener((Button.ClickListener & Serializable) event -> updateNames());

        stateRefreshButton = new StateButton(refreshCodeTableBtn);

        // Value changes reach the server after 120 ms without typing, which keeps textValue close
        // to what is shown when a paste arrives.
        codeText.setValueChangeMode(ValueChangeMode.TIMEOUT);
        codeText.setValueChangeTimeout(120);

        // One ENTER shortcut shared by both fields; it is added on focus and removed on blur, so
        // ENTER adds a row only while the code or price field is focused.
        ShortcutListener changePageShortcutListener = new AddRowHandler();
        codeText.addFocusListener((FieldEvents.FocusListener & Serializable) e -> codeText.addShortcutListener(changePageShortcutListener));
        codeText.addBlurListener((FieldEvents.BlurListener & Serializable) e -> codeText.removeShortcutListener(changePageShortcutListener));
        codeText.addValueChangeListener((HasValue.ValueChangeListener & Serializable) event -> textValue = (String) event.getValue());

        priceText.addFocusListener((FieldEvents.FocusListener & Serializable) e -> priceText.addShortcutListener(changePageShortcutListener));
        priceText.addBlurListener((FieldEvents.BlurListener & Serializable) e -> priceText.removeShortcutListener(changePageShortcutListener));

        showOnlyErrors.setVisible(false);
        showOnlyErrors.addStyleName("showOnlyErrorsCheck");
        // Toggling the filter asks pagination for page 0 and rebuilds the page from either the
        // error rows or all rows.
        showOnlyErrors.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
            paginationForProducts.setCurrentPage(0);
            refreshPage();
        });

        // Clears every row and error but keeps cachedNames, so names fetched earlier reappear if
        // the same codes are added again.
        clearRows.addClickListener((Button.ClickListener & Serializable) event -> {
            allItems.clear();
            container.clear();
            errors.clear();
            paginationForProducts.setCurrentPage(0);
            refreshPage();
        });

        // Null is shown as an empty string, so the validators never get null; the code must be
        // non-blank and contain none of the forbidden characters, and addTableRow joins the
        // messages of all failing validators.
        tmcItemBinder.forField(codeText)
                .withNullRepresentation("")
                .withValidator(value -> !value.trim().isEmpty(),"Значение не может быть пустым")
                .withValidator(s -> StringUtils.containsNone(s, INVALID_SYMBOLS_FOR_TMC_CODE.toCharArray()), "Недопустимые символы: " + INVALID_SYMBOLS_FOR_TMC_CODE)
                .bind(
                        TmcItem::getCode,
                        TmcItem::setCode
                );

        afterCreate();
    }

    //Получает магазины по меткам групп; при ошибке REST-вызова возвращает пустой список
    public Collection<ShopInfo> getShopsByLabelSafeRestException(Collection<ShopGroupLabel> shopGroupLabels) {
        // Starts empty so that an empty list is returned when the REST call throws
        // RestMethodCallException; other exceptions propagate to the caller.
        Collection<ShopInfo> shops = new ArrayList<>();
        try {
            shops = shopsControllerApi.getShopsByGroupLabelsWithDefaultShop(shopGroupLabels, SessionService.getUser());
        } catch (RestMethodCallException ex) {
            log.error("Failed to get the list of stores in product list", ex);
        }
        return shops;
    }

    /**
     * Shows the form in the panel for this location and resets the entry fields, checkbox and
     * refresh button before loading rows; setMode and setCatalog must already hold the wanted
     * values.
     */
    @Override
    public void activateViewState() {
        log.debug("Catalog form activated ({})", formMode);
        slidePanelService.getTargetPanel(getCurrentLocation()).setContent(main);
        slidePanelService.setExpanded(getCurrentLocation(), true);
        textValue = "";

        showOnlyErrors.setValue(false);
        codeText.setEnabled(true);
        priceText.setEnabled(true);
        submitCodeBtn.setEnabled(true);
        refreshCodeTableBtn.setEnabled(true);
        stateRefreshButton.reset(getCurrentShopCode());

        clearCodeAndPriceFields();
        setNullComponentError();
        initDataControls();
        setFormCaption();
        refreshPage();

    }

    /**
     * In edit mode with a catalog, fills the name and adds the catalog items to allItems by code;
     * otherwise clears the name field. allItems is emptied by close() and the clear-rows button,
     * not here.
     */
    private void initDataControls() {
        paginationForProducts.setCurrentPage(1);
        container.clear();
        errors.clear();
        lazyDataProvider.refreshAll();

        cachedNames.clear();

        if (ModeForm.Mode.EDIT == formMode && productList != null) {
            productListName.setValue(productList.getName());
            // Collectors.toMap throws IllegalStateException on a duplicate key, so each stored
            // item's code must be unique for the load to succeed.
            allItems.putAll(productList.getCatalogItems().stream()
                    .collect(Collectors.toMap(CatalogItem::getCode, this::convert)));
         } else { // creation
            productListName.clear();
            paginationForProducts.setTotalCount(1);
            productListName.setComponentError(null);
        }
        productListName.setValidationVisible(false);
        refreshPage();
    }

    /**
     * Returns true only when a row was added; the ENTER handler uses this to decide whether to
     * refocus codeText.
     */
    private boolean addTableRow() {
        BinderValidationStatus<TmcItem> binderValidationStatus = tmcItemBinder.validate();
        if (binderValidationStatus.hasErrors()) {
            Notification.show(
                    binderValidationStatus.getValidationErrors()
                            .stream()
                            .map(ValidationResult::getErrorMessage)
                            .collect(Collectors.joining(" ")),
                    Notification.Type.WARNING_MESSAGE
            );
            return false;
        }

        final String code = codeText.getValue();
        // A code already present is refused with a warning instead of replacing the existing row,
        // so putIfAbsent below always inserts.
        if (allItems.containsKey(code)) {
            Notification.show("Такой код уже добавлен: " + codeText.getValue(), Notification.Type.WARNING_MESSAGE);
            return false;
        }

        // New rows get a placeholder name built from the code until updateNames fetches the real
        // one; the price is the raw text of priceText.
        allItems.putIfAbsent(code, ProductListItem.builder()
                .code(code)
                .name("<Название товара " + codeText.getValue() + " >")
                .price(priceText.getValue())
                .build()
        );

        refreshPage();

        clearCodeAndPriceFields();
        setNullComponentError();

        return true;
    }

    private void clearCodeAndPriceFields() {
        codeText.clear();
        priceText.clear();
    }

    /**
     * Needs a selected shop. Sends the codes of the current page's rows in container, with the
     * shop id, and caches the returned names, using a placeholder when a name is empty. A
     * ClientException is only logged and leaves the names unchanged.
     */
    private void updateNames() {
        if (getCurrentShopCode() == null) {
            Notification.show("Выберите магазин");
            return;
        }
        String currentShopId = null;

        if (shopSelector.getSelectedItem().isPresent()) {
            currentShopId = shopSelector.getSelectedItem().get().getId();

        }
        Collection<String> productCodes = container.stream().map(ProductListItem::getCode).collect(Collectors.toList());

        try {
            final Collection<ProductListItem> fetchedProductLists = restCampaignDataApi.getProductNamesByCodes(productCodes, currentShopId, SessionService.getUser());
            cachedNames.putAll(fetchedProductLists.stream()
                    .collect(Collectors.toMap(
                            ProductListItem::getCode,
                            productListItem -> (StringUtils.isNotEmpty(productListItem.getName()))
                                    ? productListItem.getName()
                                    : "<Название неизвестно>")));
            refreshPage();

        } catch (ClientException e) {
            log.warn("Error getting product's name", e);
        }
    }

    /**
     * Runs inside the long request, so warnings are pushed through currentUi.access. Returns a
     * failed result with an empty list for an empty file or any line longer than 200 characters;
     * otherwise ExcelUtils parses the whole text with the chosen delimiter.
     */
    private FileProcessingResult getProductsFromFile(char columnDelimiter, UI currentUi) {
        if (outputStream.size() == 0) {
            currentUi.access(() -> popWarningMessage("Загружаемый файл пуст"));
            log.error("the uploaded file is empty");
            return new FileProcessingResult(new ArrayList<>(), false);
        }

        final String text = outputStream.toString();

        // Splits on LF or CRLF only to measure line lengths; the parser still receives the unsplit
        // text.
        final String[] split = text.split("\r?\n");
        if (Arrays.stream(split).anyMatch(code -> code.length() > 200)) {
            currentUi.access(() -> popWarningMessage("Загружаемый файл имеет некорректную структуру"));
            log.error("string length more than 200 characters");
            return new FileProcessingResult(new ArrayList<>(), false);
        }
        return new FileProcessingResult(ExcelUtils.handlePasteProductItems(text, columnDelimiter), true);
    }

    private static void popWarningMessage(String warningMessage) {
        WarningDialog dialog =
                new WarningDialog(null, "Внимание!", warningMessage);
        dialog.showWidow();
    }


    private void setFormCaption() {
        headerLabel.setValue(ModeForm.getTitle(formMode, getFormEntity()));
        cancel.setCaption(ModeForm.getTextCancel(formMode, getFormEntity()));
        save.setCaption(ModeForm.getTextSave(formMode, getFormEntity()));
    }

    /**
     * Returns the count of erroneous codes, which saveCatalog uses as a gate. The checkbox is
     * shown only while errors exist and is unticked when none remain, so the grid cannot stay
     * filtered to an empty set. The total comes from allItems and the page count from container,
     * and the "no records" text appears whenever the current page is empty.
     */
    private int updateFooter() {
        int count = errors.size();
        showOnlyErrors.setVisible(count > 0);

        if (count == 0) {
            showOnlyErrors.setValue(false);
        }

        StringBuilder textFooter = new StringBuilder();
        if (!container.isEmpty()) {
            textFooter.append("Всего: ");
            textFooter.append(allItems.size());
            textFooter.append(" записей <br />");
            textFooter.append("На странице: ");
            textFooter.append(container.size());
            textFooter.append(" записей <br />");
            textFooter.append("Ошибочных: ");
            textFooter.append(count);
            textFooter.append(" записей <br />");
        } else {
            textFooter.append("В таблице нет записей");
        }
        // The footer text uses <br /> tags, so the label must be in HTML mode.
        rowsInfo.setContentMode(ContentMode.HTML);
        rowsInfo.setValue(textFooter.toString());

        return count;
    }

    @Override
    public void setCatalog(Catalog catalog) {
        productList = catalog;
    }

    @Override
    public void setCallback(CatalogViewCallback callback) {
        this.callback = callback;
    }

    @Override
    public ModeForm.Mode getMode() {
        return formMode;
    }

    @Override
    public void setMode(ModeForm.Mode mode) {
        formMode = mode;
    }

    /**
     * Reads the checkbox on the UI thread, then works in a long request. It does nothing for an
     * empty paste or while only errors are shown. A single parsed row goes into the fields for the
     * user to confirm: the code is appended to textValue and the price is set only if present.
     * Several rows go straight into the table.
     */
    protected void codeAndPriceHandler(String value) {
        final boolean onlyErrors = showOnlyErrors.getValue();
        longRequestService.run(UI.getCurrent(), "Распознавание каталога", (currentUI, longOperation) -> {
            if (StringUtils.isNotEmpty(value) && !onlyErrors) {
                List<ProductListItem> rows = ExcelUtils.handlePasteProductItems(value);
                if (rows.size() == 1) {
                    currentUI.access(() -> {
                        codeText.setValue(textValue + rows.get(0).getCode());
                        if (rows.get(0).getPrice() != null) {
                            priceText.setValue(rows.get(0).getPrice());
                        }
                    });
                } else {
                    pasteRows(rows, currentUI);
                    currentUI.access(this::setNullComponentError);
                }
            }
        });
    }

    /**
     * Drops exact duplicates with distinct(), then rows whose code exists with identical price,
     * discount, counts and multiplicity; the remaining rows are stored by code, overwriting an
     * existing row with that code, and validated. Example: 10 rows with 3 matching existing ones
     * report 10 in file, 7 loaded, 3 duplicates.
     */
    protected void pasteRows(List<ProductListItem> rows, UI ui) {
        final List<ProductListItem> products = rows.stream()
                .distinct()
                .filter(this::filterExistRows)
                .collect(Collectors.toList());
        products.forEach(item -> {
            allItems.put(item.getCode(), item);
            validate(item);
        });
        // The table refresh and the summary dialog touch components, so they run under the UI
        // lock.
        ui.access(() -> {
            refreshPage();
            popWarningMessage(String.format("Записей в файле %d.%n" +
                    "Записей загружено %d.%n" +
                    "Дублирующих записей %d.", rows.size(), products.size(), rows.size() - products.size()));
        });
    }

    protected void setNullComponentError() {
        codeText.setComponentError(null);
        priceText.setComponentError(null);
    }

    /**
     * Checks in order: a non-blank name and a non-empty current page, then the name validators,
     * then no erroneous rows; any failure shows a warning and keeps the form open. The assembled
     * catalog is passed to the callback, if one is set, and the form closes.
     */
    @SuppressWarnings("java:S2259")
    private void saveCatalog() {
        productListName.setValidationVisible(true);
        String name = productListName.getValue().trim();
        if (
                StringUtils.isEmpty(name) ||
                        CollectionUtils.isEmpty(container)
        ) {
            log.debug("Attempt to save catalog with empty fields");
            Notification.show("Поля каталога заполнены неправильно", Notification.Type.WARNING_MESSAGE);
            return;
        }

        if (!productListName.isValid()) {
            log.debug("Attempt to save catalog with empty fields");
            Notification.show("Поля каталога не заполнены", Notification.Type.WARNING_MESSAGE);
            return;
        }

        // updateFooter also redraws the footer and returns the size of errors.
        if (updateFooter() > 0) {
            log.debug("Attempt to save catalog with error prices");
            Notification.show("В каталоге присутствуют ошибочные цены.", Notification.Type.WARNING_MESSAGE);
            return;
        }

        // A new catalog, or one without an id, gets a fresh ObjectId as its id; otherwise the
        // loaded id is kept so saving replaces that catalog.
        Catalog newProductList = Catalog.builder()
                .id((productList == null || productList.getId() == null) ?
                        ObjectId.get().toString() : productList.getId())
                .name(name)
                .build();

        // Items are built with the id chosen above so they refer to the same catalog.
        List<CatalogItem> newItems = getSaveItems(newProductList.getId());

        // catalogId is reused from the loaded catalog when it has one; otherwise a new value is
        // requested from the id service for the catalog sequence.
        if (ObjectUtils.isEmpty(productList) ||
                StringUtils.isEmpty(productList.getId()) ||
                ObjectUtils.isEmpty(productList.getCatalogId())) {
            final String catalogId = generateIdApi.generateId( "SEQUENCE_CATALOG");
            newProductList.setCatalogId(catalogId);
            log.debug("New id for catalog list generated: {}", newProductList.getId());
        } else {
            newProductList.setCatalogId(productList.getCatalogId());
        }

        newProductList.setCatalogItems(newItems);

        if (!ObjectUtils.isEmpty(callback)) {
            callback.exec(newProductList);
        }
        
        log.debug("Save catalog with new values: {}", productList);        
        close();
    }

    private void cancelCatalog() {
        log.debug("Cancel catalog form");
        close();
    }

    /**
     * Resets rows and fields and collapses the panel; the next activateViewState reloads from
     * whatever catalog is set at that time.
     */
    private void close() {
        productList = null;
        allItems.clear();
        container.clear();
        codeText.clear();
        productListName.clear();
        slidePanelService.setExpanded(getCurrentLocation(), false);
    }

    private String getCurrentShopCode() {
        return shopSelector.getSelectedItem().isPresent()
                ? shopSelector.getSelectedItem().get().getShopCode()
                : null;
    }

    /**
     * Filters allItems to erroneous codes when the checkbox is ticked, sorts by code, takes up to
     * 100 rows from currentPageNumber, overlays cached names on that slice and sets the page
     * count. Example: 250 rows at offset 200 give subList(200, 250) and ceil(250 / 100) = 3 pages.
     * A new provider is bound each time so the grid reloads the rebuilt container.
     */
    protected void refreshPage() {
        container.clear();
        if (!allItems.isEmpty()) {
            //Выводит либо все записи, либо только записи с ошибками
            List<ProductListItem> items = showOnlyErrors.getValue()
                    ? allItems.values().stream().filter(item -> errors.contains(item.getCode())).collect(Collectors.toList())
                    : new ArrayList<>(allItems.values());
            container.addAll(
                    items.stream()
                            .sorted(Comparator.comparing(ProductListItem::getCode))
                            .collect(Collectors.toList())
                            .subList(
                                    currentPageNumber,
                                    Math.min(currentPageNumber + MAX_SIZE_TMC_ON_GRID, items.size())
                            )
                            .stream()
                            .peek(item ->
                                    item.setName(cachedNames.getOrDefault(item.getCode(), item.getName()))
                            )
                            .collect(Collectors.toList())
            );
            paginationForProducts.setTotalCount((long) Math.ceil((double) items.size() / MAX_SIZE_TMC_ON_GRID));
        }
        lazyDataProvider = new LazyListDataProvider<>(() -> container);
        codesTable.setDataProvider(lazyDataProvider);
        lazyDataProvider.refreshAll();
        updateFooter();
    }


    /**
     * Loads shops for the labels, fills the selector and selects the first shop, or nothing when
     * the list is empty.
     */
    @Override
    public void defineFilterByShopLabels(Collection<ShopGroupLabel> shopGroupLabels) {
        Collection<ShopInfo> shops = getShopsByLabelSafeRestException(shopGroupLabels);
        shopSelector.setItems(shops);

        ShopInfo currentShop = null;
        if (shops.iterator().hasNext()) {
            currentShop = shops.iterator().next();
        }

        shopSelector.setSelectedItem(currentShop);
    }

    // кнопка "Х" для удаления тмц
    private Button createRemoveBtn(ProductListItem productListItem) {
        // Takes the row from the button's data, clears the grid selection and removes the row from
        // container, allItems and errors before rebuilding the page.
        Button btn = new Button("Х", (Button.ClickListener & Serializable) event -> {
            codesTable.getEditor().setEnabled(false);
            ProductListItem item = (ProductListItem) event.getButton().getData();
            if (item != null) {
                codesTable.asSingleSelect().setValue(null);
                container.remove(item);
                allItems.remove(item.getCode());
                errors.remove(item.getCode());
                refreshPage();
                log.debug("Product item deleted: {}", item);
            }
        });

        btn.setData(productListItem);
        btn.addStyleName("productListTableDelBtn_" + productListItem.getCode());
        btn.addStyleName("btn-highlight-white");
        return btn;
    }

    /**
     * Keeps a row whose code is new, or whose price, discount, min count, max count or
     * multiplicity differs from the stored row; names are not compared.
     */
    private boolean filterExistRows(ProductListItem item) {
        return !allItems.containsKey(item.getCode()) ||
                !Objects.equal(allItems.get(item.getCode()).getPrice(), item.getPrice()) ||
                !Objects.equal(allItems.get(item.getCode()).getPercentdiscount(), item.getPercentdiscount()) ||
                !Objects.equal(allItems.get(item.getCode()).getMincount(), item.getMincount()) ||
                !Objects.equal(allItems.get(item.getCode()).getMaxcount(), item.getMaxcount()) ||
                !Objects.equal(allItems.get(item.getCode()).getMultiplicity(), item.getMultiplicity());
    }

    public Binder<TmcItem> getTmcItemBinder() {
        return tmcItemBinder;
    }

    /**
     * Carries parsed rows and a success flag from getProductsFromFile to the upload handler; on
     * failure the list is empty.
     */
    private final class FileProcessingResult {
        private final List<ProductListItem> products;
        private final boolean isSuccessful;

        public List<ProductListItem> getProducts() {
            return products;
        }

        public boolean isSuccessful() {
            return isSuccessful;
        }

        public FileProcessingResult(List<ProductListItem> products, boolean isSuccessful) {
            this.products = products;
            this.isSuccessful = isSuccessful;
        }
    }

    /**
     * Bean type for tmcItemBinder; only code is bound to a field.
     */
    @Data
    private static class TmcItem {
        private String code;
        private BigDecimal price;
    }

    /**
     * ENTER handler for the code and price fields: it does nothing while the error filter is on,
     * and after a successful add it returns focus to codeText.
     */
    private class AddRowHandler extends ShortcutListener {
        public AddRowHandler() {
            super("Add row", ShortcutAction.KeyCode.ENTER, null);
        }

        @Override
        public void handleAction(Object sender, Object target) {
            if (!showOnlyErrors.getValue() && addTableRow()) {
                codeText.focus();
            }
        }
    }
}
