/*
 * Runs a two-stage import dialog for result templates: first a small form with an upload control,
 * then, once a file is received and parsed, an enlarged table where the user ticks the templates
 * to save. The receiver buffers the file in outputStream, uploadTemplate parses it into
 * importTemplates (template to ticked flag) and builds the table, and the generated checkboxes
 * write back into that map. The import button saves each ticked template through the API from
 * setTemplateApi and calls the callback. setTemplateApi and setCallback are needed before
 * activate, which resets the maps and shows the first stage.
 */
package su.obvaza.viewstate.impl;

import com.vaadin.server.FontAwesome;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.Button;
import com.vaadin.ui.Notification;
import com.vaadin.ui.UI;
import com.vaadin.ui.Window;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.util.BeanItemContainer;
import com.vaadin.v7.ui.CheckBox;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.Table;
import com.vaadin.v7.ui.Upload;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.HashedMap;
import org.apache.commons.io.output.ByteArrayOutputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.springframework.web.context.WebApplicationContext;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.template.ResultTemplate;
import su.obvaza.loyalty.api.template.IImportExportResultTemplateApi;
import su.obvaza.loyalty.api.template.IResultTemplateBaseApi;
import su.obvaza.loyalty.boot.webapp.ClaraWireCallback;
import su.obvaza.loyalty.boot.webapp.ClaraWired;

@Component
@Scope(value = WebApplicationContext.SCOPE_SESSION, proxyMode = ScopedProxyMode.NO)
@ClaraWired(templates = "template-import.xml")
public class TemplateResultImportWindow implements ClaraWireCallback {
    private static final Logger log = LoggerFactory.getLogger(TemplateResultImportWindow.class);

    /**
     * Pixel size of the first stage, which shows only the upload control.
     */
    private static final Integer START_WIDTH = 250;
    private static final Integer START_HEIGHT = 100;
    /**
     * Percent size used once the table of parsed templates is shown.
     */
    private static final Integer UPLOAD_WIDTH = 50;
    private static final Integer UPLOAD_HEIGHT = 80;
    /**
     * Largest accepted upload in bytes, checked against the length reported when the upload
     * starts.
     */
    private static final long UPLOAD_LIMIT = 10_000_000L;

    @UiField("TemplateImportDialog")
    private Window subWindow;

    @UiField("importTemplatesTable")
    private Table importTemplatesTable;

    @UiField("cancelBtnImport")
    private Button cancelBtnExport;

    @UiField
    private HorizontalLayout blockBtn;

    @UiField
    private HorizontalLayout blockTable;

    @UiField
    private Button importBtn;

    @UiField
    private Upload upload;

    @UiField
    private HorizontalLayout blockSelectBtn;

    @UiField
    private Button selectAll;

    @UiField
    private Button deselectAll;

    /**
     * Parsed templates mapped to whether they are ticked for import; each starts as true.
     */
    private Map<ResultTemplate, Boolean> importTemplates;
    private Map<ResultTemplate, CheckBox> checkBoxes;

    private ImportTemplateResultCallback callback;
    private IResultTemplateBaseApi templateApi;

    /**
     * Holds the latest uploaded file; replaced by the receiver on every upload.
     */
    private ByteArrayOutputStream outputStream;
    private final IImportExportResultTemplateApi importExportResultTemplateApi;

    @Autowired
    public TemplateResultImportWindow(IImportExportResultTemplateApi importExportResultTemplateApi) {
        this.importExportResultTemplateApi = importExportResultTemplateApi;
    }

    /**
     * Gives Vaadin a fresh buffer for each upload to write the file into; uploadTemplate reads it
     * after the upload succeeds.
     */
    private final Upload.Receiver receiver = (Upload.Receiver & Serializable) (filename, mimeType) -> {
        outputStream = new ByteArrayOutputStream();
        return outputStream;
    };

    /**
     * Wires the components once: first-stage layout, upload limit and listeners, import and cancel
     * buttons, generated columns and select buttons.
     */
    @Override
    public void claraReadyPhase() {
        setSizeWindow(START_WIDTH, START_HEIGHT, Sizeable.Unit.PIXELS);
        blockTable.setVisible(false);
        blockSelectBtn.setVisible(false);

        upload.setReceiver(receiver);
        upload.setButtonCaption("Импортировать");
        upload.setDescription("Импорт шаблонов");
        upload.addStartedListener((Upload.StartedListener & Serializable) event -> {
            // A reported length of 12,000,000 bytes is over the 10,000,000 limit, so that upload
            // is interrupted with an error message.
            if (event.getContentLength() > UPLOAD_LIMIT) {
                upload.interruptUpload();
                log.debug("Failed upload file. Size file: {}. Max limit: {}", event.getContentLength(), UPLOAD_LIMIT);
                Notification.show("Файл слишком большой!", Notification.Type.ERROR_MESSAGE);
            }
        });

        // Immediate mode starts the upload as soon as a file is chosen, and a successful upload
        // goes straight to parsing.
        upload.setImmediate(true);
        upload.addSucceededListener((Upload.SucceededListener & Serializable) event -> uploadTemplate());

        cancelBtnExport.addClickListener((Button.ClickListener & Serializable) event -> subWindow.close());

        importBtn.addClickListener((Button.ClickListener & Serializable) event -> {
            // At least one template must be ticked; otherwise the dialog stays open with a
            // warning.
            if (!importTemplates.containsValue(Boolean.TRUE)) {
                Notification.show("Не выбраны шаблоны для импорта.", Notification.Type.WARNING_MESSAGE);
                return;
            }
            for (Map.Entry<ResultTemplate, Boolean> entry : importTemplates.entrySet()) {
                if (entry.getValue()) {
                    // Both timestamps are set to the current time before saving, replacing any
                    // read from the file.
                    entry.getKey().setCreation(new Date());
                    entry.getKey().setModification(new Date());
                    templateApi.save(entry.getKey());
                }
            }
            // Lets the caller refresh its template list after the save; callback must have been
            // set through setCallback.
            callback.reloadTemplate();
            subWindow.close();
            Notification.show("Импорт успешно завершен.", Notification.Type.TRAY_NOTIFICATION);
        });
        importBtn.setIcon(FontAwesome.DOWNLOAD);
        checkBoxes = new HashedMap();
        // Creates each row's box on first render, ticked to match the initial true in
        // importTemplates, and caches it so re-rendering keeps its state.
        importTemplatesTable.addGeneratedColumn("upload", (Table.ColumnGenerator & Serializable) (source, itemId, columnId) -> {
            CheckBox checkBox = checkBoxes.get(itemId);
            if (checkBox == null) {
                checkBox = new CheckBox();
                checkBox.setValue(Boolean.TRUE);

                ResultTemplate template = (ResultTemplate) itemId;
                checkBox.setValue(Boolean.TRUE);
                // Added after the value is set, so the initial tick raises no event; later changes
                // store the new state in importTemplates.
                checkBox.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
                    importTemplates.put(template, (Boolean) event.getProperty().getValue());
                });

                checkBoxes.put((ResultTemplate) itemId, checkBox);
            }
            return checkBox;
        });
        // Looks each rendered row up in the template API by id and shows a yes label when a stored
        // template with that id exists, otherwise no.
        importTemplatesTable.addGeneratedColumn("exist", (Table.ColumnGenerator & Serializable) (source, itemId, columnId) -> {
            Label label = new Label("Нет");
            ResultTemplate template = (ResultTemplate) itemId;

            if (templateApi.getTemplate(template.getId()) != null) label.setValue("Да");
            return label;
        });

        // Each setValue fires the box listener, so the new state is copied into importTemplates.
        selectAll.addClickListener((Button.ClickListener & Serializable) event -> {
            for (CheckBox checkBox : checkBoxes.values()
            ) {
                checkBox.setValue(true);
            }
        });
        deselectAll.addClickListener((Button.ClickListener & Serializable) event -> {
            for (CheckBox checkBox : checkBoxes.values()
            ) {
                checkBox.setValue(false);
            }
        });
    }


    /**
     * Show window.
     */
    public void showWindow() {
        // Returns the dialog to the first stage: the small pixel size, not resizable, with only
        // the upload control visible.
        if (subWindow.getParent() != null) subWindow.setParent(null);
        subWindow.setResizable(false);
        UI.getCurrent().addWindow(subWindow);
        setSizeWindow(START_WIDTH, START_HEIGHT, Sizeable.Unit.PIXELS);
        upload.setVisible(true);
        importBtn.setVisible(false);
        blockTable.setVisible(false);
        blockSelectBtn.setVisible(false);
    }

    /**
     * Parses the buffered file and moves the dialog to the second stage. An empty list, or any
     * template carrying a template string, leaves the dialog in the first stage with a message, so
     * one such template rejects the whole file.
     */
    private void uploadTemplate() {
        InputStream inputStream = new ByteArrayInputStream(outputStream.toByteArray());
        try {
            List<ResultTemplate> templateList = importExportResultTemplateApi.importTemplates(inputStream);
            if (templateList.isEmpty()) {
                Notification.show("Файл с шаблонами пуст. Выберите другой файл.", Notification.Type.WARNING_MESSAGE);
                return;
            }
            for (ResultTemplate template : templateList) {
                if (template.getTemplateString() != null) {
                    log.warn("Try to import too old template");
                    Notification.show("При попытке импортировать старую версию шаблона произошла ошибка.", Notification.Type.TRAY_NOTIFICATION);
                    return;
                }
            }
            importTemplates = new HashMap<>();
            templateList.forEach(resultTemplate -> {
                importTemplates.put(resultTemplate, Boolean.TRUE);
            });
            // A new container per upload replaces the rows from any earlier file.
            BeanItemContainer<ResultTemplate> container = new BeanItemContainer<>(ResultTemplate.class);
            setSizeWindow(UPLOAD_WIDTH, UPLOAD_HEIGHT, Sizeable.Unit.PERCENTAGE);
            blockTable.setVisible(true);
            blockSelectBtn.setVisible(true);

            importTemplatesTable.setContainerDataSource(container);
            // upload and exist are the generated columns added in claraReadyPhase; id and name are
            // ResultTemplate bean properties.
            importTemplatesTable.setVisibleColumns("upload", "id", "name", "exist");
            importTemplatesTable.setColumnHeader("upload", "Импорт");
            importTemplatesTable.setColumnHeader("id", "№");
            importTemplatesTable.setColumnCollapsed("id", false);
            importTemplatesTable.setColumnCollapsible("name", false);
            importTemplatesTable.setColumnHeader("name", "Название шаблона");
            importTemplatesTable.setColumnWidth("name", -1);
            importTemplatesTable.setColumnHeader("exist", "Есть в базе");

            container.addAll(templateList);

            // Swaps the upload control for the import button and allows resizing for the larger
            // table.
            upload.setVisible(false);
            importBtn.setVisible(true);
            subWindow.setResizable(true);
        } catch (ServiceLoyaltyException e) {
            log.error("Error upload template", e);
            Notification.show("При импорте произошла ошибка. Попробуйте еще раз", Notification.Type.TRAY_NOTIFICATION);
        }
    }

    /**
     * Drops the selection state of any earlier import before showing the first stage.
     */
    public void activate() {
        importTemplates = new HashedMap();
        checkBoxes = new HashedMap();
        showWindow();
    }

    public ImportTemplateResultCallback getCallback() {
        return callback;
    }

    public void setCallback(ImportTemplateResultCallback callback) {
        this.callback = callback;
    }

    /**
     * Applies both sizes in the given unit, then recenters the window.
     */
    private void setSizeWindow(Integer width, Integer height, Sizeable.Unit type) {
        subWindow.setWidth(width, type);
        subWindow.setHeight(height, type);
        subWindow.center();
    }

    public void setTemplateApi(IResultTemplateBaseApi templateApi) {
        this.templateApi = templateApi;
    }


    /**
     * Implemented by the caller, which is told once per completed import that templates were
     * saved.
     */
    public interface ImportTemplateResultCallback {
        void reloadTemplate();
    }
}
