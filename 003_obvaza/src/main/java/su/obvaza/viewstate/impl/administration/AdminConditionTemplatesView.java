/*
 * Shows the condition templates of one profile in an editable table and lets an administrator
 * filter, import, export, create, copy, edit, remove and inspect them. Templates come from the
 * subclass's template API and go into a bean container keyed by template id; the table, the
 * filters and the button handlers all read and change that one container. claraReadyPhase must run
 * after the UI fields are bound and after the subclass sets type, because it builds the container
 * and reads type.name(). activateViewState puts the root layout into the target container and
 * reloads the data. Editing goes through the constructor view, whose save callback replaces the
 * old template in both the store and the table, then warns if campaigns use it.
 */
package su.obvaza.viewstate.impl.administration;

import com.rits.cloning.Cloner;
import com.vaadin.data.HasValue;
import com.vaadin.server.BrowserWindowOpener;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Notification;
import com.vaadin.ui.SingleComponentContainer;
import com.vaadin.ui.VerticalLayout;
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

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.ICampaignMongoBaseApi;
import su.obvaza.loyalty.api.ITemplateIdToolsApi;
import su.obvaza.loyalty.api.models.Campaign;
import su.obvaza.loyalty.api.models.template.ConditionTemplate;
import su.obvaza.loyalty.api.models.template.ConditionType;
import su.obvaza.loyalty.api.models.template.Template;
import su.obvaza.loyalty.api.models.utils.LoyaltyConstants;
import su.obvaza.loyalty.api.template.IConditionTemplateBaseApi;
import su.obvaza.loyalty.utils.TableItemRemover;
import su.obvaza.viewstate.SingleComponentViewStateBuilder;
import su.obvaza.viewstate.impl.ConfirmDialog;
import su.obvaza.viewstate.impl.TemplateConditionExportWindow;
import su.obvaza.viewstate.impl.TemplateConditionImportWindow;
import su.obvaza.viewstate.impl.campaignuseswindow.TemplateCampaignUsesWindow;
import su.obvaza.viewstate.impl.constructor.condition.FullConditionTemplateConstructorView;

public abstract class AdminConditionTemplatesView implements SingleComponentViewStateBuilder {
    private static final Logger log = LoggerFactory.getLogger(AdminConditionTemplatesView.class);

    private SingleComponentContainer target;
    /**
     * Holds every loaded template, keyed by its "id" bean property. The filter classes below look
     * beans up in it by item id, so it must exist before any filter is attached.
     */
    private BeanContainer<String, ConditionTemplate> conditionTemplateContainer;

    /* Фильтры */
    private DateTimeFormatter df = DateTimeFormatter.ofPattern("dd.MM.yyyy hh.mm");
    /**
     * Current name filter, or null when the search text is empty.
     */
    private SimpleStringFilter conditionNameFilter;
    /**
     * Points to whichever of the three type filters is attached to the container, or null when all
     * types are shown. Only one type filter is ever attached at a time.
     */
    private TemplateConditionTypeFilter conditionTypeFilter;
    private TemplateConditionTypeFilter conditionTypeCommonFilter;
    private TemplateConditionTypeFilter conditionTypeCardFilter;
    private TemplateConditionTypeFilter conditionTypeCouponFilter;
    /**
     * A single instance that is added and removed by the "only active" checkbox; removal works
     * because the same object is passed both times.
     */
    private TemplateActiveFilter activeConditionFilter;

    /* GUI */
    @UiField("DiscountConditionTemplatesRoot")
    private VerticalLayout templatesConfigRoot;
    @UiField("conditionTemplatesTableFilterText")
    private TextField conditionsTableFilterText;
    @UiField("conditionTypeFilterCombo")
    private ComboBox conditionTypeFilterCombo;
    @UiField("onlyActiveConditionCheck")
    private CheckBox onlyActiveConditionCheck;
    @UiField("clearConditionFilterBtn")
    private Button clearConditionFilter;
    @UiField("conditionTemplatesTable")
    private Table conditionsTable;
    @UiField("conditionTemplateDescriptionLbl")
    private RichTextArea conditionDescriptionArea;

    /**
     * Export and import dialogs are shared beans, so each click first sets the API and callback
     * they should use.
     */
    private final TemplateConditionExportWindow conditionExportWindow;
    private final TemplateConditionImportWindow conditionImportWindow;

    @UiField("importConditionTemplate") private Button importConditionTemplate;
    @UiField("exportConditionTemplate") private Button exportConditionTemplate;
    @UiField("removeTemplate") private Button removeTemplate;
    @UiField("newTemplate") private Button addTemplate;
    @UiField("copyTemplate") private Button copyTemplate;
    @UiField("editTemplate") private Button editTemplate;
    @UiField("refreshTemplates") private Button refreshTemplates;
    @UiField
    private Button showDocTemplates;

    @UiField("templateInfo")
    private Button templateInfo;

    /**
     * Supplies the current highest condition template id, from which new and copied templates get
     * their ids.
     */
    private final ITemplateIdToolsApi templateIdToolsApi;
    private final FullConditionTemplateConstructorView fullConditionTemplateConstructorView;

    /* Специфичные для профиля */
    public abstract IConditionTemplateBaseApi getConditionTemplateApi();

    /**
     * Campaign lookup for this profile, used to find campaigns and campaign templates that
     * reference a condition template.
     */
    public abstract ICampaignMongoBaseApi getCampaignApi();

    /**
     * Lists the campaigns that use a template; the boolean passed to open is true after a save and
     * false for the info button.
     */
    private final TemplateCampaignUsesWindow warningCampaignWindow;
    /**
     * Section set by the subclass; its lowercased name goes to the export window and its plain
     * name to the documentation link, so it must be non-null before claraReadyPhase.
     */
    protected TypeSection type;

    /**
     * All collaborators except the usage window are injected lazily, so they are only resolved on
     * first use.
     */
    @Autowired
    public AdminConditionTemplatesView(@Lazy TemplateConditionExportWindow conditionExportWindow,
                                       @Lazy TemplateConditionImportWindow conditionImportWindow,
                                       @Lazy ITemplateIdToolsApi templateIdToolsApi,
                                       @Lazy FullConditionTemplateConstructorView fullConditionTemplateConstructorView,
                                       TemplateCampaignUsesWindow warningCampaignWindow) {
        this.conditionExportWindow = conditionExportWindow;
        this.conditionImportWindow = conditionImportWindow;
        this.templateIdToolsApi = templateIdToolsApi;
        this.fullConditionTemplateConstructorView = fullConditionTemplateConstructorView;
        this.warningCampaignWindow = warningCampaignWindow;
    }

    @Override
    public void claraReadyPhase() {
        // Raw BeanContainer; setting "id" as the bean id property lets later addBean and addAll
        // calls take the key from the bean itself.
        conditionTemplateContainer = new BeanContainer(ConditionTemplate.class);
        conditionTemplateContainer.setBeanIdProperty("id");
        for (ConditionTemplate template : getConditionTemplateApi().getAllTemplates().values()) {
            conditionTemplateContainer.addItem(template.getId(), template);
        }
        conditionTypeCommonFilter = new TemplateConditionTypeFilter(ConditionType.COMMON);
        conditionTypeCardFilter = new TemplateConditionTypeFilter(ConditionType.CARD);
        conditionTypeCouponFilter = new TemplateConditionTypeFilter(ConditionType.COUPON);
        activeConditionFilter = new TemplateActiveFilter();

        // Combo item ids are compile-time constants so the listener can use them as switch case
        // labels; 0 matches no case, so it leaves no type filter attached and shows all types.
        final int conditionTypeAll = 0;
        final int conditionTypeCommon = 1;
        final int conditionTypeCard = 2;
        final int conditionTypeCoupon = 3;

        conditionTypeFilterCombo.setTextInputAllowed(false);
        conditionTypeFilterCombo.addItem(conditionTypeAll);
        conditionTypeFilterCombo.setItemCaption(conditionTypeAll, "Все условия");
        conditionTypeFilterCombo.addItem(conditionTypeCommon);
        conditionTypeFilterCombo.setItemCaption(conditionTypeCommon, "Общее");
        conditionTypeFilterCombo.addItem(conditionTypeCard);
        conditionTypeFilterCombo.setItemCaption(conditionTypeCard, "По карте");
        conditionTypeFilterCombo.addItem(conditionTypeCoupon);
        conditionTypeFilterCombo.setItemCaption(conditionTypeCoupon, "Купон");
        conditionTypeFilterCombo.setNullSelectionAllowed(false);
        conditionTypeFilterCombo.setInputPrompt("Все условия");
        // Null selection is disabled for the user, but the clear button calls select(null), so
        // this listener still handles a null value.
        conditionTypeFilterCombo.addValueChangeListener((Property.ValueChangeListener) event -> {
            // Detaches the previous type filter before choosing a new one, so switching from
            // "Card" to "Coupon" never leaves both filters active.
            if (conditionTypeFilter != null) {
                conditionTemplateContainer.removeContainerFilter(conditionTypeFilter);
                conditionTypeFilter = null;
            }
            if (event.getProperty().getValue() != null) {
                switch ((Integer) event.getProperty().getValue()) {
                    case conditionTypeCommon:
                        conditionTypeFilter = conditionTypeCommonFilter;
                        break;
                    case conditionTypeCard:
                        conditionTypeFilter = conditionTypeCardFilter;
                        break;
                    case conditionTypeCoupon:
                        conditionTypeFilter = conditionTypeCouponFilter;
                        break;
                }
                if (conditionTypeFilter != null) {
                    conditionTemplateContainer.addContainerFilter(conditionTypeFilter);
                }
            }
        });
        // Adds or removes the shared active filter to match the checkbox value.
        onlyActiveConditionCheck.addValueChangeListener((HasValue.ValueChangeListener) event -> {
            if ((Boolean) event.getValue()) {
                conditionTemplateContainer.addContainerFilter(activeConditionFilter);
            } else {
                conditionTemplateContainer.removeContainerFilter(activeConditionFilter);
            }
        });
        // Removes every filter at once, then resets the controls; their own listeners then run and
        // set the type filter field back to null.
        clearConditionFilter.addClickListener((Button.ClickListener) event -> {
            conditionTemplateContainer.removeAllContainerFilters();
            conditionTypeFilterCombo.select(null);
            onlyActiveConditionCheck.setValue(false);
        });
        // Rebuilds the name filter on every text change. SimpleStringFilter with ignoreCase true
        // and onlyMatchPrefix false matches anywhere in the name, so "bonus" matches "Card Bonus
        // 5%".
        conditionsTableFilterText.addValueChangeListener((Property.ValueChangeListener) event -> {
            // Снимаем предыдущий фильтр по названию
            conditionTemplateContainer.removeContainerFilter(conditionNameFilter);

            conditionNameFilter = null;

            String filterText = (String) event.getProperty().getValue();
            if (filterText != null && !filterText.isEmpty()) {
                conditionNameFilter = new SimpleStringFilter("name", filterText, true, false);

                conditionTemplateContainer.addContainerFilter(conditionNameFilter);
            }
        });
        // Binding the table to the filtered container means every filter change is shown in the
        // table straight away.
        conditionsTable.setContainerDataSource(conditionTemplateContainer);
        conditionsTable.setColumnCollapsingAllowed(true);
        // Builds a checkbox for each row from the container bean. Toggling it changes that bean
        // and saves it through the API right away, with no confirmation.
        conditionsTable.addGeneratedColumn("active", (Table.ColumnGenerator) (source, itemId, columnId) -> {
            CheckBox checkBox = new CheckBox();
            String templateId = (String) itemId;

            ConditionTemplate template = conditionTemplateContainer.getItem(templateId).getBean();
            checkBox.setValue(template.isActive());
            checkBox.addValueChangeListener((HasValue.ValueChangeListener) event -> {
                template.setActive((Boolean) event.getValue());

                getConditionTemplateApi().save(template);

                log.info("Condition template activated: {}", template.getId());
            });
            return checkBox;
        });
        // The id, creation and modification columns are collapsed but can be shown again, because
        // column collapsing is allowed.
        conditionsTable.setVisibleColumns(new Object[] {
                "active", "id", "name", "creation", "modification"
        });
        conditionsTable.setColumnHeader("id", "#");
        conditionsTable.setColumnCollapsed("id", true);

        conditionsTable.setColumnHeader("name", "Название шаблона");
        // A width of -1 leaves the name column's width undefined, so it sizes to its content.
        conditionsTable.setColumnWidth("name", -1);
        conditionsTable.setColumnHeader("active", "Активен");
        conditionsTable.setColumnWidth("active", 100);
        conditionsTable.setColumnHeader("creation", "Дата создания");
        conditionsTable.setColumnHeader("modification", "Дата изменения");
        conditionsTable.setColumnCollapsed("creation", true);
        conditionsTable.setColumnCollapsed("modification", true);

        // One shared property feeds the description area; the selection handler writes the
        // selected template's text into it.
        ObjectProperty<String> conditionDescription = new ObjectProperty<>("");
        conditionDescriptionArea.setPropertyDataSource(conditionDescription);
        conditionsTable.addValueChangeListener(new TemplatesTableValueChangeHandler(conditionDescription));

        // After an import the callback reloads the whole container from the API and selects the
        // first row, so imported templates appear without a manual refresh.
        importConditionTemplate.addClickListener((Button.ClickListener) event -> {
            conditionImportWindow.setTemplateApi(getConditionTemplateApi());
            conditionImportWindow.setCallback(() -> {
                conditionTemplateContainer.removeAllItems();
                conditionTemplateContainer.addAll(getConditionTemplateApi().getAllTemplates().values());
                conditionsTable.setValue(conditionsTable.firstItemId());
            });
            conditionImportWindow.activate();
        });
        // Export is refused only when the API has no templates at all. A selected row is
        // preselected in the export window, and with no selection the window opens without a
        // preselection.
        exportConditionTemplate.addClickListener((Button.ClickListener) event -> {
            if (getConditionTemplateApi().getAllTemplates().isEmpty()) {
                Notification.show("Нет шаблонов для экспорта.", Notification.Type.TRAY_NOTIFICATION);
            } else {
                String templateId = (String) conditionsTable.getValue();
                BeanItem<ConditionTemplate> beanItem = conditionTemplateContainer.getItem(templateId);
                if (beanItem != null) {
                    conditionExportWindow.setSelected(beanItem.getBean());
                }

                conditionExportWindow.setTemplateService(getConditionTemplateApi());
                conditionExportWindow.setType(type.name().toLowerCase());
                conditionExportWindow.activate();
            }
        });
        // Removal asks for confirmation; the actual delete happens in RemoveTemplateOk, which
        // reads the selection again when the user confirms.
        removeTemplate.addClickListener((Button.ClickListener) event -> {
            ConditionTemplate template = getTemplateForEdit();
            if (template != null) {
                new ConfirmDialog(
                        new RemoveTemplateOk(),
                        "Удаление шаблона",
                        "Действительно хотите удалить шаблон?",
                        template.getName()).showWidow();
            }
        });
        // The new id is the larger of max id + 1 and the user minimum. For example, if the minimum
        // were 1000 and the highest id 12, the id would be "1000"; if the highest were 1500, it
        // would be "1501". Nothing is stored until the editor saves.
        addTemplate.addClickListener((Button.ClickListener) event -> {
            ConditionTemplate ct = new ConditionTemplate();
            ct.setId(String.valueOf(Math.max(templateIdToolsApi.getMaxConditionTemplateId() + 1, LoyaltyConstants.USER_TEMPLATES_MIN_ID)));
            ct.setType(ConditionType.COMMON);
            ct.setName("новый шаблон " + LocalDateTime.now().format(df));
            ct.setExpression("");
            openTemplateEditor(ct);
        });
        // Deep cloning keeps the editor from changing the original bean held in the container. The
        // copy keeps its name and expression but gets fresh dates and a new id.
        copyTemplate.addClickListener((Button.ClickListener) event -> {
            ConditionTemplate template = getTemplateForEdit();
            if (template != null) {
                Cloner cloner = new Cloner();
                ConditionTemplate copy = cloner.deepClone(template);
                copy.setCreation(new Date());
                copy.setModification(new Date());
                copy.setId(String.valueOf(Math.max(templateIdToolsApi.getMaxConditionTemplateId() + 1, LoyaltyConstants.USER_TEMPLATES_MIN_ID)));
                openTemplateEditor(copy);
            }
        });
        // Passes the container's own bean to the editor, so saveConditionTemplate receives it as
        // the old template.
        editTemplate.addClickListener((Button.ClickListener) event -> {
            ConditionTemplate conditionTemplate = getTemplateForEdit();
            if (conditionTemplate != null) {
                openTemplateEditor(conditionTemplate);
            }
        });
        // Shows the campaigns and campaign templates that reference the selected template, or a
        // notice when there are none.
        templateInfo.addClickListener((Button.ClickListener) event -> {
            ConditionTemplate template = getTemplateForEdit();
            if (template != null) {
                List<Campaign> campaigns = getCampaignApi().getCampaignsByConditionTemplateId(template.getId());
                List<Campaign> templates = getCampaignApi().getTemplatesByConditionTemplateId(template.getId());
                if (campaigns.isEmpty() && templates.isEmpty()) {
                    Notification.show("Выбранный шаблон не использован в акциях.", Notification.Type.HUMANIZED_MESSAGE);
                } else {
                    warningCampaignWindow.open(campaigns, templates, false);
                }
            }
        });
        // Reloads all templates; attached filters stay on the container and are applied to the
        // reloaded items.
        refreshTemplates.addClickListener((Button.ClickListener) event -> {
            conditionTemplateContainer.removeAllItems();
            conditionTemplateContainer.addAll(getConditionTemplateApi().getAllTemplates().values());
        });
        // Extends the button so a click opens the "doctemplates" page in a new browser window,
        // with this section and the condition object as parameters.
        BrowserWindowOpener popupOpener = new BrowserWindowOpener("doctemplates");
        popupOpener.setParameter("section", type.name());
        popupOpener.setParameter("object", "condition");
        popupOpener.extend(showDocTemplates);
    }

    /**
     * Returns the selected template's bean, or null after showing a notification when nothing is
     * selected; every caller ignores the click on null.
     */
    private ConditionTemplate getTemplateForEdit() {
        String templateId = (String) conditionsTable.getValue();
        BeanItem<ConditionTemplate> beanItem = conditionTemplateContainer.getItem(templateId);
        if (beanItem == null) {
            Notification.show("Не выбран ни один шаблон. Выберите шаблон из списка.", Notification.Type.TRAY_NOTIFICATION);
            return null;
        }
        return beanItem.getBean();
    }

    /**
     * Confirm action for removal: deletes the selected template from the API, then from the
     * container, and selects the row TableItemRemover returns, if any.
     */
    private class RemoveTemplateOk implements Button.ClickListener {
        private static final long serialVersionUID = 1L;

        @Override
        public void buttonClick(Button.ClickEvent event) {
            String templateId = (String) conditionsTable.getValue();
            ConditionTemplate template = conditionTemplateContainer.getItem(templateId).getBean();
            getConditionTemplateApi().remove(template);
            ConditionTemplate select = TableItemRemover.removeItem(conditionTemplateContainer, templateId);
            if (select != null) {
                conditionsTable.select(select.getId());
            }

            log.info("Condition template removed: {}", template.getId());
        }
    }

    /**
     * Callback for the editor's save. It removes the old template from the store and the
     * container, and also drops any container row for a stored template that already has the new
     * id. It keeps the old creation date, or uses now when there is none, stamps the modification
     * date, then saves and re-adds the template.
     */
    private void saveConditionTemplate(ConditionTemplate newTemplate, ConditionTemplate oldCondition) {
        log.debug("Save condition template is pressed: {}", newTemplate);
        /*Удаляем существующий, если есть (равный id),
         * и добавляем новый (обновляем).*/
        getConditionTemplateApi().remove(oldCondition);
        // Looked up after the old one is removed, so it finds a different stored template whose id
        // equals the new id, for example when a copy received an id that was taken in the
        // meantime.
        ConditionTemplate dbTemplate = getConditionTemplateApi().getTemplate(newTemplate.getId());
        conditionTemplateContainer.removeItem(oldCondition.getId());
        if (dbTemplate != null) {
            conditionTemplateContainer.removeItem(dbTemplate.getId());
        }
        if (oldCondition.getCreation() == null) {
            newTemplate.setCreation(new Date());
        } else {
            newTemplate.setCreation(oldCondition.getCreation());
        }
        newTemplate.setModification(new Date());
        getConditionTemplateApi().save(newTemplate);
        conditionTemplateContainer.addBean(newTemplate);
        // Selecting the saved row also updates the description area through the table's selection
        // handler.
        conditionsTable.select(newTemplate.getId());

        // After saving, usage is checked by the new id; if any campaign or campaign template uses
        // it, the warning window opens in its after-save mode.
        List<Campaign> campaigns = getCampaignApi().getCampaignsByConditionTemplateId(newTemplate.getId());
        List<Campaign> templates = getCampaignApi().getTemplatesByConditionTemplateId(newTemplate.getId());
        if (!campaigns.isEmpty() || !templates.isEmpty()) {
            warningCampaignWindow.open(campaigns, templates, true);
        }
    }

    /**
     * Runs the subclass hook first so the view is configured before activation. The save lambda
     * closes over the template passed in, which is how saveConditionTemplate knows which old entry
     * to replace. Cancel only logs.
     */
    private void openTemplateEditor(ConditionTemplate conditionTemplate) {
        beforeConstructorOpen(fullConditionTemplateConstructorView);
        fullConditionTemplateConstructorView.activate(conditionTemplate,
                template -> saveConditionTemplate(template, conditionTemplate),
                cancelled -> log.debug("Cancel condition template is pressed"));
    }

    /**
     * Subclass hook for preparing the shared constructor view for this profile before each
     * opening.
     */
    protected abstract void beforeConstructorOpen(FullConditionTemplateConstructorView view);

    /**
     * Uses addBean, which relies on the id property set in claraReadyPhase, so claraReadyPhase
     * must have run first or the container is still null.
     */
    @Override
    public void activateViewState() {
        log.info("Activate discount condition templates view");

        target.setContent(templatesConfigRoot);

        conditionTemplateContainer.removeAllItems();
        for (ConditionTemplate template : getConditionTemplateApi().getAllTemplates().values()) {
            conditionTemplateContainer.addBean(template);
        }
    }

    /**
     * Returns the container set by setTargetComponent, or null before it is called.
     */
    @Override
    public SingleComponentContainer getTargetComponent() {
        return target;
    }

    @Override
    public void setTargetComponent(SingleComponentContainer component) {
        this.target = component;
    }

    /* Обработчик выбора шаблона в таблице */
    private class TemplatesTableValueChangeHandler implements Property.ValueChangeListener {
        /**
         * Copies the selected template's description into the shared property, with a placeholder
         * text when the description is null or empty.
         */
        private static final long serialVersionUID = 1L;

        private Property<String> description;

        public TemplatesTableValueChangeHandler(Property<String> description) {
            this.description = description;
        }

        @Override
        public void valueChange(Property.ValueChangeEvent event) {
            // A null value means the selection was cleared; the area then keeps the last
            // description shown.
            if (event.getProperty().getValue() != null) {
                String templateId = (String) event.getProperty().getValue();
                Template selectedTemplate = conditionTemplateContainer.getItem(templateId).getBean();

                if (selectedTemplate.getDescription() != null && !selectedTemplate.getDescription().isEmpty()) {
                    description.setValue(selectedTemplate.getDescription());
                } else {
                    description.setValue("У выбранного шаблона нет описания");
                }
            }
        }
    }

    /* Фильтры по типу условия и по активности шаблонов */

    private class TemplateActiveFilter implements Container.Filter {

        /**
         * Keeps only active templates; it reads the bean through the container by item id instead
         * of using the item argument.
         */
        public TemplateActiveFilter() {
        }

        @Override
        public boolean passesFilter(Object itemId, Item item) throws UnsupportedOperationException {
            return conditionTemplateContainer.getItem(itemId).getBean().isActive();
        }

        @Override
        public boolean appliesToProperty(Object propertyId) {
            return true;
        }

    }

    /**
     * Keeps templates whose type is the given ConditionType; three instances, one per type, are
     * created once and reused.
     */
    private class TemplateConditionTypeFilter implements Container.Filter {
        private ConditionType type;

        public TemplateConditionTypeFilter(ConditionType type) {
            this.type = type;
        }

        @Override
        public boolean passesFilter(Object itemId, Item item) throws UnsupportedOperationException {
            ConditionTemplate template = conditionTemplateContainer.getItem(itemId).getBean();
            // Enum constants are singletons, so == compares the types exactly.
            return template.getType() == type;
        }

        @Override
        public boolean appliesToProperty(Object propertyId) {
            return true;
        }
    }

    /**
     * Gives outside code access to the type combo, for example to preselect or read the type
     * filter.
     */
    public ComboBox getConditionTypeFilterCombo() {
        return conditionTypeFilterCombo;
    }
}
