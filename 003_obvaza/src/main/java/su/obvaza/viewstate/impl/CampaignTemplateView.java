/*
 * Runs a slide-out panel that lists campaign templates, shows the details of the one picked, and
 * either creates a new campaign from it or deletes it. activateViewState looks up and expands the
 * panel, reloads the templates into a HierarchicalContainer keyed by Campaign objects, and shows
 * either the table (with the first item selected) or the empty-state layout. Changes to the table
 * selection go through TableValueChangeListener, which loads the full template again and rebuilds
 * the detail areas in setInfo. The listeners are attached only in claraReadyPhase, and all of them
 * read and reset the shared selectedTemplate field. Methods such as getCampaignApi,
 * getViewLocation and getCampaignView decide which API, panel and follow-up views are used.
 */
package su.obvaza.viewstate.impl;

import com.vaadin.server.Page;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.Button;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.HorizontalSplitPanel;
import com.vaadin.ui.Notification;
import com.vaadin.ui.SingleComponentContainer;
import com.vaadin.ui.UI;
import com.vaadin.v7.data.Container;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.util.HierarchicalContainer;
import com.vaadin.v7.data.util.filter.Or;
import com.vaadin.v7.data.util.filter.SimpleStringFilter;
import com.vaadin.v7.event.FieldEvents;
import com.vaadin.v7.shared.ui.label.ContentMode;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.dialogs.ColumnCollapsedObservableTable;
import su.obvaza.loyalty.api.ICampaignChangeOperationsApi;
import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.models.Campaign;
import su.obvaza.loyalty.api.models.ShopGroupLabel;
import su.obvaza.loyalty.api.models.ShopLabel;
import su.obvaza.viewstate.ICampaignTemplateView;
import su.obvaza.viewstate.impl.campaigninfo.cache.TagsCacheService;
import su.obvaza.viewstate.impl.longresuest.LongRequestService;

public abstract class CampaignTemplateView implements ICampaignTemplateView {
    private static final Logger log = LoggerFactory.getLogger(CampaignTemplateView.class);

    /**
     * Container that the root panel is placed into. activateViewState overwrites it from
     * slidePanelService, so a value given through setTargetComponent lasts only until the next
     * activation.
     */
    private SingleComponentContainer target;
    /**
     * Full template loaded for the current table selection, or null when nothing is selected.
     * Activation, filter typing and exit all reset it to null.
     */
    private Campaign selectedTemplate;
    /**
     * Created once on first activation and reused afterwards. Its item ids are the Campaign
     * objects themselves, and each item has a single String "name" property.
     */
    private HierarchicalContainer templateContainer;
    private Map<String, Boolean> tableHeadersColapsed;

    /**
     * Optional; only cancel() is called on it, after the cancel button, and a null value is
     * skipped.
     */
    private CampaignTemplateViewCallback callback;

    @UiField("CampaignTemplateForm")
    private VerticalLayout rootPanel;
    @UiField("cancelCampaigntemplateBtn")
    private Button cancelCampaigntemplateBtn;
    @UiField("saveCampaignBtn")
    private Button saveCampaignBtn;

    @UiField("templatesTable")
    private ColumnCollapsedObservableTable templatesTable;
    @UiField("noTemplatesCampaign")
    private HorizontalLayout noTemplatesCampaign;

    @UiField("templatesCampaignFilterText")
    private TextField templatesCampaignFilterText;

    @UiField("TimeLimitArea")
    private CssLayout timeLimitArea;

    @UiField("CampaignsTagsDynamicArea")
    private CssLayout campaignsTagsDynamicArea;
    @UiField("ConditionArea")
    private CssLayout conditionArea;
    @UiField("ResultArea")
    private CssLayout resultArea;
    @UiField("actualWithAll")
    private CssLayout actualWithAll;

    @UiField("CampaignLayout")
    private VerticalLayout campaignLayout;
    @UiField("hideLayout")
    private VerticalLayout hideLayout;
    @UiField("campaignNameLbl")
    private Label campaignNameLbl;
    @UiField("campaignStatusLbl")
    private Label campaignStatusLbl;
    @UiField("actualWithAllLbl")
    private Label actualWithAllLbl;

    @UiField("templatesCampaignMain")
    private HorizontalSplitPanel templatesCampaignMain;
    @UiField("CampaignTemplateFooter")
    private HorizontalLayout campaignTemplateFooter;

    @UiField("CampaignsFilterToolbar")
    private HorizontalLayout campaignsFilterToolbar;
    @UiField("removeTemplateCampaignBtn")
    private Button removeTemplateCampaignBtn;
    @UiField("buttonsBlock")
    private HorizontalLayout buttonsBlock;
    @UiField("templateCampaignTitleLbl")
    private Label templateCampaignTitleLbl;

    @UiField
    private CssLayout minPriceIgnored;

    @Autowired
    private ICampaignDataApi restCampaignDataApi;
    @Autowired
    @Lazy
    private SlidePanelService slidePanelService;
    @Autowired
    private ICampaignChangeOperationsApi changeIdApi;
    @Autowired
    private SessionService sessionService;

    @Autowired
    private LoyaltyTableService loyaltyTableService;
    @Autowired
    private LongRequestService longRequestService;
    @Autowired
    private TagsCacheService tagsCacheService;

    @Override
    public void setTargetComponent(SingleComponentContainer component) {
        target = component;
    }

    @Override
    public SingleComponentContainer getTargetComponent() {
        return target;
    }

    @Override
    public void activateViewState() {
        // The panel for this view's location is looked up and expanded; with no target the method
        // logs and stops before touching any component.
        target = slidePanelService.getTargetPanel(getViewLocation());
        slidePanelService.setExpanded(getViewLocation(), true);
        if (target == null) {
            log.error("target can`t be null. check campaign templates form invocation");
            return;
        }
        target.setContent(rootPanel);
        log.info("{}: Template form activated.", slidePanelService.getCurrentExpanded());
        // Clearing the selection before the reload makes initTable pick the first template of the
        // fresh list instead of an object from the previous load.
        selectedTemplate = null;
        initTemplateContainer();
        // With no templates the table, buttons and save button are hidden and the empty-state
        // layout is shown, and the table is not rebound.
        if (templateContainer.size() == 0) {
            setVisibleElements(false);
        } else {
            setVisibleElements(true);
            initTable();
        }
        templatesCampaignFilterText.setValue("");
        // The section title comes from getNameSection.
        templateCampaignTitleLbl.setValue(getNameSection());
    }

    /**
     * Toggles two groups against each other: true shows the split panel, the button block and the
     * save button and hides the empty message, while false does the reverse.
     */
    private void setVisibleElements(Boolean visible) {
        buttonsBlock.setVisible(visible);
        saveCampaignBtn.setVisible(visible);
        noTemplatesCampaign.setVisible(!visible);
        templatesCampaignMain.setVisible(visible);
    }

    /**
     * On the first call this builds the container with one "name" property that defaults to "";
     * later calls empty both items and filters. Either way the list is then refilled from
     * getTemplateCampaigns.
     */
    private void initTemplateContainer() {
        if (templateContainer == null) {
            templateContainer = new HierarchicalContainer();
            templateContainer.addContainerProperty("name", String.class, "");
        } else {
            templateContainer.removeAllItems();
            templateContainer.removeAllContainerFilters();
        }
        addAllTemplateContainer(getCampaignApi().getTemplateCampaigns());
    }

    /**
     * Lookups and selection rely on Campaign equality. If a list holds two equal campaigns, the
     * second addItem adds nothing and only the name of the existing item is rewritten.
     */
    private void addAllTemplateContainer(List<Campaign> templates) {
        for (Campaign campaign : templates) {
            templateContainer.addItem(campaign);
            templateContainer.getItem(campaign).getItemProperty("name").setValue(campaign.getName());
            // Marking each item as a leaf keeps the hierarchy flat, so the table shows a plain
            // list.
            templateContainer.setChildrenAllowed(campaign, false);
        }
    }

    private void initTable() {
        templatesTable.setContainerDataSource(templateContainer);
        Object[] properties = {"type"};
        boolean[] ordering = {true};
        templatesTable.sort(properties, ordering);

        templatesTable.setColumnHeader("name", "Название");
        templatesTable.setVisibleColumns(new Object[]{"name"});
        // Clearing the selection first means the later select always fires a value change, even
        // when the same template is picked again, so the detail pane is rebuilt.
        templatesTable.select(null);
        // firstItemId follows the active filters. When nothing matches it is null, the table ends
        // with no selection and setInfo shows the hide layout.
        if (selectedTemplate == null) {
            selectedTemplate = (Campaign) templateContainer.firstItemId();
        }
        templatesTable.select(selectedTemplate);
    }

    /**
     * The table value is the selected item id, a Campaign or null.
     */
    private class TableValueChangeListener implements Property.ValueChangeListener {
        private static final long serialVersionUID = -7528293242130132382L;

        @Override
        public void valueChange(Property.ValueChangeEvent event) {
            Campaign changeTemplate = (Campaign) event.getProperty().getValue();
            if (changeTemplate == null) {
                selectedTemplate = null;
            } else {
                // The template is fetched again by id, so the detail pane shows the API's current
                // copy rather than the list entry.
                selectedTemplate = getCampaignApi().getTemplateCampaign(changeTemplate.getId());
            }
            log.debug("Table click selected template: {}", selectedTemplate);
            setInfo(selectedTemplate);
        }
    }

    /**
     * All four dynamic areas are emptied on every call, including the null case. campaignLayout
     * and hideLayout are toggled so that exactly one of them is visible.
     */
    private void setInfo(Campaign selectedTemplate) {
        timeLimitArea.removeAllComponents();
        campaignsTagsDynamicArea.removeAllComponents();
        conditionArea.removeAllComponents();
        resultArea.removeAllComponents();
        campaignLayout.setVisible(selectedTemplate != null);
        hideLayout.setVisible(selectedTemplate == null);

        if (selectedTemplate != null) {
            StringBuilder name = new StringBuilder();
            // The name is escaped because the label renders it as HTML.
            name.append("<b>").append(escapeHtml(selectedTemplate.getName())).append("</b>");
            campaignNameLbl.setContentMode(ContentMode.HTML);
            campaignNameLbl.setValue(name.toString());
            StringBuilder statusStr = new StringBuilder();
            statusStr.append("Статус: ").append("<b>").append(selectedTemplate.getState().getValue()).append("</b>");
            campaignStatusLbl.setContentMode(ContentMode.HTML);
            campaignStatusLbl.setValue(statusStr.toString());

            loyaltyTableService.showTimeLimit(timeLimitArea, selectedTemplate);
            // The global tag groups from the cache are merged with the template's own groups, and
            // the tag names are filled in from the cached tags before the groups are drawn.
            List<ShopGroupLabel> shopGroupLabels = tagsCacheService.getTagGroups();
            List<ShopLabel> shopLabels = tagsCacheService.getTags();
            List<ShopGroupLabel> tags = loyaltyTableService.mergeShopGroupLabel(shopGroupLabels, selectedTemplate.getShopGroupLabels());
            loyaltyTableService.updateNameShopLabel(tags, shopLabels);
            loyaltyTableService.showTagsGroup(campaignsTagsDynamicArea, tags);
            loyaltyTableService.showCondition(conditionArea, selectedTemplate);
            loyaltyTableService.showResults(resultArea, selectedTemplate);
            actualWithAll.setVisible(selectedTemplate.getActualWithAll());
            minPriceIgnored.setVisible(selectedTemplate.getMinPriceIgnored());
        }
    }

    /**
     * String.valueOf turns null into "null". & is replaced first so the entities added later are
     * not escaped twice; for example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
     */
    private static String escapeHtml(String text) {
        return String.valueOf(text)
                .replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&#39;");
    }

    /**
     * Wires all listeners and the split-panel bounds: the split starts at 35% and can be dragged
     * between 20% and 80%.
     */
    @Override
    public void claraReadyPhase() {
        // exit runs before the callback, so the panel is already collapsed and the campaign table
        // reloaded when cancel() is called.
        cancelCampaigntemplateBtn.addClickListener((Button.ClickListener & Serializable) event -> {
            exit();
            if (callback != null) callback.cancel();
        });
        // The cast to an intersection type with Serializable makes the lambda serializable along
        // with the session.
        saveCampaignBtn.addClickListener((Button.ClickListener & Serializable) event -> addCampaignOfTemplate());

        templatesTable.addValueChangeListener(new TableValueChangeListener());
        templatesTable.setColumnCollapsingAllowed(false);
        templatesCampaignMain.setSplitPosition(35, Sizeable.Unit.PERCENTAGE);
        templatesCampaignMain.setMinSplitPosition(20, Sizeable.Unit.PERCENTAGE);
        templatesCampaignMain.setMaxSplitPosition(80, Sizeable.Unit.PERCENTAGE);

        templatesCampaignFilterText.addTextChangeListener(new FilterCampaigntextChangeListener());

        removeTemplateCampaignBtn.addClickListener(new RemoveCampaignButtonClickListener());

        actualWithAllLbl.setContentMode(ContentMode.HTML);
    }

    /**
     * Without a selection only a warning is shown. Otherwise the work runs through
     * longRequestService, and inside currentUI.access so that UI components are changed under the
     * session lock.
     */
    private void addCampaignOfTemplate() {
        if (selectedTemplate == null) {
            new Notification("", "Не выбран шаблон акции!", Notification.Type.WARNING_MESSAGE, true).show(Page.getCurrent());
            return;
        }
        longRequestService.run(UI.getCurrent(), "Добавление акции из шаблона", (currentUI, longOperation) -> {
            currentUI.access(() -> {
                // The template id must be read here, before exit sets selectedTemplate to null.
                Campaign campaign = getCampaignApi().createCampaignOfCampaignTemplate(selectedTemplate.getId());
                campaign.setCreate(new Date());

                log.info("{}: Campaign template is selected: {}. Transition to the campaign edit form.", slidePanelService.getCurrentExpanded(), campaign);

                // exit collapses this panel before the campaign edit form is opened in COPY mode
                // with the new campaign.
                exit();

                // Переход на форму редактирования компании
                getCampaignView().setResult(campaign);
                getCampaignView().setMode(ModeForm.Mode.COPY);
                getCampaignView().setCompositeCampaign(isComposite());
                getCampaignView().activateViewState();
            });
        });
    }

    /**
     * Opens a confirmation dialog naming the selected template; the deletion itself happens in
     * RemoveCampaignOk.
     */
    private class RemoveCampaignButtonClickListener implements Button.ClickListener {
        private static final long serialVersionUID = 1L;
        private Campaign syncedCampaign;

        @Override
        public void buttonClick(Button.ClickEvent event) {
            syncedCampaign = selectedTemplate;
            if (syncedCampaign == null) {
                new Notification("", "Не выбран шаблон акции!", Notification.Type.WARNING_MESSAGE, true).show(Page.getCurrent());
                return;
            }
            ConfirmDialog removeForm = new ConfirmDialog(new RemoveCampaignOk(),
                    "Удаление шаблона акции", "Действительно хотите удалить шаблон?",
                    syncedCampaign.getName());

            removeForm.showWidow();
        }
    }

    /**
     * Reads selectedTemplate again when the user confirms. The neighbour to select next is worked
     * out before the item leaves the container, since it must still be present to be found.
     */
    private class RemoveCampaignOk implements Button.ClickListener {
        private static final long serialVersionUID = 1L;
        private Campaign syncedCampaign;

        @Override
        public void buttonClick(Button.ClickEvent event) {
            syncedCampaign = selectedTemplate;
            Campaign removeCampaign = syncedCampaign;
            Campaign usedCampaign = loyaltyTableService.getNewSelectObject(syncedCampaign, templateContainer);
            // If the API call throws, the container and selection stay unchanged and only a log
            // line is written.
            try {
                getCampaignApi().removeCampaignTemplate(removeCampaign);
                templateContainer.removeItem(removeCampaign);
                // Selecting the neighbour fires TableValueChangeListener, which refreshes the
                // detail pane.
                templatesTable.select(usedCampaign);
                log.info("{}: Remove campaign template {}.", slidePanelService.getCurrentExpanded(), removeCampaign);
            } catch (Exception ex) {
                log.error("Не удалось удалить шаблон акции ");
            }
        }
    }

    /**
     * Collapses the panel, reloads the campaign table for its current campaign and clears the
     * selection.
     */
    private void exit() {
        log.info("{}: Exit from form", getViewLocation());
        slidePanelService.setExpanded(getViewLocation(), false);
        getCampaignTableView().reloadTable(getCampaignTableView().getCampaign());
        selectedTemplate = null;
    }

    /**
     * Keeps the last filter it added so that it can be swapped for the next one.
     */
    private class FilterCampaigntextChangeListener implements FieldEvents.TextChangeListener {
        private static final long serialVersionUID = 1L;
        private Or filter;

        @Override
        public void textChange(FieldEvents.TextChangeEvent event) {
            // Clearing the selection makes initTable select the first match of the new filter.
            selectedTemplate = null;
            if (event.getText().equals("")) {
                templateContainer.removeAllContainerFilters();
            } else {
                if (filter != null)
                    templateContainer.removeContainerFilter(filter);
                // Matches anywhere in the name and ignores case: typing "sale" keeps "Summer Sale"
                // and hides "Winter Bonus".
                filter = new Or(new Container.Filter[]{new SimpleStringFilter("name", event.getText(), true, false)});
                templateContainer.addContainerFilter(filter);
            }
            initTable();
        }
    }

    @Override
    public ColumnCollapsedObservableTable getTemplatesTable() {
        return templatesTable;
    }

    @Override
    public Button getSaveCampaignBtn() {
        return saveCampaignBtn;
    }

    /**
     * Replaces any earlier callback; null is allowed, since the cancel handler checks for it.
     */
    @Override
    public void setCallback(CampaignTemplateViewCallback callback) {
        this.callback = callback;
    }

}
