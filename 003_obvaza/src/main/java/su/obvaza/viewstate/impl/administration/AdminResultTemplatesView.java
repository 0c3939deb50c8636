/*
 * Backs an administration screen that lists result templates, filters them, and creates, copies,
 * edits, removes, imports and exports them. claraReadyPhase must run first: it builds the bean
 * container and the filter objects and attaches every listener to the bound widgets.
 * setTargetComponent must be called before activateViewState, which puts the split panel into that
 * target and reloads all templates from the API. Subclasses supply the template API, the campaign
 * API and the constructor view. Edits happen in a modal window whose save callback replaces the
 * stored template and whose close listener reloads the table.
 */
package su.obvaza.viewstate.impl.administration;

import com.rits.cloning.Cloner;
import com.vaadin.data.HasValue;
import com.vaadin.server.BrowserWindowOpener;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.HorizontalSplitPanel;
import com.vaadin.ui.Notification;
import com.vaadin.ui.SingleComponentContainer;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;
import com.vaadin.v7.data.Container;
import com.vaadin.v7.data.Item;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.util.BeanContainer;
import com.vaadin.v7.data.util.BeanItem;
import com.vaadin.v7.data.util.ObjectProperty;
import com.vaadin.v7.data.util.filter.SimpleStringFilter;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.RichTextArea;
import com.vaadin.v7.ui.Table;
import com.vaadin.v7.ui.TextField;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.ICampaignMongoBaseApi;
import su.obvaza.loyalty.api.ITemplateIdToolsApi;
import su.obvaza.loyalty.api.models.Campaign;
import su.obvaza.loyalty.api.models.CampaignObjectType;
import su.obvaza.loyalty.api.models.DiscountRate;
import su.obvaza.loyalty.api.models.template.ResultTemplate;
import su.obvaza.loyalty.api.models.utils.LoyaltyConstants;
import su.obvaza.loyalty.api.template.IResultTemplateBaseApi;
import su.obvaza.loyalty.utils.TableItemRemover;
import su.obvaza.viewstate.SingleComponentViewStateBuilder;
import su.obvaza.viewstate.impl.ConfirmDialog;
import su.obvaza.viewstate.impl.TemplateResultExportWindow;
import su.obvaza.viewstate.impl.TemplateResultImportWindow;
import su.obvaza.viewstate.impl.campaignuseswindow.TemplateCampaignUsesWindow;
import su.obvaza.viewstate.impl.result.template.constructor.ResultTemplateConstructorView;

public abstract class AdminResultTemplatesView implements SingleComponentViewStateBuilder {

    private static final Logger log = LoggerFactory.getLogger(AdminResultTemplatesView.class);

    /**
     * Builds the default name of a new template, for example "новый шаблон 05.03.2024 02.15".
     */
    private DateFormat df = new SimpleDateFormat("dd.MM.yyyy hh.mm");

    /**
     * Container the split panel is placed into by activateViewState; set through
     * setTargetComponent.
     */
    private SingleComponentContainer target;

    /**
     * Holds the table rows, keyed by each template's "id" property (set in claraReadyPhase), so
     * table values and container item ids are template id strings.
     */
    private BeanContainer<String, ResultTemplate> resultTemplateContainer;
    /**
     * Current name filter, replaced on each edit of the filter text and null when the text is
     * empty.
     */
    private SimpleStringFilter resultNameFilter;
    /**
     * Whichever of the four rate-type tag filters is currently applied, or null when none is, so
     * the combo listener knows what to remove.
     */
    private TemplateTagFilter rateTypeFilter;
    private TemplateTagFilter percentFilter;
    private TemplateTagFilter summFilter;
    private TemplateTagFilter indexFilter;
    private TemplateTagFilter specifiedFilter;
    private TemplateTagFilter productOptionsFilter;
    private TemplateTagFilter productListFilter;
    private TemplateTagFilter productGroupFilter;
    private TemplateTagFilter cardFilter;
    private TemplateTagFilter countFilter;
    private TemplateTagFilter countersFilter;
    /**
     * Whichever of the three object-type filters is currently applied, or null when none is.
     */
    private TemplateObjectTypeFilter objectTypeFilter;
    private TemplateObjectTypeFilter objectTypeCheckFilter;
    private TemplateObjectTypeFilter objectTypePositionFilter;
    private TemplateObjectTypeFilter objectTypeKitFilter;
    private TemplateActiveFilter activeResultFilter;

    @UiField(value="ResultTemplateSplitPanel")
    private HorizontalSplitPanel resultTemplateSplit;
    @UiField(value="rateTypeFilterCombo")
    private ComboBox rateTypeFilterCombo;
    @UiField(value="objectTypeFilterCombo")
    private ComboBox objectTypeFilterCombo;
    @UiField(value="objectTypeFilterPanel")
    protected VerticalLayout objectTypeFilterPanel;
    @UiField(value="rateTypeFilterPanel")
    protected VerticalLayout rateTypeFilterPanel;
    @UiField(value="productListCheck")
    private CheckBox productListCheck;
    @UiField(value="productOptionCheck")
    private CheckBox productOptionCheck;
    @UiField(value="productGroupCheck")
    private CheckBox productGroupCheck;
    @UiField(value="cardCheck")
    private CheckBox cardCheck;
    @UiField(value="countCheck")
    private CheckBox countCheck;
    @UiField(value="countersCheck")
    private CheckBox countersCheck;
    @UiField(value="activeOnlyCheck")
    private CheckBox activeOnlyCheck;
    @UiField(value="clearResultFilterBtn")
    private Button clearResultFilter;
    @UiField(value="resultTemplatesTableFilterText")
    private TextField templatesTableFilterText;
    @UiField(value="resultTemplatesTable")
    private Table resultTemplateTable;
    @UiField(value="resultTemplateDescriptionLbl")
    private RichTextArea descriptionArea;
    @UiField(value="importResultTemplate")
    private Button importResultTemplate;
    @UiField(value="exportResultTemplate")
    private Button exportResultTemplate;
    @UiField(value="removeTemplate")
    private Button removeTemplate;
    @UiField(value="newResultTemplate")
    private Button newResultTemplate;
    @UiField(value="copyTemplate")
    private Button copyTemplate;
    @UiField(value="refreshTemplates")
    private Button refreshTemplates;
    @UiField(value="editResultTemplate")
    private Button editResultTemplate;

    @UiField(value="templateInfo")
    private Button templateInfo;

    @UiField
    private Button showDocTemplates;

    @Autowired @Lazy
    private TemplateResultExportWindow templateExportWindow;
    @Autowired @Lazy
    private TemplateResultImportWindow templateImportWindow;

    @Autowired @Lazy
    private ITemplateIdToolsApi templateIdToolsApi;

    @Autowired
    private MongoTemplate mongoTemplate;

    @Autowired
    private TemplateCampaignUsesWindow warningCampaignWindow;

    /**
     * Section this view serves; its name() is read at the end of claraReadyPhase and on export, so
     * it must be set before either runs.
     */
    protected TypeSection type;

    public abstract IResultTemplateBaseApi getResultTemplateApi();
    public abstract ICampaignMongoBaseApi getCampaignApi();

    @Override
    public void claraReadyPhase() {

        resultTemplateSplit.setSplitPosition(60, Sizeable.Unit.PERCENTAGE);

        resultTemplateContainer = new BeanContainer<>(ResultTemplate.class);
        resultTemplateContainer.setBeanIdProperty("id");

        percentFilter = new TemplateTagFilter(ResultTemplate.ResultTemplateTag.PERCENT);
        summFilter = new TemplateTagFilter(ResultTemplate.ResultTemplateTag.SUMM);
        indexFilter = new TemplateTagFilter(ResultTemplate.ResultTemplateTag.INDEX);
        specifiedFilter = new TemplateTagFilter(ResultTemplate.ResultTemplateTag.SPECIFIED);

        cardFilter = new TemplateTagFilter(ResultTemplate.ResultTemplateTag.CARD);
        productOptionsFilter = new TemplateTagFilter(ResultTemplate.ResultTemplateTag.PRODUCT_OPTION);
        productListFilter = new TemplateTagFilter(ResultTemplate.ResultTemplateTag.PRODUCT_LIST);
        productGroupFilter = new TemplateTagFilter(ResultTemplate.ResultTemplateTag.PRODUCT_GROUP);
        countFilter = new TemplateTagFilter(ResultTemplate.ResultTemplateTag.COUNT);
        countersFilter = new TemplateTagFilter(ResultTemplate.ResultTemplateTag.COUNTERS);

        objectTypeCheckFilter = new TemplateObjectTypeFilter(CampaignObjectType.CHECK);
        objectTypePositionFilter = new TemplateObjectTypeFilter(CampaignObjectType.POSITION);
        objectTypeKitFilter = new TemplateObjectTypeFilter(CampaignObjectType.KIT_OBJECT);

        activeResultFilter = new TemplateActiveFilter();

        //
        // Filter by discount rate type
        //

        final int all     = 0;
        final int percent = 1;
        final int summ    = 2;
        final int index   = 3;
        final int specified = 4;

        rateTypeFilterCombo.addItems(
                all,
                percent,
                summ,
                index,
                specified);
        rateTypeFilterCombo.setItemCaption(all,       "Все");
        rateTypeFilterCombo.setItemCaption(percent,   "Процентные");
        rateTypeFilterCombo.setItemCaption(summ,      "Суммовые");
        rateTypeFilterCombo.setItemCaption(index,     "Спец. цена");
        rateTypeFilterCombo.setItemCaption(specified, "Заданная цена");

        // The previous rate filter is always removed first so at most one rate filter is active;
        // for example, choosing 2 removes any earlier filter and adds summFilter, while choosing 0
        // or clearing the combo (null value) leaves no rate filter.
        rateTypeFilterCombo.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
            if (rateTypeFilter != null) {
                resultTemplateContainer.removeContainerFilter(rateTypeFilter);
                rateTypeFilter = null;
            }
            if (event.getProperty().getValue() != null) {
                switch ((int) event.getProperty().getValue()) {
                case percent:
                    rateTypeFilter = percentFilter;
                    break;
                case summ:
                    rateTypeFilter = summFilter;
                    break;
                case index:
                    rateTypeFilter = indexFilter;
                    break;
                case specified:
                    rateTypeFilter = specifiedFilter;
                    break;
                default:
                    break;
                }
                if (rateTypeFilter != null) {
                    resultTemplateContainer.addContainerFilter(rateTypeFilter);
                }
            }
        });

        //
        // Filter by object type
        //

        final int objectTypeAll = 0;
        final int objectTypeCheck = 1;
        final int objectTypePosition = 2;
        final int objectTypeKit = 3;

        objectTypeFilterCombo.addItems(
                objectTypeAll,
                objectTypeCheck,
                objectTypePosition,
                objectTypeKit);
        objectTypeFilterCombo.setItemCaption(objectTypeAll,     "Все объекты");
        objectTypeFilterCombo.setItemCaption(objectTypeCheck,   "Чек");
        objectTypeFilterCombo.setItemCaption(objectTypePosition, "Позиция");
        objectTypeFilterCombo.setItemCaption(objectTypeKit,     "Набор");

        // Same replace-then-add scheme as the rate combo, keeping at most one object-type filter
        // in the container.
        objectTypeFilterCombo.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
            if (objectTypeFilter != null) {
                resultTemplateContainer.removeContainerFilter(objectTypeFilter);
                objectTypeFilter = null;
            }
            if (event.getProperty().getValue() != null) {
                switch ((int)event.getProperty().getValue()) {
                case objectTypeCheck:
                    objectTypeFilter = objectTypeCheckFilter;
                    break;
                case objectTypePosition:
                    objectTypeFilter = objectTypePositionFilter;
                    break;
                case objectTypeKit:
                    objectTypeFilter = objectTypeKitFilter;
                    break;
                default:
                    break;
                }
                if (objectTypeFilter != null) {
                    resultTemplateContainer.addContainerFilter(objectTypeFilter);
                }
            }
        });

        //
        // Filter by templates tags
        //

        productListCheck.addValueChangeListener((HasValue.ValueChangeListener & Serializable) event -> {
            if ((boolean)event.getValue()) {
                resultTemplateContainer.addContainerFilter(productListFilter);
            } else {
                resultTemplateContainer.removeContainerFilter(productListFilter);
            }
        });

        productOptionCheck.addValueChangeListener((HasValue.ValueChangeListener & Serializable) event -> {
            if ((boolean)event.getValue()) {
                resultTemplateContainer.addContainerFilter(productOptionsFilter);
            } else {
                resultTemplateContainer.removeContainerFilter(productOptionsFilter);
            }
        });

        productGroupCheck.addValueChangeListener((HasValue.ValueChangeListener & Serializable) event -> {
            if ((boolean)event.getValue()) {
                resultTemplateContainer.addContainerFilter(productGroupFilter);
            } else {
                resultTemplateContainer.removeContainerFilter(productGroupFilter);
            }
        });

        cardCheck.addValueChangeListener((HasValue.ValueChangeListener & Serializable) event -> {
            if ((boolean)event.getValue()) {
                resultTemplateContainer.addContainerFilter(cardFilter);
            } else {
                resultTemplateContainer.removeContainerFilter(cardFilter);
            }
        });

        countCheck.addValueChangeListener((HasValue.ValueChangeListener & Serializable) event -> {
            if ((boolean)event.getValue()) {
                resultTemplateContainer.addContainerFilter(countFilter);
            } else {
                resultTemplateContainer.removeContainerFilter(countFilter);
            }
        });

        countersCheck.addValueChangeListener((HasValue.ValueChangeListener & Serializable) event -> {
            if ((boolean) event.getValue()) {
                resultTemplateContainer.addContainerFilter(countersFilter);
            } else {
                resultTemplateContainer.removeContainerFilter(countersFilter);
            }
        });

        //
        // Clear all filters
        //

        this.clearResultFilter.addClickListener((Button.ClickListener & Serializable) event -> {
            log.info("Clear all filters");

            resultTemplateContainer.removeAllContainerFilters();
            objectTypeFilterCombo.select(null);
            rateTypeFilterCombo.select(null);
            productListCheck.setValue(false);
            productOptionCheck.setValue(false);
            productGroupCheck.setValue(false);
            cardCheck.setValue(false);
            activeOnlyCheck.setValue(false);
            countCheck.setValue(false);
            countersCheck.setValue(false);
        });

        //
        // Filter results table by template name
        //

        templatesTableFilterText.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
            // Discards the previous name filter before building a new one, so typing never stacks
            // filters.
            resultTemplateContainer.removeContainerFilter(resultNameFilter);
            resultNameFilter = null;

            String filterText = (String) event.getProperty().getValue();
            if (filterText != null && !filterText.isEmpty()) {
                // Case-insensitive match on the "name" property anywhere in the string
                // (onlyMatchPrefix is false).
                resultNameFilter = new SimpleStringFilter("name", filterText, true, false);
                resultTemplateContainer.addContainerFilter(resultNameFilter);
            }
        });

        //
        // Setup result table
        //

        resultTemplateTable.setContainerDataSource(resultTemplateContainer);
        resultTemplateTable.setColumnCollapsingAllowed(true);

        // Renders an editable checkbox per row bound to that row's bean; toggling it writes active
        // on the bean and saves the whole template through the API at once.
        resultTemplateTable.addGeneratedColumn("active", (Table.ColumnGenerator & Serializable)
                (source, itemId, columnId) -> {
            CheckBox checkBox = new CheckBox();
            String templateId = (String) itemId;
            ResultTemplate template = (ResultTemplate)resultTemplateContainer.getItem(templateId).getBean();
            checkBox.setValue(template.isActive());
            checkBox.addValueChangeListener((HasValue.ValueChangeListener & Serializable) event -> {
                template.setActive((boolean)event.getValue());
                getResultTemplateApi().save(template);
                log.info("Result template activated: {}", template.getId());
            });
            return checkBox;
        });

        // Only these columns are shown; "id", "creation" and "modification" start collapsed but
        // can be expanded because collapsing is allowed.
        resultTemplateTable.setVisibleColumns(new Object[] {
                "active",
                "id",
                "name",
                "creation",
                "modification"
        });

        resultTemplateTable.setColumnHeader("id", "#");
        resultTemplateTable.setColumnCollapsed("id", true);

        resultTemplateTable.setColumnHeader("name", "Название шаблона");
        // A width of -1 leaves the name column at its natural width.
        resultTemplateTable.setColumnWidth("name", -1);

        resultTemplateTable.setColumnHeader("active", "Активен");
        resultTemplateTable.setColumnWidth("active", 100);

        resultTemplateTable.setColumnHeader("creation", "Дата создания");
        resultTemplateTable.setColumnHeader("modification", "Дата изменения");

        resultTemplateTable.setColumnCollapsed("creation", true);
        resultTemplateTable.setColumnCollapsed("modification", true);

        //
        // Setup template description area
        //

        ObjectProperty<String> description = new ObjectProperty<>("");
        descriptionArea.setPropertyDataSource(description);

        resultTemplateTable.addValueChangeListener(new TemplatesTableValueChangeHandler(description));

        //
        // Active result filter
        //

        activeOnlyCheck.addValueChangeListener((HasValue.ValueChangeListener & Serializable) event -> {
            if ((boolean)event.getValue()) {
                resultTemplateContainer.addContainerFilter(activeResultFilter);
            } else {
                resultTemplateContainer.removeContainerFilter(activeResultFilter);
            }
        });

        resultTemplateSplit.setSplitPosition(60, Sizeable.Unit.PERCENTAGE);

        //
        // Import result template to database
        //

        importResultTemplate.addClickListener((Button.ClickListener & Serializable) event -> {
            // The import window receives the subclass's API and a callback that reloads every
            // template and selects the first row once the import finishes.
            templateImportWindow.setTemplateApi(getResultTemplateApi());
            templateImportWindow.setCallback(() -> {
                resultTemplateContainer.removeAllItems();
                resultTemplateContainer.addAll(getResultTemplateApi().getAllTemplates().values());
                resultTemplateTable.select(resultTemplateTable.firstItemId());
            });
            templateImportWindow.activate();
        });

        //
        // Export result template to file
        //

        exportResultTemplate.addClickListener((Button.ClickListener & Serializable) event -> {

            // Export is refused when the API has no templates at all; otherwise the selected
            // template, if any, is preselected in the export window.
            if (getResultTemplateApi().getAllTemplates().isEmpty()) {
                Notification.show("Нет шаблонов для экспорта.", Notification.Type.TRAY_NOTIFICATION);
                return;
            }

            String templateId = (String)resultTemplateTable.getValue();
            BeanItem<ResultTemplate> beanItem = resultTemplateContainer.getItem(templateId);
            if (beanItem != null) {
                templateExportWindow.setSelected(beanItem.getBean());
            }
            templateExportWindow.setTemplateApi(getResultTemplateApi());
            templateExportWindow.activate();
            // The export type is the section name in lower case.
            templateExportWindow.setType(type.name().toLowerCase());
        });

        //
        // Remove template from database
        //

        removeTemplate.addClickListener((Button.ClickListener & Serializable) event -> {
            // getTemplateForEdit already notifies when nothing is selected, so the click just
            // stops here.
            ResultTemplate template = getTemplateForEdit();
            if (template == null) {
                return;
            }

            // The actual removal runs in RemoveTemplateOk only after the user confirms.
            ConfirmDialog removeForm = new ConfirmDialog(new RemoveTemplateOk(),
                    "Удаление шаблона",
                    "Действительно хотите удалить шаблон?",
                    template.getName());

            removeForm.showWidow();
        });

        //
        // Create new result template
        //

        newResultTemplate.addClickListener((Button.ClickListener & Serializable) event -> {
            ResultTemplate rt = new ResultTemplate();
            // The new id is one above the highest existing result-template id but never below
            // LoyaltyConstants.USER_TEMPLATES_MIN_ID; if the highest id were 41 and the floor
            // 1000, the id is "1000", and if the highest were 1500 it is "1501".
            rt.setId(String.valueOf(Math.max(templateIdToolsApi.getMaxResulteTemplateId() + 1, LoyaltyConstants.USER_TEMPLATES_MIN_ID)));
            rt.setName("новый шаблон " + df.format(new Date()));
            rt.setRateType(DiscountRate.RateType.PERCENT);
            rt.setObjectType(CampaignObjectType.POSITION);
            // The template is not saved here; it reaches storage only when the editor's save
            // callback runs.
            rt.setConditions(new ArrayList<>());
            openTemplateEditor(rt);
        });

        //
        // Copy existing result template
        //

        copyTemplate.addClickListener((Button.ClickListener & Serializable) event -> {
            ResultTemplate template = getTemplateForEdit();
            if (template != null) {
                // A deep clone so that editing the copy cannot change the original bean still
                // shown in the table.
                Cloner cloner = new Cloner();
                ResultTemplate copy = cloner.deepClone(template);
                // Fresh timestamps are set on the copy; the editor's save keeps this creation date
                // because it is non-null.
                copy.setCreation(new Date());
                copy.setModification(new Date());
                copy.setId(String.valueOf(Math.max(
                        templateIdToolsApi.getMaxResulteTemplateId() + 1,
                        LoyaltyConstants.USER_TEMPLATES_MIN_ID)));
                openTemplateEditor(copy);
            }
        });

        //
        // Edit existing result template
        //

        editResultTemplate.addClickListener((Button.ClickListener & Serializable) event -> {
            ResultTemplate template = getTemplateForEdit();
            if (template != null) {
                // Templates that still have a counters value are refused for editing with a
                // warning.
                if (template.getCounters() != null) {
                    Notification.show("Данный шаблон содержит устаревший счетчик. Редактирование такого шаблона невозможно.",
                            Notification.Type.WARNING_MESSAGE);
                    return;
                }

                openTemplateEditor(template);
            }
        });

        //
        // Show campaigns that use the selected template
        //

        templateInfo.addClickListener((Button.ClickListener & Serializable) event -> {
            ResultTemplate template = getTemplateForEdit();
            if (template != null) {
                // Looks up both campaigns and campaign templates that reference the template id;
                // the window opens only when at least one list is non-empty.
                List<Campaign> campaigns = getCampaignApi().getCampaignsByResultTemplateId(template.getId());
                List<Campaign> templates = getCampaignApi().getTemplatesByResultTemplateId(template.getId());
                if (campaigns.isEmpty() && templates.isEmpty()) {
                    Notification.show("Выбранный шаблон не задействован ни в одной акции.", Notification.Type.HUMANIZED_MESSAGE);
                } else {
                    warningCampaignWindow.open(campaigns, templates, false);
                }
            }
        });

        //
        // Refresh result template table
        //

        refreshTemplates.addClickListener((Button.ClickListener & Serializable) event -> {
            // Replaces the container's contents with a fresh read; the current filters stay
            // attached and apply to the reloaded rows.
            resultTemplateContainer.removeAllItems();
            resultTemplateContainer.addAll(getResultTemplateApi().getAllTemplates().values());
        });

        // Extends the button so a click opens the "doctemplates" page in a browser window, with
        // this view's section name and "result" as parameters.
        BrowserWindowOpener popupOpener = new BrowserWindowOpener("doctemplates");
        popupOpener.setParameter("section", type.name());
        popupOpener.setParameter("object", "result");
        popupOpener.extend(showDocTemplates);
    }

    /**
     * Returns the bean of the selected row, or null with a tray notification when the table has no
     * selection or the selected id is no longer in the container.
     */
    private ResultTemplate getTemplateForEdit() {
        String templateId = (String)resultTemplateTable.getValue();
        BeanItem<ResultTemplate> beanItem = resultTemplateContainer.getItem(templateId);
        if (beanItem == null) {
            Notification.show("Не выбран ни один шаблон. Выберите шаблон из списка.", Notification.Type.TRAY_NOTIFICATION);
            return null;
        }

        return resultTemplateContainer.getItem(templateId).getBean();
    }

    /**
     * Runs on confirmation and reads the selection again at that moment; it deletes the template
     * from storage, drops the row via TableItemRemover, clears the selection and then selects the
     * template that call returns, if any.
     */
    private class RemoveTemplateOk implements Button.ClickListener {
        private static final long serialVersionUID = 1L;

        @Override
        public void buttonClick(Button.ClickEvent event) {
            String templateId = (String)resultTemplateTable.getValue();
            ResultTemplate template = resultTemplateContainer.getItem(templateId).getBean();
            getResultTemplateApi().remove(template);
            ResultTemplate select = TableItemRemover.removeItem(resultTemplateContainer, templateId);
            log.debug("new template to select: {}", select);
            resultTemplateTable.select(null);
            if (select != null) {
                resultTemplateTable.select(select.getId());
            }
            log.info("Result template removed: {}", template.getId());
        }
    }

    @Override
    public void activateViewState() {
        log.info("Activate discount result templates view");
        target.setContent(resultTemplateSplit);
        resultTemplateContainer.removeAllItems();
        resultTemplateContainer.addAll(getResultTemplateApi().getAllTemplates().values());
    }

    @Override
    public SingleComponentContainer getTargetComponent() {
        return target;
    }

    @Override
    public void setTargetComponent(SingleComponentContainer component) {
        target = component;
    }

    /**
     * Opens the constructor view in a modal 1200-pixel, 80%-high window; both save and cancel
     * close the window, and the close listener then reloads every template and clears the
     * selection.
     */
    private void openTemplateEditor(ResultTemplate resultTemplate) {
        Window window = new Window("Редактор шаблона результата");
        window.setModal(true);
        window.setWidth(1200, Sizeable.Unit.PIXELS);
        window.setHeight("80%");
        window.center();

        window.addCloseListener((Window.CloseListener & Serializable) event -> {
            resultTemplateContainer.removeAllItems();
            resultTemplateContainer.addAll(getResultTemplateApi().getAllTemplates().values());
            resultTemplateTable.select(null);
        });

        UI.getCurrent().addWindow(window);

        // The template passed in is captured so that save can delete it before storing the edited
        // version.
        final ResultTemplate oldTemplate = resultTemplate;

        getResultTemplateConstructorView().setFormCallback(new ResultTemplateConstructorView.FormCallback() {
            @Override
            public void save(ResultTemplate newTemplate) {
                log.debug("Save result template is pressed: {}", newTemplate);

                // The old template is removed from storage first, and any stored template already
                // carrying the new id is dropped from the container too, so the edited template
                // replaces both.
                getResultTemplateApi().remove(oldTemplate);
                ResultTemplate dbTemplate = (ResultTemplate) getResultTemplateApi().getTemplate(newTemplate.getId());

                resultTemplateContainer.removeItem(oldTemplate.getId());

                if (dbTemplate != null) {
                    resultTemplateContainer.removeItem(dbTemplate.getId());
                }

                // A new template has no creation date and gets the current time; an edited or
                // copied one keeps its recorded date.
                if (oldTemplate.getCreation() == null) {
                    newTemplate.setCreation(new Date());
                } else {
                    newTemplate.setCreation(oldTemplate.getCreation());
                }
                newTemplate.setModification(new Date());

                getResultTemplateApi().save(newTemplate);
                // Closing the window first lets the close listener reload the container, so the
                // new id exists in it when it is selected on the next line.
                window.close();

                resultTemplateTable.select(newTemplate.getId());

                // After saving, anything that references the template id is reported through the
                // warning window with the flag set to true.
                List<Campaign> campaigns = getCampaignApi().getCampaignsByResultTemplateId(newTemplate.getId());
                List<Campaign> templates = getCampaignApi().getTemplatesByResultTemplateId(newTemplate.getId());
                if (!campaigns.isEmpty() || !templates.isEmpty()) {
                    warningCampaignWindow.open(campaigns, templates, true);
                }
            }

            @Override
            public void cancel() {
                log.debug("Cancel result template is pressed");
                window.close();
            }
        });
        // The callback must be registered before activateViewState renders the constructor into
        // the window.
        getResultTemplateConstructorView().setResultTemplate(resultTemplate);
        getResultTemplateConstructorView().setTargetComponent(window);
        getResultTemplateConstructorView().activateViewState();
    }

    public abstract ResultTemplateConstructorView getResultTemplateConstructorView();

    /**
     * Shows the selected template's description, a fixed text when it has none, or an empty string
     * when the selection is cleared.
     */
    private class TemplatesTableValueChangeHandler implements Property.ValueChangeListener {
        private static final long serialVersionUID = 1L;
        private Property<String> description;

        public TemplatesTableValueChangeHandler(Property<String> description) {
            this.description = description;
        }

        @Override
        public void valueChange(Property.ValueChangeEvent event) {
            if (event.getProperty().getValue() != null) {
                String templateId = (String)event.getProperty().getValue();
                ResultTemplate selectedTemplate = resultTemplateContainer.getItem(templateId).getBean();
                if (selectedTemplate.getDescription() != null && !selectedTemplate.getDescription().isEmpty()) {
                    description.setValue(selectedTemplate.getDescription());
                } else {
                    description.setValue("У выбранного шаблона нет описания");
                }
            } else {
                description.setValue("");
            }
        }
    }

    /**
     * Passes templates whose tag set contains this filter's tag; a template with a null tag set
     * passes every tag filter.
     */
    private class TemplateTagFilter implements Container.Filter {
        private ResultTemplate.ResultTemplateTag tag;

        public TemplateTagFilter(ResultTemplate.ResultTemplateTag tag) {
            this.tag = tag;
        }

        @SuppressWarnings("unchecked")
        @Override
        public boolean passesFilter(Object itemId, Item item) throws UnsupportedOperationException {
            Set<ResultTemplate.ResultTemplateTag> tags = (Set<ResultTemplate.ResultTemplateTag>) item.getItemProperty("tags").getValue();
            return tags == null || tags.contains(tag);
        }

        @Override
        public boolean appliesToProperty(Object propertyId) {
            // Reports that every property affects the filter, so removing filters by any property
            // id also removes this one.
            return true;
        }
    }

    /**
     * Passes only templates whose object type is exactly this filter's type; a null object type
     * never passes.
     */
    private class TemplateObjectTypeFilter implements Container.Filter {
        private CampaignObjectType type;

        public TemplateObjectTypeFilter(CampaignObjectType type) {
            this.type = type;
        }

        @Override
        public boolean passesFilter(Object itemId, Item item) throws UnsupportedOperationException {
            CampaignObjectType objectType = (CampaignObjectType) item.getItemProperty("objectType").getValue();
            return objectType == type;
        }

        @Override
        public boolean appliesToProperty(Object propertyId) {
            return true;
        }
    }

    /**
     * Passes only templates whose "active" property is true.
     */
    private class TemplateActiveFilter implements Container.Filter {
        @Override
        public boolean passesFilter(Object itemId, Item item) throws UnsupportedOperationException {
            return (boolean)item.getItemProperty("active").getValue();
        }

        @Override
        public boolean appliesToProperty(Object propertyId) {
            return true;
        }
    }

    /**
     * Exposes the bound filter panels so code outside this class can reach them.
     */
    public VerticalLayout getRateTypeFilterPanel() {
        return rateTypeFilterPanel;
    }

    public VerticalLayout getObjectTypeFilterPanel() {
        return objectTypeFilterPanel;
    }
}
