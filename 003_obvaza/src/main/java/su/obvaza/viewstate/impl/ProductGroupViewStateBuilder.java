/*
 * Lets the user pick product groups of one shop from a tree grid and shows the picks as removable
 * pills, then hands them to a callback on save. claraReadyPhase wires the buttons, grid columns,
 * filter and shop selector once; defineFilterByShopLabels fills the shop selector,
 * setProductGroups seeds the selection, and activateViewState loads the tree and opens the slide
 * panel. The map of selected groups keyed by code is the shared state: select buttons add to it,
 * pill close buttons remove from it, and choosing a parent drops any of its descendants already
 * chosen. A cache of one select button per code lets enabled states survive grid re-rendering.
 */
package su.obvaza.viewstate.impl;

import com.vaadin.data.HasValue;
import com.vaadin.data.TreeData;
import com.vaadin.data.provider.TreeDataProvider;
import com.vaadin.event.selection.SingleSelectionListener;
import com.vaadin.icons.VaadinIcons;
import com.vaadin.server.FontAwesome;
import com.vaadin.shared.ui.ContentMode;
import com.vaadin.ui.AbsoluteLayout;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.Grid;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.ItemCaptionGenerator;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.SingleComponentContainer;
import com.vaadin.ui.TextField;
import com.vaadin.ui.TreeGrid;
import com.vaadin.ui.VerticalSplitPanel;
import com.vaadin.ui.components.grid.SingleSelectionModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.IShopsControllerApi;
import su.obvaza.loyalty.api.exceptions.ClientException;
import su.obvaza.loyalty.api.models.CampaignProductGroup;
import su.obvaza.loyalty.api.models.ShopGroupLabel;
import su.obvaza.loyalty.api.models.ShopInfo;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.viewstate.IProductGroupViewStateBuilder;

/**
 * Селектор для выбора товарных групп
 */
@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
@ClaraWired(templates = "product-group-form.xml")
public class ProductGroupViewStateBuilder implements IProductGroupViewStateBuilder {

    private static final Logger log = LoggerFactory.getLogger(ProductGroupViewStateBuilder.class);

    /**
     * Only stored and returned through the target component accessors; nothing in this class
     * renders into it.
     */
    private SingleComponentContainer targetContainer;
    /**
     * Holds the pills, one HorizontalLayout per selected group; created in claraReadyPhase, so
     * that must run before any data load.
     */
    private CssLayout cssLayout;
    /**
     * Selected groups keyed by code; null until setProductGroups or the first select click, and
     * set back to null by close.
     */
    private Map<String, CampaignProductGroup> groupIds;
    /**
     * Read only by setFormCaption to choose the title and button captions.
     */
    private ModeForm.Mode mode;
    private ProductGroupViewCallback callback;
    /**
     * Maps group code to its select button; replaced by an empty map on every data load, and
     * filled lazily as the grid renders rows.
     */
    private Map<String, Button> selectButtons;
    /**
     * Replaced on every load; null before the first one, which is why initDataControls checks it
     * before clearing.
     */
    private TreeDataProvider<CampaignProductGroup> dataProvider;

    /**
     * Component fields annotated with UiField are bound from the Clara template declared on the
     * class.
     */
    @UiField("ProductGroupForm")
    private AbsoluteLayout productGroupForm;
    @UiField
    private TreeGrid<CampaignProductGroup> productGroupCodes;
    @UiField
    private Button cancelProductGroupBtn;
    @UiField
    private Button saveProductGroupBtn;
    @UiField
    private Panel cssPanelHolder;
    @UiField
    private TextField filterField;
    @UiField
    private ComboBox<ShopInfo> shopSelector;

    @UiField
    private Label productGroupTitleLbl;

    @UiField("ProductGroupContent")
    private VerticalSplitPanel productGroupContent;

    @UiField("ProductGroupFooter")
    private HorizontalLayout productGroupFooter;

    private final ICampaignDataApi campaignDataApi;
    private final SlidePanelService slidePanelService;
    /**
     * Field-injected, unlike the two constructor-injected services.
     */
    @Autowired
    private IShopsControllerApi shopsControllerApi;

    @Autowired
    public ProductGroupViewStateBuilder(ICampaignDataApi campaignDataApi, @Lazy SlidePanelService slidePanelService) {
        this.campaignDataApi = campaignDataApi;
        this.slidePanelService = slidePanelService;
    }

    @Override
    public void claraReadyPhase() {
        this.cancelProductGroupBtn.addClickListener(new CancelButtonHandler());

        this.saveProductGroupBtn.addClickListener(new SaveButtonHandler());

        // The custom layout renders each pill inline so pills flow and wrap inside the holder
        // panel.
        this.cssLayout = new SelectedItemsLayout();
        this.cssLayout.setSizeUndefined();

        /* add the cssLayout into a panel */
        this.cssPanelHolder.setContent(cssLayout);

        /* select mode */
        this.productGroupCodes.setSelectionMode(Grid.SelectionMode.SINGLE);
        ((SingleSelectionModel) this.productGroupCodes.getSelectionModel()).setDeselectAllowed(false);
        this.productGroupCodes.addColumn((CampaignProductGroup::getName)).setCaption("Название")
                .setDescriptionGenerator(CampaignProductGroup::getName, ContentMode.PREFORMATTED).setHidable(false);
        this.productGroupCodes.addColumn(CampaignProductGroup::getCode).setCaption("Код")
                .setDescriptionGenerator(CampaignProductGroup::getCode, ContentMode.PREFORMATTED)
                .setMaximumWidth(250.0);
        // Builds the select column: each row reuses the cached button for its code so a disabled
        // state set elsewhere is kept when the row is rendered again.
        this.productGroupCodes.addComponentColumn(productGroup -> {
            CampaignProductGroup group = (CampaignProductGroup) productGroup;
            Button button = null;

            // A null row gets a fresh button that is not cached.
            if (group != null) {
                button = this.selectButtons.get(group.getCode());
            }

            if (button == null) {
                button = new Button();
                button.setIcon(VaadinIcons.PLUS);
                button.addStyleNames("tiny group-select-btn addBtn-" + button.hashCode());
                button.setDescription("Добавить в выбранные группы товаров");
                final Button finalButton = button;
                // addItem runs before the group is stored, so its descendant cleanup sees only
                // previously chosen groups; the map is created as a LinkedHashMap so picks keep
                // click order.
                button.addClickListener(clickEvent -> {
                    this.addItem(group, false);
                    if (this.groupIds == null) {
                        this.groupIds = new LinkedHashMap<>();
                    }
                    this.groupIds.put(group.getCode(), group);
                    //При выборе родителя все дочерние деактивируются. По этому нам нужно вернуть возможность выбора при удаление родителя из pills.
                    finalButton.setEnabled(false);
                });
                if (group != null) {
                    this.selectButtons.put(group.getCode(), button);
                }
            }

            // With any selection present, the button is disabled when the row or one of its
            // ancestors is selected; with an empty selection the button keeps whatever state it
            // had.
            if (!CollectionUtils.isEmpty(groupIds)) {
                log.debug("Attention! Recursive function 'checkParentProductGroup' begins");
                button.setEnabled(checkParentProductGroup(groupIds, group));
                log.debug("Attention! Recursive function 'checkParentProductGroup' completed");
            }
            return button;
        }).setCaption("Выбрать").setSortable(false).setMaximumWidth(100.0);

        // An empty filter shows the whole tree; otherwise a node stays visible when it or any
        // descendant matches, so matching children keep their parents.
        this.filterField.addValueChangeListener((HasValue.ValueChangeListener<String>) event -> {
            if (StringUtils.isEmpty(this.filterField.getValue())) {
                this.dataProvider.clearFilters();
            } else {
                log.debug("Attention! Recursive function filter begins");
                this.dataProvider.setFilter(group -> matchesFilter(group, event.getValue()));
                log.debug("Attention! Recursive function filter completed");
            }
        });
        // Captions read as title followed by the shop code in brackets.
        this.shopSelector.setEmptySelectionAllowed(false);
        this.shopSelector.setItemCaptionGenerator((ItemCaptionGenerator<ShopInfo>) item -> item.getTitle() + " (" + item.getShopCode() + ")");
        // Only user changes react; programmatic selections from defineFilterByShopLabels or the
        // cancel action are ignored, so they never reload the tree here.
        this.shopSelector.addSelectionListener((SingleSelectionListener<ShopInfo>) event -> {
            if (event.isUserOriginated()) {
                // Switching shops with groups already chosen needs confirmation: OK clears the
                // selection and reloads, cancel puts the old shop back.
                if (!CollectionUtils.isEmpty(groupIds)) {
                    Button.ClickListener okAction = okClick -> {
                        groupIds.clear();
                        initDataControls();
                    };

                    Button.ClickListener cancelAction = cancelClick -> shopSelector.setSelectedItem(event.getOldValue());

                    ConfirmDialog changeSelectedShopDialog = new ConfirmDialog(okAction, cancelAction, "Смена магазина",
                            "Выбраны каталоги из магазина " + event.getOldValue().getTitle() + ". Выбор другого магазина приведет к сбросу выбранных каталогов. Продолжить?");
                    changeSelectedShopDialog.showWidow();
                } else {
                    initDataControls();
                }
            }
        });
    }

    /**
     * Case-insensitive match on name or code, then depth-first over children with short-circuit.
     * Example: filter "milk", parent "Dairy" with child "Milk 3.2%": the parent fails its own test
     * but is kept because its child matches.
     */
    private boolean matchesFilter(CampaignProductGroup group, String filter) {
        if (StringUtils.containsIgnoreCase(group.getName(), filter) || StringUtils.containsIgnoreCase(group.getCode(), filter)) {
            return true;
        }
        return this.dataProvider.getTreeData().getChildren(group).stream().anyMatch(child -> matchesFilter(child, filter));
    }

    /**
     * Reloads the data on each activation, then sets captions for the current mode, places the
     * form in the product group slide panel and expands it.
     */
    @Override
    public void activateViewState() {
        log.debug("Product groups form activated ({})", mode);

        initDataControls();

        setFormCaption();

        this.slidePanelService.getTargetPanel(SlidePanelService.Location.PRODUCT_GROUP).setContent(productGroupForm);
        this.slidePanelService.setExpanded(SlidePanelService.Location.PRODUCT_GROUP, true);
    }

    /**
     * Returns false when the group or any ancestor is selected. Example: selection {A}, group C
     * with parent B whose parent is A: C and B are not selected, recursion on B finds parent code
     * A selected, so false. A null group or a root returns true.
     */
    private boolean checkParentProductGroup(Map<String, CampaignProductGroup> groupIds, CampaignProductGroup group) {
        if (group == null) {
            return true;
        }
        if (groupIds.get(group.getCode()) != null) {
            return false;
        }
        if (group.getParentCode() == null) {
            return true;
        }
        if (groupIds.get(group.getParentCode()) != null) {
            return false;
        }
        // The walk follows the tree, not the codes; a group whose parent code is absent from the
        // tree was placed as a root, so getParent yields null and the result is true.
        CampaignProductGroup parent = this.dataProvider.getTreeData().getParent(group);
        if (parent != null) {
            return checkParentProductGroup(groupIds, parent);
        } else {
            return true;
        }
    }

    /**
     * Resets buttons, pills, tree and filter, re-enables the form, loads groups for the selected
     * shop, builds the tree, then rebuilds pills for the current selection.
     */
    private void initDataControls() {
        this.selectButtons = new HashMap<>();
        this.cssLayout.removeAllComponents();
        if (this.dataProvider != null) {
            this.dataProvider.getTreeData().clear();
            this.dataProvider.clearFilters();
        }
        this.filterField.clear();
        this.productGroupContent.setEnabled(true);
        this.productGroupFooter.setEnabled(true);
        List<CampaignProductGroup> campaignProductGroups = null;
        try {
            String currrentShopId = getCurrentShopId();
            // With no shop selected nothing is fetched and an empty tree is installed.
            if (currrentShopId != null) {
                campaignProductGroups = campaignDataApi.getProductGroups(null, currrentShopId, false, SessionService.getUser());
            }

            TreeData<CampaignProductGroup> treeData = new TreeData<>();
            if (!CollectionUtils.isEmpty(campaignProductGroups)) {
                // A null element stops the load with a warning before a new provider is created,
                // so the grid keeps the just-cleared tree.
                if (campaignProductGroups.stream().anyMatch(Objects::isNull)) {
                    log.warn("Data isn't consistency! Group is null.");

                    Notification.show("Данные не консистентны. Дерево групп товаров содержит пустые группы.", Notification.Type.WARNING_MESSAGE);
                    return;
                }

                log.debug("Attention! Recursive function 'initTreeData' begins");
                initTreeData(null, campaignProductGroups, treeData);
                log.debug("Attention! Recursive function 'initTreeData' completed");
            }
            this.dataProvider = new TreeDataProvider<>(treeData);
            this.productGroupCodes.setDataProvider(dataProvider);

            // Selected groups found in the new tree get normal pills and have their descendants'
            // buttons disabled; groups missing from this shop's tree get red pills.
            if (!CollectionUtils.isEmpty(groupIds)) {
                groupIds.values().forEach(group -> {
                    //проверяю если мы не обнаружили группы то ее скорее всего нет на конкретном магазине.
                    if (this.dataProvider.getTreeData().contains(group)) {
                        addItem(group, false);
                    } else {
                        addItem(group, true);
                    }
                });
            }
        } catch (ClientException e) {
            log.error("Failed load productGroup : {}", campaignProductGroups);
            this.productGroupContent.setEnabled(false);
            this.productGroupFooter.setEnabled(false);
            CssLayout holderContent = (CssLayout) this.cssPanelHolder.getContent();

            Label label = new Label("Ошибка при загрузке групп товаров.");

            label.setDescription("Произошла ошибка при получении групп товаров с сервера.");
            label.addStyleName("paddingNoGroup");

            Panel panel = new Panel();
            panel.setSizeFull();
            label.addStyleName("colorNotification");
            panel.setContent(label);
            holderContent.addComponent(panel);
        }
    }

    /**
     * With a null root, adds as roots the groups whose parent code is empty or matches no code in
     * the list, then recursively attaches children whose parent code equals the current node's
     * code. Example: A (no parent), B (parent A), C (parent X absent) gives roots A and C with B
     * under A.
     */
    private void initTreeData(CampaignProductGroup rootItem, List<CampaignProductGroup> groups, TreeData<CampaignProductGroup> treeData) {
        groups.forEach(group -> {
            if (rootItem == null) {
                if (StringUtils.isEmpty(group.getParentCode()) || groups.stream().noneMatch(groupWithNonexistentParent -> StringUtils.equals(group.getParentCode(), groupWithNonexistentParent.getCode()))) {
                    treeData.addItem(rootItem, group);
                    initTreeData(group, groups, treeData);
                }
            } else {
                if (StringUtils.equals(rootItem.getCode(), group.getParentCode())) {
                    treeData.addItem(rootItem, group);
                    initTreeData(group, groups, treeData);
                }
            }
        });
    }

    /**
     * Returns the selected shop's id, not its shop code, or null when nothing is selected.
     */
    private String getCurrentShopId() {
        String curentShopCode = null;
        if (this.shopSelector.getSelectedItem().isPresent()) {
            curentShopCode = this.shopSelector.getSelectedItem().get().getId();
        }
        return curentShopCode;
    }

    //fail используется для условного отображения в случае не обнаружения группы на клиенте
    private void addItem(CampaignProductGroup cpg, Boolean fail) {
        // The group's own select button, if rendered, is disabled so it cannot be added twice.
        Button cpgButton = this.selectButtons.get(cpg.getCode());
        if (cpgButton != null) {
            cpgButton.setEnabled(false);
        }

        // The label text is the group name; selectChildrenItems finds pills by comparing label
        // values with names.
        Label lbl = new Label(cpg.getName());
        HorizontalLayout hl = new HorizontalLayout();
        // The close icon is HTML markup, hence the HTML caption setting below.
        Button close = new Button(FontAwesome.CLOSE.getHtml(), new ClosePillButtonClickListener(cpg, hl));

        hl.addComponents(lbl, close);
        hl.setHeight("40px");
        hl.setMargin(true);
        hl.setSpacing(true);
        close.addStyleName("borderless");
        close.addStyleName("tiny");
        close.setCaptionAsHtml(true);
        hl.setComponentAlignment(close, Alignment.TOP_CENTER);
        hl.addStyleName("cssLayoutElementStyle");
        hl.addStyleName("pillHash-" + cpg.hashCode());
        // A group not found in the tree has no descendants to process, so only the red style is
        // applied.
        if (fail) {
            hl.addStyleName("colorRed");
        } else {
            selectChildrenItems(cpg);
        }
        this.cssLayout.addComponent(hl);

        log.debug("Product group selected:{}", cpg);
    }

    /**
     * Collects all descendants of the group, disables their select buttons, and removes any
     * descendant already selected both from the map and from the pills. Example: B chosen, then
     * its parent A chosen: B leaves the map and its pill disappears, leaving only A.
     */
    private void selectChildrenItems(CampaignProductGroup productGroup) {
        List<CampaignProductGroup> groups = new ArrayList<>();
        log.debug("Attention! Recursive item selection function begins");
        initChildrensRecursively(productGroup, groups);
        log.debug("Attention! Recursive item selection function completed");


        List<CampaignProductGroup> listToRemoveGroups = new ArrayList<>();
        if (!groups.isEmpty()) {
            // Nothing is removed when there is no selection map yet, which is the case on the very
            // first select click.
            if (groupIds != null) {
                for (CampaignProductGroup group : groups) {
                    Button child = this.selectButtons.get(group.getCode());
                    if (child != null) {
                        child.setEnabled(false);
                    }
                    if (groupIds.keySet().contains(group.getCode())) {
                        listToRemoveGroups.add(group);
                    }
                }

                if (!CollectionUtils.isEmpty(listToRemoveGroups)) {
                    for (CampaignProductGroup group : listToRemoveGroups) {
                        com.vaadin.ui.Component comp = null;
                        groupIds.remove(group.getCode());
                        // The labelled break stops at the first pill whose label equals the group
                        // name, so only one pill is removed per group.
                        outer:
                        for (com.vaadin.ui.Component component : cssLayout) {
                            for (com.vaadin.ui.Component component1 : (HorizontalLayout) component) {
                                if (component1 instanceof Label && group.getName().equals(((Label) component1).getValue())) {
                                    comp = component;
                                    break outer;
                                }
                            }
                        }
                        if (comp != null) {
                            this.cssLayout.removeComponent(comp);
                        }
                    }
                }
            }
        }
    }

    /**
     * Depth-first, pre-order collection of all descendants from the current tree; the starting
     * group itself is not added.
     */
    private void initChildrensRecursively(CampaignProductGroup rootGroup, List<CampaignProductGroup> groups) {
        this.dataProvider.getTreeData().getChildren(rootGroup).forEach(group -> {
            groups.add(group);
            initChildrensRecursively(group, groups);
        });
    }

    /**
     * Reverses selectChildrenItems for a removed parent: every descendant leaves the map and its
     * cached select button is enabled again.
     */
    private void unSelectChildrenItems(CampaignProductGroup productGroup) {
        List<CampaignProductGroup> groups = new ArrayList<>();
        log.debug("Attention! Recursive item deselection function begins");
        initChildrensRecursively(productGroup, groups);
        log.debug("Attention! Recursive item deselection function completed");

        if (!CollectionUtils.isEmpty(groups)) {
            for (Object o : groups) {
                CampaignProductGroup group = (CampaignProductGroup) o;
                groupIds.remove(group.getCode());
                Button child = this.selectButtons.get(group.getCode());
                if (child != null) {
                    child.setEnabled(true);
                }
            }
        }
    }

    /**
     * Title and button captions depend on the current mode, so setMode must precede
     * activateViewState.
     */
    private void setFormCaption() {
        this.productGroupTitleLbl.setValue(ModeForm.getTitle(mode, ModeForm.Entity.PRODUCT_GROUP));
        this.cancelProductGroupBtn.setCaption(ModeForm.getTextCancel(mode, ModeForm.Entity.PRODUCT_GROUP));
        this.saveProductGroupBtn.setCaption(ModeForm.getTextSave(mode, ModeForm.Entity.PRODUCT_GROUP));
    }

    /**
     * Returns the live map, not a copy; it is null after close.
     */
    @Override
    public Map<String, CampaignProductGroup> getProductGroups() {
        return groupIds;
    }

    /**
     * Copies into a new HashMap so the caller's map is not changed by later edits; null input
     * yields an empty selection, and the copy does not keep the caller's order.
     */
    @Override
    public void setProductGroups(Map<String, CampaignProductGroup> campaignProductGroup) {
        this.groupIds = new HashMap<>();
        if (campaignProductGroup != null) {
            this.groupIds.putAll(campaignProductGroup);
        }
    }

    @Override
    public ModeForm.Mode getMode() {
        return mode;
    }

    @Override
    public void setMode(ModeForm.Mode mode) {
        this.mode = mode;
    }

    @Override
    public void setCallback(ProductGroupViewCallback callback) {
        this.callback = callback;
    }

    @Override
    public SingleComponentContainer getTargetComponent() {
        return targetContainer;
    }

    @Override
    public void setTargetComponent(SingleComponentContainer component) {
        this.targetContainer = component;
    }

    /**
     * Drops the selection and collapses the panel; pills and tree stay until the next activation
     * reloads them.
     */
    private void close() {
        this.groupIds = null;
        this.slidePanelService.setExpanded(SlidePanelService.Location.PRODUCT_GROUP, false);
    }

    /**
     * Loads shops for the labels. With a known current shop id that matches, the selector offers
     * only that shop; if it does not match, all shops are offered and the default store (matched
     * by id) is preselected; without an id, all shops are offered and the first is preselected.
     */
    @Override
    public void defineFilterByShopLabels(Collection<ShopGroupLabel> shopGroupLabels, String currentShopId) {
        Collection<ShopInfo> shops = this.shopsControllerApi.getShopsByGroupLabelsWithDefaultShop(shopGroupLabels, SessionService.getUser());
        ShopInfo currentShop = null;
        if (currentShopId != null) {
            currentShop = shops.stream().filter(shop -> currentShopId.equals(shop.getId())).findAny().orElse(null);
            if (currentShop == null) {
                currentShop = shops.stream().filter(shop -> this.shopsControllerApi.getDefaultStoreCode().equals(shop.getId())).findAny().orElse(null);
                this.shopSelector.setItems(shops);
            } else {
                this.shopSelector.setItems(currentShop);
            }
        } else {
            this.shopSelector.setItems(shops);
            if (shops.iterator().hasNext()) {
                currentShop = shops.iterator().next();
            }
        }
        // This programmatic selection is ignored by the selection listener, so the tree for this
        // shop is loaded on activateViewState.
        this.shopSelector.setSelectedItem(currentShop);
    }

    /**
     * Container for the pills, padded by its style name.
     */
    private class SelectedItemsLayout extends CssLayout {
        public SelectedItemsLayout() {
            addStyleName("cssLayoutPadding");
        }

        /**
         * Every child gets the same inline-block style, letting pills sit side by side and wrap.
         */
        @Override
        public String getCss(com.vaadin.ui.Component component) {
            return "display: inline-block; white-space: normal;";
        }
    }

    /**
     * Closes without invoking the callback, discarding the selection.
     */
    private class CancelButtonHandler implements Button.ClickListener {
        @Override
        public void buttonClick(Button.ClickEvent event) {
            close();
        }
    }

    /**
     * Saving requires at least one selected group; otherwise a warning is shown and the form stays
     * open.
     */
    private class SaveButtonHandler implements Button.ClickListener {
        @Override
        public void buttonClick(Button.ClickEvent event) {
            if (groupIds != null && !groupIds.isEmpty()) {
                // The callback gets the selected shop id and a copy of the map, so close setting
                // the field to null does not affect what the callback received.
                ProductGroupViewStateBuilder.this.callback.exec(getCurrentShopId(), new LinkedHashMap<>(ProductGroupViewStateBuilder.this.groupIds));
                log.debug("Saving the product group: {}", ProductGroupViewStateBuilder.this.groupIds);
                ProductGroupViewStateBuilder.this.close();
            } else {
                Notification.show("Не выбраны группы товаров!", Notification.Type.WARNING_MESSAGE);
                log.debug("Null elements the product group.");
            }
        }
    }

    /**
     * Remembers which group and which pill a close button belongs to.
     */
    private class ClosePillButtonClickListener implements Button.ClickListener {
        private CampaignProductGroup propertyId;
        private HorizontalLayout hl;

        public ClosePillButtonClickListener(CampaignProductGroup propertyId, HorizontalLayout hl) {
            this.propertyId = propertyId;
            this.hl = hl;
        }

        @Override
        public void buttonClick(Button.ClickEvent event) {
            // Nothing to remove when the selection is empty or already dropped by close.
            if(CollectionUtils.isEmpty(groupIds)) {
                return;
            }
            ProductGroupViewStateBuilder.this.groupIds.remove(propertyId.getCode());
            log.debug("Product group removed: {}", propertyId);
            try {
                // Selects the removed group's row in the grid before the pill is taken away.
                ProductGroupViewStateBuilder.this.productGroupCodes.select(propertyId);

                ProductGroupViewStateBuilder.this.cssLayout.removeComponent(hl);
                // Re-enabling and descendant cleanup happen only when the grid has rendered a
                // button for this code; red pills for groups absent from the tree skip this.
                if (selectButtons.get(propertyId.getCode()) != null) {
                    selectButtons.get(propertyId.getCode()).setEnabled(true);
                    unSelectChildrenItems(propertyId);
                }
            } catch (IndexOutOfBoundsException ex) {
                log.warn("Таблица иногда отдает элементы которых в ней нету.", ex);
            }
        }
    }
}
