/*
 * Builds and drives a session-scoped form for editing a list of MultiItem values of one
 * VariableType, entered by hand, pasted as many lines, or loaded from an uploaded text file. Each
 * input path validates its values, skips values already listed and appends to one shared list that
 * backs the table. It then refreshes the table and the row-count footer. Callers set the type,
 * mode, target container, callback and initial items, then call activateViewState. Save hands a
 * copy of the list to the callback, clears it and collapses the slide panel; cancel only clears
 * and collapses.
 */
package su.obvaza.viewstate.impl;

import com.vaadin.event.ShortcutListener;
import com.vaadin.server.FontAwesome;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.AbsoluteLayout;
import com.vaadin.ui.Button;
import com.vaadin.ui.CustomLayout;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.ProgressBar;
import com.vaadin.ui.SingleComponentContainer;
import com.vaadin.ui.Upload;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.Validator;
import com.vaadin.v7.event.FieldEvents;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.Table;
import com.vaadin.v7.ui.TextField;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.springframework.util.FastByteArrayOutputStream;
import org.springframework.web.context.WebApplicationContext;
import org.vaadin.teemu.clara.binder.annotation.UiField;
import org.vaadin.viritinv7.fields.MTable;

import su.obvaza.gwt.components.tableextensions.TextFieldExtension;
import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.models.MultiItem;
import su.obvaza.loyalty.api.models.ProductListItem;
import su.obvaza.loyalty.api.models.template.VariableType;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.vaadin.layouts.CustomLayoutsPlaceHolder;
import su.obvaza.viewstate.IMultiItemsViewStateBuilder;
import su.obvaza.viewstate.impl.validator.DoubleValidator;
import su.obvaza.viewstate.impl.validator.IntValidator;
import su.obvaza.viewstate.impl.validator.SysSymbolsValidator;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = WebApplicationContext.SCOPE_SESSION)
@ClaraWired(templates = "multi-items-form.xml")
public class MultiItemsViewStateBuilder implements IMultiItemsViewStateBuilder {
    private static final Logger log = LoggerFactory.getLogger(MultiItemsViewStateBuilder.class);
    /**
     * Set by setFormCaption for the current type; the save handler shows it when the list is
     * empty.
     */
    public String errorMessage;
    /**
     * Mirrors the text field's current text from text-change and value-change events, so the paste
     * handler can prepend what was already typed.
     */
    private String textValue;
    private ModeForm.Mode formMode;
    private MultiItemsViewCallback callback;
    private VariableType variableType;
    private DoubleValidator doubleValidator;
    private IntValidator intValidator;
    private SysSymbolsValidator sysSymbolsValidator;
    /**
     * The single list behind the table; adding, deleting, pasting, uploading, clearing and saving
     * all mutate this same instance.
     */
    private List<MultiItem> container;
    /**
     * Container that activateViewState fills with the form; it must be set before activation.
     */
    private SingleComponentContainer target;
    private MTable<MultiItem> codesTable;
    private TextField codeText;
    private CustomLayout optionsLayout;
    // Работа с файлами
    private Upload upload;
    private ProgressBar uploadCodesProgressBar;
    /**
     * Replaced by the receiver for each upload and read by getItemsFromFile once that upload
     * succeeds.
     */
    private FastByteArrayOutputStream outputStream;
    @Autowired
    private ICampaignDataApi campaignDataApi;
    @Autowired
    @Lazy
    private SlidePanelService slidePanelService;
    @UiField("MultiItemsForm")
    private AbsoluteLayout main;
    @UiField("saveMultiItemsBtn")
    private Button save;
    @UiField("multiItemsCodesPlaceholder")
    private Panel multiItemsPlaceholder;
    @UiField("cancelMultiItemsBtn")
    private Button cancel;
    @UiField("multiItemsTitleLbl")
    private Label headerLabel;
    @UiField("rowsInfo")
    private Label rowsInfo;
    @UiField("clearRows")
    private Button clearRows;
    /**
     * Set by the started and progress listeners when they interrupt an upload, read by the failed
     * listener to pick the warning, then reset there.
     */
    private boolean isInterruptSizeOverFlow = false;
    private boolean isInterruptFormatFile = false;

    @Override
    public void claraReadyPhase() {
        save.addClickListener(new SaveMultiItemsButtonHandler());
        cancel.addClickListener(new CancelMultiItemsButtonHandler());
        // Created before the table at the MTable call, which is built over this list.
        container = new ArrayList<>();

        upload = new Upload();
        upload.addStyleName("upload-with-icon");
        upload.setButtonCaption("");
        upload.setHeight(56, Sizeable.Unit.PERCENTAGE);
        uploadCodesProgressBar = new ProgressBar();

        // A fresh buffer per upload keeps bytes of an earlier file out of the next one.
        Upload.Receiver receiver = (Upload.Receiver & Serializable) (filename, mimeType) -> {
            outputStream = new FastByteArrayOutputStream();
            return outputStream;
        };
        upload.setReceiver(receiver);
        // The accept list is only a hint to the browser's file dialog; the started listener below
        // checks the actual MIME type again.
        upload.setAcceptMimeTypes(String.join(",", ExcelUtils.supportedMIMETypes));

        upload.addStartedListener((Upload.StartedListener & Serializable) event -> {
            // An unsupported type flags the format error and interrupts, which leads to the failed
            // listener rather than the succeeded one.
            if (!ExcelUtils.supportedMIMETypes.contains(event.getMIMEType())) {
                isInterruptFormatFile = true;
                upload.interruptUpload();
            }
            uploadCodesProgressBar.setVisible(true);
        });

        upload.addSucceededListener((Upload.SucceededListener & Serializable) event -> {
            // Appends only the items that getItemsFromFile accepted, then refreshes the table,
            // hides the progress bar and recounts the footer.
            container.addAll(getItemsFromFile());
            codesTable.refreshRowCache();
            uploadCodesProgressBar.setVisible(false);
            updateFooter();
        });

        upload.addProgressListener((Upload.ProgressListener & Serializable) (readBytes, contentLength) -> {
            // The limit is 1024 * 1024 * 500 = 524,288,000 bytes, compared with the declared
            // content length rather than the bytes read so far.
            if (contentLength >= 1024 * 1024 * 500) {
                isInterruptSizeOverFlow = true;
                upload.interruptUpload();
            }
            // Fraction of the file received, e.g. 250 of 1000 bytes gives 0.25.
            uploadCodesProgressBar.setValue((float) readBytes / contentLength);
        });

        upload.addFailedListener((Upload.FailedListener & Serializable) event -> {
            // Only the two interrupt reasons get a warning dialog; any other failure just hides
            // the bar.
            if (isInterruptSizeOverFlow) {
                popWarningMessage("Загружаемый файл более 500 МБ");
                log.error("Uploaded file more then 500 MB");
            } else if (isInterruptFormatFile) {
                popWarningMessage("Поддерживаемые форматы файлов: *.txt, *.csv");
                log.error("The uploaded file must be in txt or csv format");
            }
            uploadCodesProgressBar.setVisible(false);
            // Both flags are cleared so the next upload starts without a stale reason.
            isInterruptSizeOverFlow = false;
            isInterruptFormatFile = false;
        });

        intValidator = new IntValidator();
        doubleValidator = new DoubleValidator();
        sysSymbolsValidator = new SysSymbolsValidator();
        try {
            // The options layout comes from an HTML template resource; failing to read it stops
            // form construction with an unchecked exception.
            optionsLayout = new CustomLayout(CustomLayoutsPlaceHolder.class.getResourceAsStream("product_list_form_layout.html"));
        } catch (IOException e) {
            log.error("Error creating multi items form", e);
            throw new RuntimeException("Error creating multi items form");
        }
        optionsLayout.setSizeFull();
        multiItemsPlaceholder.setContent(optionsLayout);
        multiItemsPlaceholder.setIcon(FontAwesome.LIST);

        // Shows only each item's name property under a single value column.
        codesTable = new MTable<>(container)
                .withProperties("name")
                .withColumnHeaders("Значение");
        codesTable.addStyleName("multiItemsTable");
        codesTable.setSortableProperties();
        codesTable.setSelectable(true);
        codesTable.setSizeFull();
        codesTable.setImmediate(true);
        // Колонка с кнопкой удаления
        codesTable.addGeneratedColumn("delete", (Table.ColumnGenerator & Serializable) (source, itemId, columnId) -> {
            Button btn = new Button("\u0425", (e) -> {
                // The row's item travels in the button's data, so the click handler removes
                // exactly the item this button was generated for.
                MultiItem item = (MultiItem) e.getButton().getData();
                container.remove(item);
                codesTable.refreshRowCache();
                updateFooter();
                log.debug("Item deleted: {}", item);
            });
            MultiItem item = (MultiItem) itemId;
            btn.setData(item);
            // Adds a per-row style name built from the item's string form, alongside the shared
            // highlight style.
            btn.addStyleName("multiItemsTableDelBtn_" + item);
            btn.addStyleName("btn-highlight-white");
            return btn;
        });
        codesTable.setColumnAlignment("delete", Table.Align.CENTER);
        codesTable.setColumnWidth("delete", 75);
        codesTable.setColumnHeader("delete", "Удалить");
        Panel itemsPanel = new Panel();
        itemsPanel.setSizeFull();
        itemsPanel.setContent(codesTable);
        optionsLayout.addComponent(itemsPanel, "tableplace");

        HorizontalLayout codeInsertLayout = new HorizontalLayout();
        codeInsertLayout.setSizeFull();
        codeInsertLayout.setSpacing(true);
        optionsLayout.addComponent(codeInsertLayout, "searchfield");
        optionsLayout.addComponent(uploadCodesProgressBar);

        codeText = new TextField();
        codeText.setInputPrompt("Введите значение или вставьте список из буфера (ctrl+v)");
        codeText.setWidth("100%");
        codeText.addStyleName("multiItemCodeText");
        codeText.addStyleName("tiny");

        TextFieldExtension codeTextExt = new TextFieldExtension();
        codeTextExt.extend(codeText);
        // Pasted text goes through CodeAndPriceListPasteHandler instead of landing in the field as
        // is, so a multi-line clipboard becomes many rows.
        codeTextExt.addPasteHandler(new CodeAndPriceListPasteHandler());
        codeInsertLayout.addComponent(codeText);
        codeInsertLayout.setExpandRatio(codeText, 1);

        Button submitCodeBtn = new Button(FontAwesome.PLUS);
        submitCodeBtn.addStyleName("addMultiItemsBtn");
        submitCodeBtn.addStyleName("tiny");
        // The plus button and the ENTER shortcut both go through addTableRow.
        submitCodeBtn.addClickListener((Button.ClickListener & Serializable) event -> addTableRow());
        codeInsertLayout.addComponent(submitCodeBtn);

        codeInsertLayout.addComponent(upload);

        codeText.addShortcutListener(new AddRowHandler());
        // Text-change events are sent after 120 ms without typing, which keeps textValue close to
        // what is on screen.
        codeText.setTextChangeTimeout(120);
        codeText.addTextChangeListener((FieldEvents.TextChangeListener & Serializable) event -> {
            textValue = event.getText();
        });
        // Value changes, including the clearing done after a row is added, also update textValue
        // so it does not keep old text.
        codeText.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
            textValue = event.getProperty().getValue().toString();
        });
        // Empties the whole list at once and updates the table and footer to match.
        clearRows.addClickListener((Button.ClickListener & Serializable) ev -> {
            container.clear();
            codesTable.refreshRowCache();
            updateFooter();
        });
    }

    /**
     * Shows a modal warning dialog with a fixed title and the given message.
     */
    private static void popWarningMessage(String warningMessage) {
        WarningDialog dialog = new WarningDialog(null, "Внимание!", warningMessage);
        dialog.showWidow();
    }

    /**
     * Parses the last uploaded buffer into new items: one value per line, duplicates in the file
     * dropped, invalid values filtered out and values already in the list removed. Example: lines
     * a, b, a, c with c already listed gives 4 lines, distinct a, b, c, then a and b loaded; the
     * dialog reports 4 records, 2 loaded, 2 duplicates.
     */
    private List<MultiItem> getItemsFromFile() {
        List<MultiItem> loadedItems = new ArrayList<>();
        // An empty file yields no items and a warning instead of a summary.
        if (outputStream.size() == 0) {
            popWarningMessage("Загружаемый файл пуст");
            log.error("the uploaded file is empty");
            return new ArrayList<>();
        }

        // Splits on LF with an optional preceding CR, so both Windows and Unix line endings give
        // one element per line.
        String[] split = outputStream.toString().split("\r?\n");
        // A single line over 100 characters rejects the whole file: the warning is shown and the
        // empty list is returned.
        if (Arrays.stream(split).anyMatch(code -> code.length() > 100)) {
            popWarningMessage("Загружаемый файл имеет некорректную структуру");
            log.error("length code more than 100 characters");
        } else {
            // distinct keeps first occurrences in file order before validation, so a repeated
            // valid line becomes one item.
            loadedItems = Arrays.stream(split).distinct().filter(this::isValidFileItem).map(MultiItem::new).collect(Collectors.toList());
            List<MultiItem> finalLoadedItems = loadedItems;
            // Drops loaded items whose name equals an item already in the list, so the succeeded
            // listener appends only new values.
            container.forEach(multiItem -> finalLoadedItems.removeIf(i -> i.getName().equals(multiItem.getName())));
            // The duplicate figure is lines minus loaded, so it also counts lines rejected by
            // validation and values already in the list.
            popWarningMessage(String.format("Записей в файле %d.%nЗаписей загружено %d.%nДублирующих записей %d.",
                    split.length, loadedItems.size(), split.length - loadedItems.size()));
        }
        return loadedItems;
    }

    /**
     * Runs the same checks as manual entry, system symbols with the "," argument and then the
     * numeric check for numeric types, but logs a failure and returns false instead of notifying
     * the user.
     */
    private boolean isValidFileItem(String code) {
        try {
            sysSymbolsValidator.validate(code, ",");
            // variableType must be set through setType before any upload; a switch on a null enum
            // throws NullPointerException.
            switch (variableType) {
                case MULTI_INT:
                    intValidator.validate(code);
                    break;
                case MULTI_DOUBLE:
                    doubleValidator.validate(code);
                    break;
                default:
                    break;
            }
            return true;
        } catch (Validator.InvalidValueException e) {
            log.warn("Некорректное значение {} в файле: {}", code, e.getMessage());
            return false;
        }
    }

    @Override
    public void activateViewState() {
        log.debug("MultiItems form activated ({})", this.formMode);
        codeText.clear();
        target.setContent(main);
        initDataControls();
        setFormCaption();
        updateFooter();
    }

    /**
     * Clears the typed text and refreshes the table so it shows whatever setMultiItems put into
     * the list; in edit mode it only logs that list.
     */
    private void initDataControls() {
        textValue = "";
        codeText.clear();
        if (formMode == ModeForm.Mode.EDIT && container != null) {
            log.debug("Edit multiItems list: {}", container);
        }
        codesTable.refreshRowCache();
    }

    /**
     * Validates the trimmed field text and appends it as a new item. It returns true only when a
     * row was added, which AddRowHandler uses to decide whether to refocus.
     */
    public boolean addTableRow() {
        // Trimming makes an input of only spaces count as empty, and makes "5 " and "5" the same
        // value for the duplicate check.
        String option = codeText.getValue().trim();
        if (option.isEmpty()) {
            Notification.show("Заполните поле", Notification.Type.WARNING_MESSAGE);
            return false;
        }
        try {
            sysSymbolsValidator.validate(option, ",");
        } catch (Validator.InvalidValueException e) {
            log.warn(e.getMessage());
            Notification.show(e.getMessage(), Notification.Type.WARNING_MESSAGE);
            return false;
        }

        // Only the integer and decimal types get a format check here; every type has already
        // passed the system-symbol check.
        switch (variableType) {
            case MULTI_INT:
                try {
                    intValidator.validate(option);
                } catch (Validator.InvalidValueException e) {
                    log.warn(e.getMessage(), option);
                    Notification.show(e.getMessage(), Notification.Type.WARNING_MESSAGE);
                    return false;
                }
                break;
            case MULTI_DOUBLE:
                try {
                    doubleValidator.validate(option);
                } catch (Validator.InvalidValueException e) {
                    log.warn(e.getMessage(), option);
                    Notification.show(e.getMessage(), Notification.Type.WARNING_MESSAGE);
                    return false;
                }
                break;
            // Other types, such as strings, barcodes or cards, only log this warning and still go
            // on to the duplicate check and are added.
            default:
                log.warn("Unsupported variable type {}", variableType);
        }

        //Проверка на дубликаты
        for (MultiItem containerItem : container) {
            // Duplicates are exact, case-sensitive matches against the names already in the list.
            if (option.equals(containerItem.getName())) {
                Notification.show("Такое значение уже добавлено: " + option, Notification.Type.WARNING_MESSAGE);
                return false;
            }
        }

        // After adding, the table is refreshed, the field is emptied for the next value and the
        // footer is recounted.
        MultiItem campaignOptionItem = new MultiItem(option);
        container.add(campaignOptionItem);
        codesTable.refreshRowCache();
        codeText.setValue("");
        updateFooter();
        return true;
    }

    /**
     * Fills the header, the cancel and save captions and the save error from ModeForm for the
     * entity matching variableType and formMode, and sets the list panel caption.
     */
    private void setFormCaption() {
        switch (variableType) {
            case MULTI_INT:
                headerLabel.setValue(ModeForm.getTitle(formMode, ModeForm.Entity.MULTI_INT));
                cancel.setCaption(ModeForm.getTextCancel(formMode, ModeForm.Entity.MULTI_INT));
                save.setCaption(ModeForm.getTextSave(formMode, ModeForm.Entity.MULTI_INT));
                multiItemsPlaceholder.setCaption("Список целочисленных значений");

                errorMessage = ModeForm.getErrorSave(ModeForm.Entity.MULTI_INT);
                break;
            case MULTI_DOUBLE:
                headerLabel.setValue(ModeForm.getTitle(formMode, ModeForm.Entity.MULTI_DOUBLE));
                cancel.setCaption(ModeForm.getTextCancel(formMode, ModeForm.Entity.MULTI_DOUBLE));
                save.setCaption(ModeForm.getTextSave(formMode, ModeForm.Entity.MULTI_DOUBLE));

                errorMessage = ModeForm.getErrorSave(ModeForm.Entity.MULTI_DOUBLE);
                multiItemsPlaceholder.setCaption("Список дробных значений");
                break;
            case MULTI_STRING:
                headerLabel.setValue(ModeForm.getTitle(formMode, ModeForm.Entity.MULTI_STRING));
                cancel.setCaption(ModeForm.getTextCancel(formMode, ModeForm.Entity.MULTI_STRING));
                save.setCaption(ModeForm.getTextSave(formMode, ModeForm.Entity.MULTI_STRING));
                multiItemsPlaceholder.setCaption("Список строк");

                errorMessage = ModeForm.getErrorSave(ModeForm.Entity.MULTI_STRING);
                break;
            case MULTI_TEXT:
                headerLabel.setValue(ModeForm.getTitle(formMode, ModeForm.Entity.MULTI_TEXT));
                cancel.setCaption(ModeForm.getTextCancel(formMode, ModeForm.Entity.MULTI_TEXT));
                save.setCaption(ModeForm.getTextSave(formMode, ModeForm.Entity.MULTI_TEXT));
                multiItemsPlaceholder.setCaption("Список строк");

                errorMessage = ModeForm.getErrorSave(ModeForm.Entity.MULTI_TEXT);
                break;
            case PRODUCT_OPTIONS:
                headerLabel.setValue(ModeForm.getTitle(formMode, ModeForm.Entity.PRODUCT_OPTIONS));
                cancel.setCaption(ModeForm.getTextCancel(formMode, ModeForm.Entity.PRODUCT_OPTIONS));
                save.setCaption(ModeForm.getTextSave(formMode, ModeForm.Entity.PRODUCT_OPTIONS));
                multiItemsPlaceholder.setCaption("Список признаков товаров");

                errorMessage = ModeForm.getErrorSave(ModeForm.Entity.PRODUCT_OPTIONS);
                break;
            case BARCODES:
                headerLabel.setValue(ModeForm.getTitle(formMode, ModeForm.Entity.BARCODES));
                cancel.setCaption(ModeForm.getTextCancel(formMode, ModeForm.Entity.BARCODES));
                save.setCaption(ModeForm.getTextSave(formMode, ModeForm.Entity.BARCODES));
                multiItemsPlaceholder.setCaption("Список штрих-кодов товара");

                errorMessage = ModeForm.getErrorSave(ModeForm.Entity.BARCODES);
                break;
            case CARDS:
                headerLabel.setValue(ModeForm.getTitle(formMode, ModeForm.Entity.CARDS));
                cancel.setCaption(ModeForm.getTextCancel(formMode, ModeForm.Entity.CARDS));
                save.setCaption(ModeForm.getTextSave(formMode, ModeForm.Entity.CARDS));
                multiItemsPlaceholder.setCaption("Список номеров карт клиента");

                errorMessage = ModeForm.getErrorSave(ModeForm.Entity.CARDS);
                break;
            case CODES:
                headerLabel.setValue(ModeForm.getTitle(formMode, ModeForm.Entity.CODES));
                cancel.setCaption(ModeForm.getTextCancel(formMode, ModeForm.Entity.CODES));
                save.setCaption(ModeForm.getTextSave(formMode, ModeForm.Entity.CODES));

                errorMessage = ModeForm.getErrorSave(ModeForm.Entity.CODES);
                multiItemsPlaceholder.setCaption("Список кодов товара");
                break;
            // An unlisted type only logs an error; captions and errorMessage keep whatever the
            // previous activation set.
            default:
                log.error("Неизвестный тип");
        }
    }

    /**
     * Example: three items give "В таблице 3 записей"; an empty list gives the no-records text.
     */
    private void updateFooter() {
        if (!container.isEmpty()) {
            rowsInfo.setValue("В таблице " + container.size() + " записей");
        } else {
            rowsInfo.setValue("В таблице нет записей");
        }
    }

    @Override
    public void setCallback(MultiItemsViewCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setMultiItems(List<MultiItem> multiItems) {
        log.debug("Edit MultiItems {}", multiItems);
        container.clear();
        if (multiItems != null) {
            container.addAll(multiItems);
        }
    }

    @Override
    public List<MultiItem> getMultiItems() {
        return container;
    }

    @Override
    public void setType(VariableType variableType) {
        this.variableType = variableType;
    }

    /**
     * Turns pasted text into rows with ExcelUtils.handlePasteProductItems. A single row is
     * appended to the field text; several rows are validated by type, merged into the list without
     * duplicates, and counted in a notification.
     */
    private class CodeAndPriceListPasteHandler implements TextFieldExtension.PasteHandler {
        @Override
        public void handle(String value) {
            // An empty or null paste changes nothing.
            if (value == null || value.isEmpty()) {
                return;
            }
            List<ProductListItem> rows = ExcelUtils.handlePasteProductItems(value);
            // One pasted row is treated as ordinary typing: its code is appended to the text
            // already in the field, and nothing is added yet.
            if (rows.size() == 1) {
                codeText.setValue(textValue + rows.get(0).getCode());
                return;
            }

            //добавить в контейнер
            Map<String, MultiItem> map = new LinkedHashMap<>();
            // Seeding the map with the current items keeps their order and makes the containsKey
            // checks skip values already listed.
            for (MultiItem item : container) {
                map.put(item.getName(), item);
            }
            // Counts only new, valid codes; e.g. with x listed, pasting x and y adds y and reports
            // 1.
            int count = 0;
            for (ProductListItem item : rows) {
                switch (variableType) {
                    case MULTI_INT:
                        try {
                            intValidator.validate(item.getCode());
                            if (!map.containsKey(item.getCode())) {
                                count++;
                                map.put(item.getCode(), new MultiItem(item.getCode()));
                            }
                        } catch (Validator.InvalidValueException e) {
                            log.warn("Некорректное значение {}, не приводится к целочисленому", item);
                        }
                        break;
                    case MULTI_DOUBLE:
                        try {
                            doubleValidator.validate(item.getCode());
                            if (!map.containsKey(item.getCode())) {
                                count++;
                                map.put(item.getCode(), new MultiItem(item.getCode()));
                            }
                        } catch (Validator.InvalidValueException e) {
                            log.warn("Некорректное значение {}, не приводится к дробному", item);
                        }
                        break;
                    // Non-numeric types skip validation here, including the system-symbol check
                    // that manual entry and file upload apply.
                    default:
                        if (!map.containsKey(item.getCode())) {
                            count++;
                            map.put(item.getCode(), new MultiItem(item.getCode()));
                        }
                        break;
                }
            }
            // The list is rebuilt from the map in insertion order: existing items first, then new
            // ones in paste order.
            container.clear();
            container.addAll(map.values());
            if (count == 0) {
                Notification.show("Все записи уже есть в списке");
            } else {
                Notification.show("Вставлено записей: " + count);
            }
            codesTable.refreshRowCache();
            updateFooter();
        }
    }

    /**
     * Binds ENTER, with no modifier keys, in the code field to addTableRow, and puts focus back in
     * the field after a successful add.
     */
    private class AddRowHandler extends ShortcutListener {
        public AddRowHandler() {
            super("Add row", KeyCode.ENTER, null);
        }

        @Override
        public void handleAction(Object sender, Object target) {
            if (addTableRow()) {
                codeText.focus();
            }
        }
    }

    /**
     * Hands the entered items to the callback and closes the form, unless the list is empty, in
     * which case it shows the type-specific errorMessage.
     */
    private class SaveMultiItemsButtonHandler implements Button.ClickListener {
        private static final long serialVersionUID = 1L;

        @Override
        public void buttonClick(Button.ClickEvent event) {
            if (container == null || container.isEmpty()) {
                Notification.show(errorMessage, Notification.Type.WARNING_MESSAGE);
                log.debug("Null elements the MultiItems.");
                return;
            }
            // The callback gets a separate list because the backing list is cleared right after.
            List<MultiItem> items = new ArrayList<>();
            for (MultiItem productOption : container) {
                items.add(productOption);
            }
            // callback must have been set through setCallback before the first save.
            callback.exec(items);
            container.clear();
            log.debug("Saving the MultiItems: {}", items);
            // Collapses the slide panel at the product-options location, the same one that cancel
            // collapses.
            slidePanelService.setExpanded(SlidePanelService.Location.PRODUCT_OPTIONS, false);
        }
    }

    /**
     * Drops all entered items without calling the callback, then collapses the same slide panel as
     * save.
     */
    private class CancelMultiItemsButtonHandler implements Button.ClickListener {
        private static final long serialVersionUID = 1L;

        @Override
        public void buttonClick(Button.ClickEvent event) {
            log.debug("Cancel MultiItems form");
            container.clear();
            slidePanelService.setExpanded(SlidePanelService.Location.PRODUCT_OPTIONS, false);
        }
    }

    @Override
    public ModeForm.Mode getMode() {
        return formMode;
    }

    @Override
    public void setMode(ModeForm.Mode mode) {
        formMode = mode;

    }

    @Override
    public SingleComponentContainer getTargetComponent() {
        return target;
    }

    @Override
    public void setTargetComponent(SingleComponentContainer component) {
        this.target = component;
    }

    public TextField getCodeText() {
        return codeText;
    }

    /**
     * Replacing the field here does not move the listeners, the paste extension or the layout
     * position that claraReadyPhase attached to the old one.
     */
    public void setCodeText(TextField codeText) {
        this.codeText = codeText;
    }

    public VariableType getVariableType() {
        return variableType;
    }

    /**
     * Writes the same field as setType, so either setter decides validation and captions.
     */
    public void setVariableType(VariableType variableType) {
        this.variableType = variableType;
    }
}
