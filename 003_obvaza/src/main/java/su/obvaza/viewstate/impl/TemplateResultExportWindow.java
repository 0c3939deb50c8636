/*
 * Shows a session-scoped dialog listing the result templates returned by the API given to
 * setTemplateApi, lets the user tick some, and serves the ticked ones as a downloaded JSON file.
 * claraReadyPhase sets up the table, its generated checkbox and status columns, the buttons and
 * the name/id filter once. activate refills the container and resets the selection on each
 * opening. The checkbox listeners, the select buttons and createExportContent share
 * checkedTemplates, which activate creates, so activate must run before rows are rendered;
 * setTemplateApi, and normally setType and setSelected, come before it.
 */
package su.obvaza.viewstate.impl;

import com.vaadin.server.ClientConnector;
import com.vaadin.server.FontAwesome;
import com.vaadin.server.Page;
import com.vaadin.server.Sizeable;
import com.vaadin.server.StreamResource;
import com.vaadin.ui.Button;
import com.vaadin.ui.Notification;
import com.vaadin.ui.UI;
import com.vaadin.ui.Window;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.util.BeanItemContainer;
import com.vaadin.v7.event.FieldEvents;
import com.vaadin.v7.ui.CheckBox;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.Table;
import com.vaadin.v7.ui.TextField;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;
import org.springframework.web.context.WebApplicationContext;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.template.ResultTemplate;
import su.obvaza.loyalty.api.template.IImportExportResultTemplateApi;
import su.obvaza.loyalty.api.template.IResultTemplateBaseApi;
import su.obvaza.loyalty.boot.webapp.ClaraWireCallback;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.viewstate.impl.filter.CustomTextFilter;

@Component
@Scope(value = WebApplicationContext.SCOPE_SESSION, proxyMode = ScopedProxyMode.NO)
@ClaraWired(templates = "template-export.xml")
public class TemplateResultExportWindow implements ClaraWireCallback {
    private static final Logger log = LoggerFactory.getLogger(TemplateResultExportWindow.class);
    /**
     * Percentages of the browser window used for the dialog's width and height on every opening.
     */
    private static final Integer START_WIDTH = 50;
    private static final Integer START_HEIGHT = 80;

    @UiField("TemplateExportDialog")
    private Window subWindow;

    @UiField("templatesTable")
    private Table templatesTable;

    @UiField("textFilter")
    private TextField textFilter;

    @UiField("okBtnExport")
    private Button okBtnExport;

    @UiField("cancelBtnExport")
    private Button cancelBtnExport;

    @UiField("selectAll")
    private Button selectAll;

    @UiField("deselectAll")
    private Button deselectAll;

    @UiField("blockSelectBtn")
    private HorizontalLayout blockSelectBtn;

    /**
     * Set to false while upload builds a download, so a second OK click in that time is skipped;
     * upload then still returns true.
     */
    private Boolean upload = true;

    private BeanItemContainer<ResultTemplate> container;

    @Autowired
    private IImportExportResultTemplateApi importExportResultTemplateApi;
    private Set<ResultTemplate> checkedTemplates;
    private Map<ResultTemplate, CheckBox> checkBoxes;
    /**
     * True while the dialog is shown. activate does nothing while it is set, so the current
     * selection and filter are kept; cleared by closeWindow and by the detach listener.
     */
    private Boolean enable = false;
    private CustomTextFilter filter;
    private IResultTemplateBaseApi templateApi;
    private String type;

    /**
     * Template to pre-tick on each activate, matched with equals.
     */
    private ResultTemplate alreadySelected;

    /**
     * Wires everything that stays the same across openings. The container created here is reused
     * by activate, so activate depends on this having run.
     */
    @Override
    public void claraReadyPhase() {
        setSizeWindow(START_WIDTH, START_HEIGHT, Sizeable.Unit.PERCENTAGE);
        container = new BeanItemContainer<>(ResultTemplate.class);
        templatesTable.setContainerDataSource(container);
        templatesTable.setVisibleColumns("id", "name");
        templatesTable.setColumnCollapsed("id", true);
        templatesTable.setColumnHeader("id", "№");
        templatesTable.setColumnCollapsible("name", false);
        templatesTable.setColumnHeader("name", "Название шаблона");
        templatesTable.setColumnWidth("name", -1);
        templatesTable.setColumnHeader("download", "Экспорт");
        templatesTable.setColumnWidth("download", 65);
        templatesTable.setColumnHeader("active", "Активен");
        templatesTable.setColumnWidth("active", 80);
        checkBoxes = new HashMap<>();

        // Any way of closing the window detaches it, which clears enable so the next activate
        // rebuilds the list.
        subWindow.addDetachListener((ClientConnector.DetachListener & Serializable) event -> enable = false);

        // Creates each row's tick box when the row is first rendered and caches it per template,
        // so re-rendering returns the same box with its state.
        templatesTable.addGeneratedColumn("download", (Table.ColumnGenerator & Serializable) (source, itemId, columnId) -> {
            ResultTemplate template = (ResultTemplate) itemId;
            CheckBox checkBox = checkBoxes.get(template);
            if (checkBox == null) {
                checkBox = new CheckBox();
                checkBox.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
                    if (template != null) {
                        if ((Boolean) event.getProperty().getValue()) checkedTemplates.add(template);
                        else checkedTemplates.remove(template);
                    }
                    // OK is enabled only while at least one template is ticked.
                    okBtnExport.setEnabled(!checkedTemplates.isEmpty());
                });
                // The listener is added first so that an initial true fires it: a template already
                // chosen, or equal to alreadySelected, goes into checkedTemplates and OK is
                // enabled. An initial false raises no event.
                checkBox.setValue(checkedTemplates.contains(template) || template.equals(alreadySelected));
                checkBoxes.put((ResultTemplate) itemId, checkBox);
            }
            return checkBox;
        });

        templatesTable.addGeneratedColumn("active", (Table.ColumnGenerator & Serializable) (source, itemId, columnId) -> {
            ResultTemplate template = (ResultTemplate) itemId;
            if (template.isActive()) {
                return "Включен";
            } else {
                return "Выключен";
            }
        });

        // Final column order, with the generated tick column first.
        templatesTable.setVisibleColumns("download", "id", "active", "name");

        cancelBtnExport.addClickListener((Button.ClickListener & Serializable) event -> closeWindow());

        okBtnExport.setIcon(FontAwesome.DOWNLOAD);
        okBtnExport.addClickListener((Button.ClickListener & Serializable) event -> {
            // The dialog closes only when upload reports success; with nothing ticked it stays
            // open.
            if (upload()) closeWindow();
        });

        okBtnExport.setEnabled(false);
        selectAll.addClickListener((Button.ClickListener & Serializable) event -> {
            // checkBoxes holds only boxes for rows rendered so far, so the set is filled from the
            // container to cover rows without a box; boxes made later read the set when created.
            checkedTemplates.addAll(container.getItemIds());
            for (CheckBox checkBox : checkBoxes.values()) {
                checkBox.setValue(true);
            }
            okBtnExport.setEnabled(!checkedTemplates.isEmpty());
        });
        deselectAll.addClickListener((Button.ClickListener & Serializable) event -> {
            // Each change to false fires the box listener, which removes its template; clear then
            // removes templates whose rows have no box yet.
            for (CheckBox checkBox : checkBoxes.values()) {
                checkBox.setValue(false);
            }
            checkedTemplates.clear();
            okBtnExport.setEnabled(false);
        });
        // Replaces the previous filter on every keystroke rather than stacking filters; empty text
        // leaves the list unfiltered.
        textFilter.addTextChangeListener((FieldEvents.TextChangeListener & Serializable) event -> {
            if (filter != null) {
                container.removeContainerFilter(filter);
                filter = null;
            }

            String filterText = event.getText();
            if (!filterText.isEmpty()) {
                filter = new CustomTextFilter(filterText, "name", "id");
                container.addContainerFilter(filter);
            }
        });
    }

    /**
     * Stream source for the download, called when the browser fetches the file rather than when OK
     * is clicked, so it exports checkedTemplates as they are then. The output is decoded and
     * re-encoded as UTF-8; null is returned when the export throws or writes nothing. A service
     * failure is also shown to the user, while an IOException is only logged.
     */
    public InputStream createExportContent() {
        String out = null;
        InputStream stream = null;
        try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
            importExportResultTemplateApi.exportTemplates(new ArrayList<>(checkedTemplates), outputStream);
            out = outputStream.toString(StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            log.error("", e);
        } catch (ServiceLoyaltyException e) {
            log.error("Error export result template");
            Notification.show("Произошла ошибка при экспорте шаблонов. Попробуйте еще раз.");
        }
        if (!StringUtils.isEmpty(out)) {
            stream = new ByteArrayInputStream(out.getBytes(StandardCharsets.UTF_8));
        }
        return stream;
    }

    public void showWindow() {
        enable = true;
        // Detaches the window from any earlier parent before it is added to the current UI.
        if (subWindow.getParent() != null) subWindow.setParent(null);
        setSizeWindow(START_WIDTH, START_HEIGHT, Sizeable.Unit.PERCENTAGE);
        // activate re-enables OK afterwards when a template is pre-ticked.
        okBtnExport.setEnabled(false);
        subWindow.center();
        UI.getCurrent().addWindow(subWindow);
    }

    private void closeWindow() {
        enable = false;
        subWindow.close();
    }

    /**
     * Returns false only when nothing is ticked, which keeps the dialog open with a warning. The
     * file name joins type, the count and today's date as dd.MM.yy: with type "promo" and 3 ticked
     * templates it is promo-result-templates_(3)_ then the date and .json. The content is produced
     * later by createExportContent.
     */
    public Boolean upload() {
        if (upload) {
            upload = false;
            int count = checkedTemplates.size();
            if (count == 0) {
                Notification.show("Не выбрано ни одного шаблона.", Notification.Type.WARNING_MESSAGE);
                upload = true;
                return false;
            }
            SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yy");
            StreamResource resource = new StreamResource(this::createExportContent, type + "-result-templates_(" + count + ")_" + formatter.format(new Date()) + ".json");
            Page.getCurrent().open(resource, "", false);
            Notification.show("Экспорт успешно завершен. Подождите появления окна загрузки.", Notification.Type.TRAY_NOTIFICATION);
            upload = true;
        }
        return true;
    }

    /**
     * Refills the dialog only when it is not already shown. Fresh checkedTemplates and checkBoxes
     * make the generated column create new boxes for the reloaded items, and alreadySelected is
     * pre-ticked by equals against them.
     */
    public void activate() {
        if(!enable){
            showWindow();
            container.removeAllItems();
            checkedTemplates = new HashSet<>();
            checkBoxes = new HashMap<>();
            container.addAll(templateApi.getAllTemplates().values());
            container.getItemIds().stream().filter(template -> template.equals(alreadySelected)).forEach(checkedTemplates::add);
            okBtnExport.setEnabled(!checkedTemplates.isEmpty());
            // Clearing the field from the server raises no text-change event, so the filter is
            // also removed directly.
            textFilter.clear();
            if (filter != null) {
                container.removeContainerFilter(filter);
                filter = null;
            }
        }
    }

    public void setType(String type) {
        this.type = type;
    }

    public IResultTemplateBaseApi getTemplateApi() {
        return templateApi;
    }

    public void setTemplateApi(IResultTemplateBaseApi templateApi) {
        this.templateApi = templateApi;
    }

    public void setSelected(ResultTemplate selected) {
        alreadySelected = selected;
    }

    /**
     * Applies both sizes in the given unit, then recenters the window.
     */
    private void setSizeWindow(Integer width, Integer height, Sizeable.Unit type) {
        subWindow.setWidth(width, type);
        subWindow.setHeight(height, type);
        subWindow.center();
    }
}
