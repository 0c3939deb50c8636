/*
 * Runs a campaign list screen. claraReadyPhase builds and wires a hierarchical campaign table
 * once, and activateViewState attaches it to its slide panel each time the screen is shown.
 * reloadTable refills the table from the shared CampaignFilter whenever filters, sorting, edits or
 * deletions change, then restores a selection. The selected row is kept in selectedCampaign and
 * mirrored into the side info views and the edit, remove and template buttons through
 * showInfoCampaign and blockButtons. Ticked rows collect ids in markedForDelete, which
 * removeCampaignBtn consumes in a long-running task. Event-bus handlers reload the table when
 * another session saves, updates or removes campaigns.
 */
package su.obvaza.viewstate.impl;

import com.google.common.eventbus.Subscribe;
import com.rits.cloning.Cloner;
import com.vaadin.data.HasValue;
import com.vaadin.event.LayoutEvents;
import com.vaadin.icons.VaadinIcons;
import com.vaadin.server.Page;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.AbsoluteLayout;
import com.vaadin.ui.AbstractSplitPanel;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.HorizontalSplitPanel;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.SingleComponentContainer;
import com.vaadin.ui.TextField;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.v7.data.Container;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.event.ItemClickEvent;
import com.vaadin.v7.ui.DateField;
import com.vaadin.v7.ui.OptionGroup;
import com.vaadin.v7.ui.Table;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lombok.SneakyThrows;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;
import org.vaadin.teemu.clara.binder.annotation.UiField;
import org.vaadin.teemu.clara.binder.annotation.UiHandler;

import su.obvaza.dialogs.ColumnCollapsedObservableTable;
import su.obvaza.loyalty.api.IBonusCampaignMongoBaseApi;
import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.ICampaignLockApi;
import su.obvaza.loyalty.api.ICompositeCampaignApi;
import su.obvaza.loyalty.api.IDiscountCampaignMongoBaseApi;
import su.obvaza.loyalty.api.IFilterAwareCampaignApi;
import su.obvaza.loyalty.api.exceptions.BSCampaignBlockedException;
import su.obvaza.loyalty.api.exceptions.ClientException;
import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.Campaign;
import su.obvaza.loyalty.api.models.CampaignFilter;
import su.obvaza.loyalty.api.models.CampaignLock;
import su.obvaza.loyalty.api.models.CampaignLockInfo;
import su.obvaza.loyalty.api.models.CampaignPage;
import su.obvaza.loyalty.api.models.CampaignState;
import su.obvaza.loyalty.api.models.CollectionDescriptor;
import su.obvaza.loyalty.api.models.DummyCompositeCampaign;
import su.obvaza.loyalty.api.models.LoyaltyUser;
import su.obvaza.loyalty.api.models.ShopGroupLabel;
import su.obvaza.loyalty.api.models.ShopLabel;
import su.obvaza.loyalty.api.models.UserSettings;
import su.obvaza.loyalty.api.models.utils.CampaignUtils;
import su.obvaza.loyalty.api.models.utils.LoyaltyConstants;
import su.obvaza.loyalty.api.template.IConditionTemplateBaseApi;
import su.obvaza.loyalty.api.template.IResultTemplateBaseApi;
import su.obvaza.loyalty.utils.ExtendedHierarchicalContainer;
import su.obvaza.loyalty.utils.LoyaltyStateChangeResolver;
import su.obvaza.viewstate.IHeaderViewStateBuilder;
import su.obvaza.viewstate.ILoyaltyTableViewStateBuilder;
import su.obvaza.viewstate.events.EventManager;
import su.obvaza.viewstate.events.RemoveCampaignsEvent;
import su.obvaza.viewstate.events.SaveCampaignsEvent;
import su.obvaza.viewstate.events.SubscribeBean;
import su.obvaza.viewstate.events.UpdateCampaignsEvent;
import su.obvaza.viewstate.impl.campaigninfo.CommonCampaignInfoView;
import su.obvaza.viewstate.impl.campaigninfo.DraftCampaignInfoView;
import su.obvaza.viewstate.impl.campaigninfo.SideInfoPanel;
import su.obvaza.viewstate.impl.filter.advanced.AdvancedFilterView;
import su.obvaza.viewstate.impl.filter.advanced.VOFilterForm;
import su.obvaza.viewstate.impl.group.result.RemoveCampaignResultsView;
import su.obvaza.viewstate.impl.longresuest.ExecutionLongRunnable;
import su.obvaza.viewstate.impl.longresuest.LongRequestService;
import su.obvaza.viewstate.impl.user.setting.UserSettingService;

/**
 * Abstract base for a campaign table screen. Subclasses supply the result and condition template
 * APIs used by the advanced filter, and may override setParentRelations to link rows into a tree
 * after each load. claraReadyPhase must run before activateViewState, because it creates
 * markedForDelete, campaignFilter, container and target.
 */
@SubscribeBean
public abstract class LoyaltyTableViewStateBuilder implements ILoyaltyTableViewStateBuilder {
    private static final Logger log = LoggerFactory.getLogger(LoyaltyTableViewStateBuilder.class);

    /**
     * Holds the ids of campaigns ticked for deletion, not the Campaign objects, so the marks
     * survive reloads that put fresh instances into the container. It is cleared on activation,
     * when the header toggle turns off, when the advanced filter applies or closes, and after a
     * delete run.
     */
    protected Set<String> markedForDelete;
    /**
     * The item ids of this container are the Campaign objects themselves, which is why every
     * column generator casts itemId to Campaign. Its drafts map is consulted for active campaigns
     * when styling rows and is updated when drafts change.
     */
    protected ExtendedHierarchicalContainer container;
    /**
     * Shared by the CREATE, BEGIN and END column generators. It renders dates as zero-padded
     * day.month.four-digit year.
     */
    private final DateFormat simpleFormat = new SimpleDateFormat("dd.MM.yyyy");

    @UiField
    protected Button editCampaignBtn;

    @UiField
    protected Button removeCampaignBtn;

    @UiField("campaignsTable")
    protected ColumnCollapsedObservableTable table;

    @Autowired
    protected ICampaignDataApi restCampaignDataApi;

    @Autowired
    @Lazy
    protected ICompositeCampaignApi compositeCampaignApi;

    @Autowired
    private IDiscountCampaignMongoBaseApi discountCampaignMongoApi;

    @Autowired
    private IBonusCampaignMongoBaseApi bonusCampaignMongoApi;

    @Autowired
    protected SlidePanelService slidePanelService;

    @Autowired
    protected CommonCampaignInfoView commonCampaignInfoView;

    @Autowired
    protected DraftCampaignInfoView draftCampaignInfoView;

    /**
     * The selection as this builder tracks it, kept apart from table.getValue(). reloadTable and
     * the event handlers use it to decide which row to select again after the container is
     * refilled.
     */
    private Campaign selectedCampaign;

    protected CampaignFilter campaignFilter;

    private SingleComponentContainer target;

    /**
     * Maps column property name to collapsed flag. claraReadyPhase sets every data column to
     * collapsed, and activateViewState expands the ones saved in user settings.
     * tableColumnCollapsed counts the false entries so that at least one column stays visible.
     */
    private Map<String, Boolean> tableHeadersColapsed;

    /**
     * The user's sort column and direction, captured by the sort callback and applied again after
     * every reload, because reloadTable refills the container from scratch. The default is CREATE,
     * descending.
     */
    private Object sortProperty;

    private boolean sortAscend;

    @UiField
    private Button addCampaignTemplateBtn;

    @UiField
    private OptionGroup campaignStateFilter;

    @UiField
    private Panel timeLimit;

    @UiField
    private Button addCampaignBtn;

    @UiField
    private Button filterCampaignBtn;

    @UiField
    private DateField campaignDateFilter;

    @UiField
    private Panel sideInfoPanelDraftCampaign;

    @UiField("CampaignsRoot")
    private VerticalLayout campaignsRoot;

    @UiField("CampaignsMain")
    private HorizontalSplitPanel campaignsMain;

    @UiField("saveTemplate")
    private Button saveTemplateBtn;

    /**
     * кнопка обновления таблицы
     */
    @UiField("updateCampaignTableBtn")
    private Button updateCampaignTableBtn;

    /**
     * поле фильтра по имени кампании
     */
    @UiField("campaignsFilterText")
    private TextField filterTextFld;

    @UiField("CampaignsTableBlock")
    private HorizontalLayout campaignsTableBlock;

    @Autowired
    private UserSettingService userSettingService;

    @Autowired
    @Lazy
    private CampaignFilterWindow campaignFilterWindow;

    @Autowired
    @Lazy
    private HeaderViewStateBuilder headerViewStateBuilder;

    @Autowired
    private ICampaignLockApi campaignLockApi;

    @Autowired
    private AdvancedFilterView advancedFilterView;

    @Autowired
    private IFilterAwareCampaignApi filterAwareCampaignApi;

    @Autowired
    private LoyaltyTableService loyaltyTableService;

    @Autowired
    private SideInfoPanel sideInfoPanel;

    @Autowired
    private LongRequestService longRequestService;

    /**
     * Stored as the value for each campaign removed without error. The results window receives it
     * in the removal results map.
     */
    private final static String SUCCESS_MESSAGE = "Успешно удалено";
    /**
     * Shown in a date column when the campaign has no value for that date.
     */
    private final static String NOT_SPECIFIED = "Не указана";

    @Autowired
    private RemoveCampaignResultsView removeCampaignResultsView;

    /**
     * Optional action run when the removal results window reports back. It stays null until
     * setCallback is used.
     */
    private LoyalltyTableCallback callback;

    @Autowired
    private EventManager eventManager;

    /**
     * True only while container.fromCampaignPage fills the container. During that time
     * columnNameGenerator returns a bare Label instead of reading the campaign and building the
     * styled cell.
     */
    private boolean init = false;

    /**
     * Both template APIs are passed to advancedFilterView.open so the advanced filter can offer
     * result and condition templates.
     */
    protected abstract IResultTemplateBaseApi getResultTemplateApi();

    protected abstract IConditionTemplateBaseApi getConditionTemplateApi();

    /**
     * One-time setup. It creates the filter and mark set, registers listeners and generated
     * columns, builds the container and resolves the target panel. Later methods assume these
     * fields are non-null.
     */
    @Override
    public void claraReadyPhase() {
        markedForDelete = new HashSet<>();
        table.addStyleName("table-center");
        table.addStyleName("checkbox-header-width");
        //Setting initial data for campaign filter. This is used in the first table load.
        campaignFilter = new CampaignFilter();
        // Derives the collection descriptor by reflection. It takes the second interface of the
        // campaign API's runtime class, that interface's first generic superinterface, and its
        // first type argument, which becomes the campaign class. This requires the implementation
        // to declare its interfaces in that order with a parameterized first superinterface;
        // otherwise the index access or casts throw.
        final LoyaltyConstants.CollectionName collectionName = LoyaltyConstants.CollectionName
                .forString(getCampaignApi().getCampaignsCollectionName());
        campaignFilter.getCollections().add(new CollectionDescriptor(collectionName,
                (Class<? extends Campaign>) ((ParameterizedType) getCampaignApi().getClass().getInterfaces()[1]
                        .getGenericInterfaces()[0]).getActualTypeArguments()[0]));
        // Must run after campaignFilter is created, because it adds the requested field names to
        // that filter.
        initTableFields();
        // Starting sort is by creation date, newest first. It is applied only once reloadTable
        // runs.
        sortProperty = ColumnHeaders.CREATE.getName();
        sortAscend = false;
        addCampaignBtn.addClickListener((Serializable & Button.ClickListener) event -> addCampaign());

        // The button is disabled while editCampaign syncs with the server and possibly opens the
        // form. It is enabled again afterwards whatever editCampaign returned.
        editCampaignBtn.addClickListener((Serializable & Button.ClickListener) event -> {
            editCampaignBtn.setEnabled(false);
            editCampaign((Campaign) table.getValue());
            editCampaignBtn.setEnabled(true);
        });
        // Deletion only asks for confirmation when at least one id is marked. The confirmed dialog
        // then runs removeCampaignBtn over the whole mark set.
        removeCampaignBtn.addClickListener((Button.ClickListener & Serializable) event -> {
            if (markedForDelete.isEmpty()) {
                Notification.show("Не выбраны акции для удаления");
            } else {
                final ConfirmDialog removeDialog = new ConfirmDialog(
                        (Serializable & Button.ClickListener) e -> removeCampaignBtn(),
                        "Удаление акций", "Действительно хотите удалить выбранные акции?");
                removeDialog.showWidow();
            }
        });

        // Clicking the checkbox header toggles select-all. With no marks, every campaign in the
        // container that isBlocked reports as not blocked is marked, and the icon is filled. With
        // marks present, they are all cleared. If nothing could be marked, the filled icon is
        // reverted. For example, with three rows of which two are blocked, the first click marks
        // one id and the second clears it. The final reload regenerates the checkbox cells from
        // markedForDelete and leaves no row selected.
        table.addHeaderClickListener((Serializable & Table.HeaderClickListener) e -> {
            if (e.getPropertyId().equals(ColumnHeaders.CHECKBOX.getName()) && markedForDelete.isEmpty()) {
                table.setColumnIcon(ColumnHeaders.CHECKBOX.getName(), VaadinIcons.CHECK_CIRCLE);
                for (Campaign campaign : (List<Campaign>) container.getItemIds()) {
                    if (Boolean.FALSE.equals(isBlocked(campaign))) {
                        markedForDelete.add(campaign.getId());
                    }
                }
                removeCampaignBtn.setEnabled(true);
            } else if (e.getPropertyId().equals(ColumnHeaders.CHECKBOX.getName()) && !markedForDelete.isEmpty()) {
                table.setColumnIcon(ColumnHeaders.CHECKBOX.getName(), VaadinIcons.CHECK_CIRCLE_O);
                markedForDelete.clear();
                removeCampaignBtn.setEnabled(false);
            }
            if (VaadinIcons.CHECK_CIRCLE.equals(table.getColumnIcon(ColumnHeaders.CHECKBOX.getName()))
                    && markedForDelete.isEmpty()) {
                table.setColumnIcon(ColumnHeaders.CHECKBOX.getName(), VaadinIcons.CHECK_CIRCLE_O);
            }
            reloadTable(null);
        });
        filterCampaignBtn.addClickListener(
                (Serializable & Button.ClickListener) event -> filterClickMethod());

        saveTemplateBtn.addClickListener((Serializable & Button.ClickListener) event -> saveCampaignToTemplate());

        addCampaignTemplateBtn.addClickListener((Serializable & Button.ClickListener) event -> addCampaignFromTemplate());

        // Reloads with the current selection as a hint, so the same row stays selected if it is
        // still present.
        updateCampaignTableBtn.addClickListener((Serializable & Button.ClickListener) event -> reloadTable(selectedCampaign));
        table.setSortAscending(sortAscend);
        table.setPageLength(LoyaltyConstants.TABLE_PAGE_LENGTH);
        // Checkbox cells are built by CheckBoxSelectionGenerator and reflect markedForDelete at
        // the time the row is rendered.
        table.addGeneratedColumn(ColumnHeaders.CHECKBOX.getName(), new CheckBoxSelectionGenerator());
        // The dash appears only when the item is empty by Spring's ObjectUtils test. Otherwise a
        // missing creation date shows NOT_SPECIFIED and a present one is formatted.
        table.addGeneratedColumn(ColumnHeaders.CREATE.getName(), (Serializable & Table.ColumnGenerator) (source, itemId, columnId) -> {
            Campaign campaign = (Campaign) itemId;
            if (!ObjectUtils.isEmpty(campaign)) {
                return ObjectUtils.isEmpty(campaign.getCreate()) ? NOT_SPECIFIED : simpleFormat.format(campaign.getCreate());
            }
            return "-";
        });

        // Composite campaigns show a dash in the BEGIN, END and STATE columns instead of their own
        // values.
        table.addGeneratedColumn(ColumnHeaders.BEGIN.getName(), (Serializable & Table.ColumnGenerator) (source, itemId, columnId) -> {
            Campaign campaign = (Campaign) itemId;
            if (!ObjectUtils.isEmpty(campaign) && campaign.getCampaignType() != Campaign.CampaignType.COMPOSITE) {
                return ObjectUtils.isEmpty(campaign.getBegin()) ? NOT_SPECIFIED : simpleFormat.format(campaign.getBegin());
            }
            return "-";
        });

        table.addGeneratedColumn(ColumnHeaders.END.getName(), (Serializable & Table.ColumnGenerator) (source, itemId, columnId) -> {
            Campaign campaign = (Campaign) itemId;
            if (!ObjectUtils.isEmpty(campaign) && campaign.getCampaignType() != Campaign.CampaignType.COMPOSITE) {
                return ObjectUtils.isEmpty(campaign.getEnd()) ? NOT_SPECIFIED : simpleFormat.format(campaign.getEnd());
            }
            return "-";
        });

        table.addGeneratedColumn(ColumnHeaders.STATE.getName(), (Serializable & Table.ColumnGenerator) (source, itemId, columnId) -> {
            Campaign campaign = (Campaign) itemId;
            if (!ObjectUtils.isEmpty(campaign) && campaign.getCampaignType() != Campaign.CampaignType.COMPOSITE) {
                return ObjectUtils.isEmpty(campaign.getState()) ? "" : campaign.getState().getShortValue();
            }
            return "-";
        });

        table.addGeneratedColumn(ColumnHeaders.NAME.getName(), (Serializable & Table.ColumnGenerator) (source, itemId, columnId) -> columnNameGenerator(itemId));

        // ID and CODE cells read the campaign directly, with no empty check like the date columns
        // have.
        table.addGeneratedColumn(ColumnHeaders.ID.getName(), (Serializable & Table.ColumnGenerator) (source, itemId, columnId) -> ((Campaign) itemId).getId());

        table.addGeneratedColumn(ColumnHeaders.CODE.getName(), (Serializable & Table.ColumnGenerator) (source, itemId, columnId) -> ((Campaign) itemId).getCode());

        // On any resize, the current width of every column already stored in the user settings map
        // is written back into that map, not only the resized one. No save call is made here.
        table.addColumnResizeListener((Serializable & Table.ColumnResizeListener) event -> {
            for (Map.Entry<String, Integer> entry : userSettingService.getCurrentUserSettings()
                    .getCampaignTableColumns().entrySet()) {
                entry.setValue(table.getColumnWidth(entry.getKey()));
            }
        });
        // Passes the selected campaign to tableValueChange, which ignores deselection and
        // re-selection of the same campaign.
        table.addValueChangeListener(
                (Property.ValueChangeListener & Serializable) event -> tableValueChange((Campaign) event.getProperty().getValue()));

        // Double-clicking a row opens the edit flow. Name cells route their own clicks through
        // columnNameGenerator's layout listener.
        table.addItemClickListener((ItemClickEvent.ItemClickListener & Serializable) event -> {
            if (event.isDoubleClick() && !ObjectUtils.isEmpty(event) && !ObjectUtils.isEmpty(event.getItemId())) {
                doubleClick((Campaign) event.getItemId());
            }
        });

        table.addColumnCollapsedListener(event -> tableColumnCollapsed((String) event.getPropertyId(), event.isCollapsed()));
        // Records the sort the user picked so that reloadTable can sort again after refilling the
        // container.
        table.addSortCallback(asc -> {
            sortProperty = table.getSortContainerPropertyId();
            sortAscend = table.isSortAscending();
            log.debug("Sorting saved: {}, {}", table.getSortContainerPropertyId(), sortAscend);
        });

        //Specify how much space the panels will take
        campaignsMain.setSplitPosition(LoyaltyConstants.DEFAULT_SPLIT_POSITION, Sizeable.Unit.PERCENTAGE);

        //Specify min and max split positions
        campaignsMain.setMinSplitPosition(LoyaltyConstants.MIN_SPLIT_POSITION, Sizeable.Unit.PERCENTAGE);
        campaignsMain.setMaxSplitPosition(LoyaltyConstants.MAX_SPLIT_POSITION, Sizeable.Unit.PERCENTAGE);
        // The split position is saved as a whole percentage, and intValue truncates, so 37.8 is
        // stored as 37. activateViewState restores it.
        campaignsMain.addSplitPositionChangeListener((Serializable & AbstractSplitPanel.SplitPositionChangeListener) event -> {
            Float size = campaignsMain.getSplitPosition();
            UserSettings userSettings = userSettingService.getCurrentUserSettings();
            userSettings.setSizeSplitPanel(size.intValue());
            userSettingService.save(userSettings);
        });

        // An empty text removes the name condition by setting nameLike to null, rather than
        // matching on an empty string. The reload keeps the current selection if possible.
        // activateViewState clears this field, which triggers a reload when it held text.
        filterTextFld.addValueChangeListener((Serializable & HasValue.ValueChangeListener<String>) event -> {
            if (!event.getValue().isEmpty()) {
                campaignFilter.setNameLike(event.getValue());
            } else {
                campaignFilter.setNameLike(null);
            }
            reloadTable(selectedCampaign);
        });
        log.debug("Initializing campaign view container with the campaigns");
        // The container is built with the ID column name and "compositeParentId". Both are also
        // registered as container properties below.
        container = new ExtendedHierarchicalContainer(ColumnHeaders.ID.getName(), "compositeParentId");
        log.info("{}: Container has just been created for the view table.", slidePanelService.getCurrentExpanded());
        // Every property gets "" as its default, even the Date, enum and Boolean ones. The visible
        // columns are all generated, so these defaults are not what the table shows.
        container.addContainerProperty(ColumnHeaders.NAME.getName(), String.class, "");
        container.addContainerProperty(ColumnHeaders.CREATE.getName(), Date.class, "");
        container.addContainerProperty(ColumnHeaders.BEGIN.getName(), Date.class, "");
        container.addContainerProperty(ColumnHeaders.END.getName(), Date.class, "");
        container.addContainerProperty(ColumnHeaders.ID.getName(), String.class, "");
        container.addContainerProperty(ColumnHeaders.CODE.getName(), String.class, "");
        container.addContainerProperty(ColumnHeaders.STATE.getName(), CampaignState.class, "");
        container.addContainerProperty("compositeParentId", String.class, "");
        container.addContainerProperty("campaignType", Campaign.CampaignType.class, "");
        container.addContainerProperty("minPriceIgnored", Boolean.class, "");
        // Set after all properties are declared, so the table sees the full property list.
        table.setContainerDataSource(container);

        table.setColumnHeader(ColumnHeaders.CHECKBOX.getName(), ColumnHeaders.CHECKBOX.getValue());
        // The checkbox column has a fixed width of 60 and starts with the empty-circle icon. The
        // header listener switches to the filled icon while marks exist.
        table.setColumnWidth(ColumnHeaders.CHECKBOX.getName(), 60);
        table.setColumnIcon(ColumnHeaders.CHECKBOX.getName(), VaadinIcons.CHECK_CIRCLE_O);

        table.setColumnHeader(ColumnHeaders.NAME.getName(), ColumnHeaders.NAME.getValue());
        table.setColumnHeader(ColumnHeaders.CREATE.getName(), ColumnHeaders.CREATE.getValue());
        table.setColumnHeader(ColumnHeaders.BEGIN.getName(), ColumnHeaders.BEGIN.getValue());
        table.setColumnHeader(ColumnHeaders.END.getName(), ColumnHeaders.END.getValue());
        table.setColumnHeader(ColumnHeaders.ID.getName(), ColumnHeaders.ID.getValue());
        table.setColumnHeader(ColumnHeaders.CODE.getName(), ColumnHeaders.CODE.getValue());
        table.setColumnHeader(ColumnHeaders.STATE.getName(), ColumnHeaders.STATE.getValue());

        // Fixes the column order. CHECKBOX is never put into tableHeadersColapsed, so it is not
        // collapsed by activateViewState.
        table.setVisibleColumns(ColumnHeaders.CHECKBOX.getName(), ColumnHeaders.NAME.getName(),
                ColumnHeaders.BEGIN.getName(), ColumnHeaders.END.getName(), ColumnHeaders.CREATE.getName(),
                ColumnHeaders.ID.getName(), ColumnHeaders.CODE.getName(), ColumnHeaders.STATE.getName());

        table.setConverter(ColumnHeaders.STATE.getName(), new StringConverterCampaignState());

        // Every data column starts collapsed here. activateViewState expands only the ones listed
        // in the saved user settings. For example, settings holding "name" and "state" show just
        // those two besides the checkbox.
        tableHeadersColapsed = new HashMap<>();

        tableHeadersColapsed.put(ColumnHeaders.NAME.getName(), true);
        tableHeadersColapsed.put(ColumnHeaders.CREATE.getName(), true);
        tableHeadersColapsed.put(ColumnHeaders.BEGIN.getName(), true);
        tableHeadersColapsed.put(ColumnHeaders.END.getName(), true);
        tableHeadersColapsed.put(ColumnHeaders.ID.getName(), true);
        tableHeadersColapsed.put(ColumnHeaders.CODE.getName(), true);
        tableHeadersColapsed.put(ColumnHeaders.STATE.getName(), true);

        // The default width for the name column. A saved width replaces it in activateViewState.
        table.setColumnWidth(ColumnHeaders.NAME.getName(), 400);

        // Resolved once. setTargetComponent can replace it later.
        target = slidePanelService.getTargetPanel(getViewLocation());
    }

    /**
     * Runs each time the screen is shown. It expands this view's slide panel, puts campaignsRoot
     * into the target, wires the callbacks and side panels, and applies the saved split position,
     * column visibility and column widths.
     */
    @Override
    public void activateViewState() {
        slidePanelService.setExpanded(getViewLocation(), true);

        // Marks from an earlier visit are dropped, so no checkbox starts ticked after a reload.
        markedForDelete.clear();
        target.setContent(campaignsRoot);
        log.debug("View location {}", getViewLocation());
        getHeaderViewStateBuilder().setSectionLabel(getViewLocation());
        filterTextFld.clear();

        // When the simple filter window confirms, the saved user settings are copied into
        // campaignFilter and the table is reloaded with no selection, because isUnselected is
        // true.
        campaignFilterWindow.setCampaignFilterCallback(() -> {
            applyUserFilterSettingsToCampaignFilter();
            reloadTable(selectedCampaign, true);
        });
        // When the template view finishes, the table reloads and tries to keep the current
        // selection.
        getCampaignTemplateView().setCallback(() -> reloadTable(getCampaign()));

        if (userSettingService.getCurrentUserSettings().getSizeSplitPanel() != null)
            campaignsMain.setSplitPosition(userSettingService.getCurrentUserSettings().getSizeSplitPanel(),
                    Sizeable.Unit.PERCENTAGE);

        LoyaltyUser loyaltyUser = SessionService.getUser();

        // Creating campaigns, directly or from a template, is allowed only if the session user
        // passes LoyaltyStateChangeResolver.canCreate.
        addCampaignBtn.setEnabled(LoyaltyStateChangeResolver.canCreate(loyaltyUser));
        addCampaignTemplateBtn.setEnabled(LoyaltyStateChangeResolver.canCreate(loyaltyUser));

        //Setting parameters for CampaignInfoView
        commonCampaignInfoView.setCampaignFilter(campaignFilter);
        commonCampaignInfoView.setCampaignStateChangeApi(getCampaignStateChangeApi());
        commonCampaignInfoView.setCampaignApi(getCampaignApi());
        commonCampaignInfoView.setTableViewStateBuilder(this);

        //Setting parameters for DraftCampaignInfoView
        draftCampaignInfoView.setCampaignFilter(campaignFilter);
        draftCampaignInfoView.setCampaignStateChangeApi(getCampaignStateChangeApi());
        draftCampaignInfoView.setCampaignApi(getCampaignApi());
        draftCampaignInfoView.setTableViewStateBuilder(this);

        // Builds the side panel: the draft view goes in the right part of the split panel, and the
        // common view goes in the info panel.
        sideInfoPanel.getDraftSplitPanelRightPath().setContent(draftCampaignInfoView.getDraftCampaignLayout());
        sideInfoPanel.getInfo().setContent(commonCampaignInfoView.getCampaignInfoRoot());
        sideInfoPanelDraftCampaign.setContent(sideInfoPanel.getInfoLay());
        campaignFilterWindow.activate();
        headerViewStateBuilder.addNavigateToMainViewListener(() -> advancedFilterView.closeAllInstances());

        // Columns saved in the settings are marked visible, and the others keep their current
        // flag. Then each flag is applied, and a saved width is used unless it is missing or -1,
        // in which case the existing width stays.
        for (String s : userSettingService.getCurrentUserSettings().getCampaignTableColumns().keySet()) {
            tableHeadersColapsed.put(s, false);
        }
        for (Map.Entry<String, Boolean> key : tableHeadersColapsed.entrySet()) {

            table.setColumnCollapsed(key.getKey(), key.getValue());

            if (userSettingService.getCurrentUserSettings().getCampaignTableColumns().get(key.getKey()) != null
                    && userSettingService.getCurrentUserSettings().getCampaignTableColumns()
                    .get(key.getKey()) != -1) {
                table.setColumnWidth(key.getKey(),
                        userSettingService.getCurrentUserSettings().getCampaignTableColumns().get(key.getKey()));
            }

        }
    }

    /**
     * Устанавливка ограничения на выбираемые поля объектов (акций)
     */
    protected void initTableFields() {
        // Limits which campaign fields the filter asks for to LoyaltyConstants.TABLE_FIELDS. It is
        // protected so subclasses can change the field list, and it runs once from
        // claraReadyPhase.
        campaignFilter.getCampaignFields().addAll(Arrays.asList(LoyaltyConstants.TABLE_FIELDS));
    }

    /**
     * Клик по кнопке расширенного поиска.
     * Заполняет данные фильтра из формы обычного поиска и отображает окно расширенного поиска
     */
    @SneakyThrows
    @UiHandler("advancedFilterCampaignBtn")
    public void advancedFilterCampaignBtn(Button.ClickEvent event) {
        AbsoluteLayout root = advancedFilterView.getAdvancedFilterRoot();
        Button thisButton = event.getButton();
        filterCampaignBtn.setEnabled(false);
        thisButton.setEnabled(false);
        campaignsTableBlock.addComponentAsFirst(root);
        Cloner cloner = new Cloner();
        CampaignFilter[] oldFilter = {cloner.deepClone(campaignFilter)};
        VOFilterForm filterForm = advancedFilterView.getVoFilterForm();

        //Зануление данных формы расширенного фильтра
        for (Map.Entry<String, Object> e : PropertyUtils.describe(filterForm).entrySet()) {
            if ("class".equals(e.getKey())) {
                continue;
            }
            PropertyUtils.setProperty(filterForm, e.getKey(), null);
        }
        // Runs after the snapshot is taken, so the close callback restores the filter as it was
        // before the saved settings were applied here.
        applyUserFilterSettingsToCampaignFilter();
        filterForm.setStates(campaignFilter.getStates());
        filterForm.setFullTextSearchFilter("");
        filterForm.setDaysOfWeek(new HashSet<>());
        filterForm.setShopLabels(new HashSet<>());
        filterForm.getShopLabels().add(campaignFilterWindow.getTag().getValue());
        // A checkbox value of false means the date limit is in use, and the date is copied. True
        // or null leaves the limit empty. This matches how applyUserFilterSettingsToCampaignFilter
        // treats the Enabled flags.
        if (BooleanUtils.isFalse(campaignFilterWindow.getCheckStartDate().getValue())) {
            filterForm.setDateBegin(campaignFilterWindow.getStartDate().getValue());
        } else {
            filterForm.setDateBegin(null);
        }
        if (BooleanUtils.isFalse(campaignFilterWindow.getCheckEndDate().getValue())) {
            filterForm.setDateEnd(campaignFilterWindow.getEndDate().getValue());
        } else {
            filterForm.setDateEnd(null);
        }
        //Применение фильтра
        advancedFilterView.open(() -> {
            campaignsTableBlock.removeComponent(root);
            filterCampaignBtn.setEnabled(true);
            thisButton.setEnabled(true);
            campaignFilter = oldFilter[0];
            markedForDelete.clear();
            table.setColumnIcon(ColumnHeaders.CHECKBOX.getName(), VaadinIcons.CHECK_CIRCLE_O);
            reloadTable((Campaign) container.firstItemId());
        }, () -> {
            markedForDelete.clear();
            VOFilterForm filterForm1 = advancedFilterView.getVoFilterForm();
            campaignFilter.setNameLike(filterForm1.getFullTextSearchFilter());
            if (filterForm1.getDateBegin() != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(CampaignUtils.convertFromDateTimeFormatWithTime(filterForm1.getDateBegin(),
                        12, 0, 0));
                campaignFilter.setActiveAfter(new Date(calendar.getTimeInMillis()));
            } else {
                campaignFilter.setActiveAfter(null);
            }
            if (filterForm1.getDateEnd() != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(CampaignUtils.convertFromDateTimeFormatWithTime(filterForm1.getDateEnd(),
                        12, 0, 0));
                campaignFilter.setActiveBefore(new Date(calendar.getTimeInMillis()));
            } else {
                campaignFilter.setActiveBefore(null);
            }

            campaignFilter.setWeekDays(filterForm1.getDaysOfWeek());

            if (filterForm1.getConditionTemplate() != null) {
                campaignFilter.setCampaignConditionTemplateIds(new HashSet<>(Collections.singletonList(filterForm1
                        .getConditionTemplate().getId())));
            } else {
                campaignFilter.setCampaignConditionTemplateIds(new HashSet<>());
            }

            if (filterForm1.getResultTemplate() != null) {
                campaignFilter.setCampaignResultTemplateIds(new HashSet<>(Collections.singletonList(filterForm1
                        .getResultTemplate().getId())));
            } else {
                campaignFilter.setCampaignResultTemplateIds(new HashSet<>());
            }
            campaignFilter.setTemplateTags(filterForm1.getResultTemplateTags());
            campaignFilter.setStates(filterForm1.getStates());
            campaignFilter.setShopLabels(filterForm1.getShopLabels());

            campaignFilter.setCampaignObjectTypes(filterForm1.getCampaignObjectTypes());
            reloadTable((Campaign) container.firstItemId(), true);
        }, getResultTemplateApi(), getConditionTemplateApi());
    }

    /**
     * Picks the row to select. It uses the given campaign if the container holds it, otherwise the
     * table's current value if that is still present, otherwise the first row; a null argument
     * also gives the first row. Matching relies on how Campaign defines equality, since reloads
     * insert fresh instances. The chosen row's parent is expanded, and an empty container yields
     * null.
     */
    private void selectCampaign(Campaign campaign) {
        Campaign selected;
        if (!container.getItemIds().isEmpty()) {
            if (campaign != null) {
                if (container.containsId(campaign)) {
                    selected = campaign;
                } else if (table.getValue() != null && container.containsId(table.getValue())) {
                    selected = (Campaign) table.getValue();
                } else {
                    selected = (Campaign) table.firstItemId();
                }
            } else {
                selected = (Campaign) table.firstItemId();
            }
            final Campaign parent = (Campaign) container.getParent(selected);
            if (parent != null) {
                table.setCollapsed(parent, false);
            }
            selectedCampaign = selected;
            // A synthetic item-set change event makes the table rebuild its rows, so the newly
            // expanded children become visible before the table selects and scrolls.
            final Container.ItemSetChangeEvent e = (Serializable & Container.ItemSetChangeEvent) () -> table.getContainerDataSource();
            table.containerItemSetChange(e);
        } else {
            selectedCampaign = null;
        }
        // Selects the row and scrolls it to the top of the visible page. With an empty container,
        // both calls receive null.
        table.select(selectedCampaign);
        table.setCurrentPageFirstItemId(selectedCampaign);
        log.debug("Select campaign - {}", selectedCampaign);
    }

    /**
     * Блокировка кнопок изменения/удаления акции.
     */
    @Override
    public void blockButtons(Campaign campaign) {
        if (container.size() != 0 && campaign != null) {
            LoyaltyUser loyaltyUser = SessionService.getUser();
            editCampaignBtn.setEnabled(LoyaltyStateChangeResolver.canEdit(campaign.getState(), loyaltyUser));
            removeCampaignBtn.setEnabled(!markedForDelete.isEmpty());
            saveTemplateBtn.setEnabled(LoyaltyStateChangeResolver.canCreate(loyaltyUser));
            if (campaign.getCompositeParentId() != null) {
                editCampaignBtn.setEnabled(false);
            } else {
                Campaign draftCampaign = loyaltyTableService.getDraft(campaign.getId(), campaignFilter);
                if (draftCampaign != null) {
                    editCampaignBtn.setEnabled(LoyaltyStateChangeResolver.canEdit(draftCampaign.getState(), loyaltyUser));
                }
            }
            if (campaign.getCampaignType() == Campaign.CampaignType.COMPOSITE) {
                saveTemplateBtn.setEnabled(false);
            }
        } else {
            editCampaignBtn.setEnabled(false);
            removeCampaignBtn.setEnabled(!markedForDelete.isEmpty());
            saveTemplateBtn.setEnabled(false);
        }
    }

    /**
     * Обновление данных таблицы.
     */
    @Override
    public void reloadTable(Campaign campaign) {
        reloadTable(campaign, false);
    }

    /**
     * Обновление данных таблицы.
     *
     * @param isUnselected признак попытки обновления таблицы с целью полного сброса выбранной кампании
     */
    @Override
    public void reloadTable(Campaign campaign, boolean isUnselected) {
        log.debug("Reloading campaign table");
        container.removeAllItems();
        final CampaignPage campaignPage = filterAwareCampaignApi.getCampaignPage(campaignFilter);
        init = true;
        container.fromCampaignPage(campaignPage);
        init = false;
        setParentRelations(container);
        if (sortProperty != null) {
            table.setSortContainerPropertyId(sortProperty);
            table.setSortAscending(sortAscend);
            table.sort();
        }
        if (!isUnselected && campaign != null) {
            selectCampaign(campaign);
            // The actually selected row, which may differ from the argument, drives the info panel
            // and the button states.
            campaign = selectedCampaign;
            showInfoCampaign(campaign);
            blockButtons(campaign);
        } else {
            unselectCampaign();
        }
        log.debug("End reloading campaign table");
    }

    /**
     * Clears the selection in both selectedCampaign and the table, empties the info views and
     * disables the edit and template buttons.
     */
    private void unselectCampaign() {
        selectedCampaign = null;
        table.select(null);
        showInfoCampaign(null);
        blockButtons(null);
    }

    /**
     * Column name generator. The cell gets CSS style names by the campaign type and state.
     *
     * @param itemId the ID of the item
     * @return - the cell component
     */
    protected Component columnNameGenerator(Object itemId) {
        if (init) {
            return new Label();
        }
        HorizontalLayout horizontalLayout = new HorizontalLayout();
        horizontalLayout.addLayoutClickListener(
                (Serializable & LayoutEvents.LayoutClickListener) event -> {
                    if (event.isDoubleClick()) {
                        doubleClick((Campaign) itemId);
                    } else {
                        table.select(itemId);
                    }
                });
        Campaign campaign = (Campaign) itemId;
        horizontalLayout.addStyleName("cmp-label");

        if (campaign.getCampaignType() == Campaign.CampaignType.COMPOSITE) {
            horizontalLayout.addStyleName("cmp-composite");
        } else {
            switch (campaign.getState()) {
                case ACTIVE:
                    if (container.getDrafts().get(campaign.getId()) != null) {
                        horizontalLayout.addStyleName("cmp-active-draft");
                    } else {
                        horizontalLayout.addStyleName("cmp-active");
                    }
                    break;
                case CLOSE:
                    horizontalLayout.addStyleName("cmp-close");
                    break;
                case DRAFT:
                case DRAFT_ACTIVE:
                    horizontalLayout.addStyleName("cmp-draft");
                    break;
                case END_TIME:
                    horizontalLayout.addStyleName("cmp-endTime");
                    break;
                case TO_CONFIRM:
                case TO_CONFIRM_DRAFT_ACTIVE:
                    horizontalLayout.addStyleName("cmp-toConfirm");
                    break;
                default:
                    break;
            }
        }
        // The actualWithAll style applies only to root rows. Both flags are unboxed here, so a
        // campaign must not return null for them.
        if (((Campaign) itemId).getActualWithAll() && ((Campaign) itemId).getCompositeParentId() == null) {
            horizontalLayout.addStyleName("cmp-actualWithAll");
        }
        if (((Campaign) itemId).getMinPriceIgnored()) {
            horizontalLayout.addStyleName("cmp-minPriceIgnored");
        }

        Label label = new Label();
        label.setValue(campaign.getName());
        horizontalLayout.addComponent(label);
        return horizontalLayout;
    }

    /**
     * Called after every container fill and before sorting. Overrides can set parent links among
     * the loaded campaigns.
     */
    protected void setParentRelations(ExtendedHierarchicalContainer campaignContainer) {
        // The default implementation is a NOOP method, to be overridden by the subclasses
    }

    /**
     * Метод действий выполняющийся по клику кнопки фильтра.
     */
    private void filterClickMethod() {
        log.info("Filter click ");
        List<ShopGroupLabel> csTags = new ArrayList<>();
        LoyaltyUser user = SessionService.getUser();
        try {
            csTags.addAll(restCampaignDataApi.getDiscountGroupsWithTags(user));
        } catch (ClientException ex) {
            log.error("Не удалось загрузить метки");
        }

        if (Objects.nonNull(selectedCampaign) && CollectionUtils.isNotEmpty(selectedCampaign.getCampaignCatalogs())) {
            loyaltyTableService.mergeTagsGroup(csTags, true, selectedCampaign.getShopGroupLabels());
        }

        campaignFilterWindow.setTagGroups(csTags);
        campaignFilterWindow.showWindow();
    }

    /**
     * Delete the campaign(s) marked for the deletion
     */
    protected void removeCampaignBtn() {
        // A LinkedHashMap keeps the results in the order they were recorded, which is the order
        // the results window receives them.
        final Map<Campaign, String> removeResults = new LinkedHashMap<>();
        final List<? extends Campaign> itemIds = (List<? extends Campaign>) container.getItemIds();

        final ExecutionLongRunnable longRunnable = (currentUI, longOperation) -> {
            final List<String> compositeParentIds = new ArrayList<>();
            for (String markedCampaignId : markedForDelete) {
                final Campaign markedCampaign = itemIds.stream()
                        .filter(item -> item.getId().equals(markedCampaignId))
                        .findFirst().orElse(null);
                if (!restCampaignDataApi.isAccessServer()) {
                    currentUI.access(() -> Notification.show(
                            "Нет связи с кассовым сервером. Обратитесь к администратору.",
                            Notification.Type.TRAY_NOTIFICATION));
                    return;
                }
                Campaign syncedCampaign = null;
                if (markedCampaign != null) {
                    syncedCampaign = loyaltyTableService.syncCampaignState(getCampaignApi(), markedCampaign);
                }

                try {
                    if (syncedCampaign != null && !loyaltyTableService.isCampaignBlock(syncedCampaign)) {
                        final Collection<Campaign> removeResult = removeCampaignOk(syncedCampaign);
                        removeResult.forEach(result -> {
                            removeResults.put(result, SUCCESS_MESSAGE);
                        });
                        // The composite parent is remembered so that, once all deletions finish,
                        // an emptied composite can be removed too.
                        if (syncedCampaign.getCompositeParentId() != null) {
                            compositeParentIds.add(markedCampaign.getCompositeParentId());
                        }
                    }
                } catch (BSCampaignBlockedException | RuntimeException e) {
                    removeResults.put(syncedCampaign, "Не удалось удалить акцию");
                }
            }
            // Cleanup after the loop: marks and icon are reset, results are shown, and the
            // selection and info panel are cleared. The event carries every campaign in the
            // results, failures included, so other sessions can reload.
            markedForDelete.clear();
            table.setColumnIcon(ColumnHeaders.CHECKBOX.getName(), VaadinIcons.CHECK_CIRCLE_O);
            showRemoveResults(removeResults, currentUI);
            table.refreshRowCache();
            showInfoCampaign(null);
            setSelectedCampaign(null);
            blockButtons(null);
            table.unselect(table.getValue());
            eventManager.publish(new RemoveCampaignsEvent(new ArrayList<>(removeResults.keySet()),
                    currentUI.getSession()));
            // For each remembered parent, the remaining children are looked up in the discount
            // store, then in the bonus store. Only when both return none is the composite removed
            // and the table reloaded. For example, deleting child A of composite P while child B
            // remains keeps P.
            if (!compositeParentIds.isEmpty()) {
                for (String compositeParentId : compositeParentIds) {
                    List<Campaign> childCampaigns = discountCampaignMongoApi.getCampaignsByCompositeParentId(compositeParentId);
                    if (childCampaigns.isEmpty()) {
                        childCampaigns = bonusCampaignMongoApi.getCampaignsByCompositeParentId(compositeParentId);
                    }
                    if (childCampaigns.isEmpty()) {
                        compositeCampaignApi.removeCompositeCampaign(compositeParentId);
                        reloadTable(null);
                    }
                }
            }
        };
        longRequestService.run(UI.getCurrent(), "Удаление выбранных акций", longRunnable);
    }

    /**
     * The results window's callback runs the table callback only when one has been set.
     */
    private void showRemoveResults(Map<Campaign, String> removeResults, UI ui) {
        removeCampaignResultsView.setSuccessTableMessage("Успешно удаленные акции");
        removeCampaignResultsView.setFailTableMessage("Не удалось удалить акций");
        removeCampaignResultsView.showRemoveWindow(removeResults, ui, () -> {
            if (callback != null) {
                callback.exec();
            }
        });
    }

    /**
     * Sets the action run when the removal results window reports back.
     */
    public void setCallback(LoyalltyTableCallback callback) {
        this.callback = callback;
    }

    /**
     * Метод для сохранения кампании в шаблон
     */
    private void saveCampaignToTemplate() {
        log.info("Save campaign to template click");
        if (!restCampaignDataApi.isAccessServer()) {
            Notification.show("Нет связи с кассовым сервером. Обратитесь к администратору.",
                    Notification.Type.TRAY_NOTIFICATION);
            return;
        }
        final Campaign syncedCampaign = loyaltyTableService.syncCampaignState(getCampaignApi(),
                (Campaign) table.getValue());
        if (!ObjectUtils.isEmpty(syncedCampaign)) {
            longRequestService.run(UI.getCurrent(), "Сохранение акции в шаблон",
                    (currentUI, longOperation) -> {
                        getCampaignApi().createTemplateCampaign(syncedCampaign);
                        currentUI.access(() -> Notification.show("Шаблон успешно сохранен!",
                                Notification.Type.HUMANIZED_MESSAGE));
                        log.info("{}: Campaign saved as template {}.",
                                slidePanelService.getCurrentExpanded(), syncedCampaign.getId());
                    });
        }
    }

    /**
     * Installs a CampaignViewCallback on the edit builder, so a campaign created from a template
     * is saved and reloaded into this table, then shows the template view.
     */
    private void addCampaignFromTemplate() {
        if (!restCampaignDataApi.isAccessServer()) {
            Notification.show("Нет связи с кассовым сервером. Обратитесь к администратору.",
                    Notification.Type.TRAY_NOTIFICATION);
            return;
        }
        log.info("{}: Transition to the campaign templates form.", slidePanelService.getCurrentExpanded());
        getCampaignEditViewStateBuilder().setCallback(new CampaignViewCallback());
        getCampaignTemplateView().activateViewState();
    }

    /**
     * Method for editing a campaign.
     */
    private boolean editCampaign(Campaign selected) {
        if (ObjectUtils.isEmpty(selected)) {
            Notification.show("Невозможно отредактировать", "Не выбрана акция",
                    Notification.Type.WARNING_MESSAGE);
            return false;
        }

        if (!restCampaignDataApi.isAccessServer()) {
            Notification.show("Нет связи с кассовым сервером. Обратитесь к администратору.",
                    Notification.Type.TRAY_NOTIFICATION);
            return false;
        }
        final Campaign syncedCampaign = loyaltyTableService.syncCampaignState(getCampaignApi(), selected);
        if (syncedCampaign != null) {
            final LoyaltyUser loyaltyUser = SessionService.getUser();
            if (syncedCampaign.getState() == CampaignState.ACTIVE) {
                final Campaign draftCampaign = loyaltyTableService.getDraft(syncedCampaign.getId(),
                        campaignFilter);
                if (draftCampaign != null) {
                    final boolean canEdit = LoyaltyStateChangeResolver.canEdit(draftCampaign.getState(),
                            loyaltyUser);
                    if (canEdit) {
                        openEditCampaignForm(draftCampaign);
                    }
                    return syncedCampaign.getCompositeParentId() == null;
                }

            } else {
                final boolean canEdit = LoyaltyStateChangeResolver.canEdit(
                        syncedCampaign.getState(), loyaltyUser);
                if (canEdit) {
                    openEditCampaignForm(syncedCampaign);
                    return syncedCampaign.getCompositeParentId() == null;
                }
            }
        } else {
            refreshDeprecatedCampaigns(selected.getName());
        }
        return false;
    }

    /**
     * Warns that the chosen campaign was changed or deleted elsewhere, then reloads with no
     * selection.
     */
    private void refreshDeprecatedCampaigns(String selectedName) {
        Notification.show("Данные устарели", "Выбранная акция '" + selectedName + "' была изменена или удалена другим пользователем или другим процессом",
                Notification.Type.WARNING_MESSAGE);
        reloadTable(null);
    }

    /**
     * Открытие окна редактирования кампании
     *
     * @param editCampaign кампания для которой открывается форма редактирования
     */
    protected void openEditCampaignForm(Campaign editCampaign) {
        final CampaignLockInfo campaignLockInfo = loyaltyTableService.getCurrentCampaignInfo();
        final CampaignLock campaignLock = getCampaignLockApi().lockCampaign(editCampaign.getId(),
                SessionService.getUser().getUid(), campaignLockInfo);
        if (campaignLock != null && (!campaignLock.getUserUid().equals(
                SessionService.getUser().getUid())
                || !campaignLock.getCampaignLockInfo().equals(campaignLockInfo))) {

            loyaltyTableService.getNotificationCampaignLock(campaignLock).show(Page.getCurrent());
            return;
        }
        log.info("{}: Transition to the campaign edit form. Selected campaign id {}.",
                slidePanelService.getCurrentExpanded(), editCampaign.getId());
        getCampaignEditViewStateBuilder().setResult(editCampaign);
        getCampaignEditViewStateBuilder().setCallback(new CampaignViewCallback());
        if (editCampaign.getState() == CampaignState.DRAFT) {
            getCampaignEditViewStateBuilder().setMode(ModeForm.Mode.EDIT);
        } else {
            getCampaignEditViewStateBuilder().setMode(ModeForm.Mode.EDIT_DRAFT_ACTIVE);
        }
        getCampaignEditViewStateBuilder().activateViewState();
    }

    /**
     * Open the campaign adding form.
     */
    private void addCampaign() {
        if (!restCampaignDataApi.isAccessServer()) {
            Notification.show("Нет связи с кассовым сервером. Обратитесь к администратору.",
                    Notification.Type.TRAY_NOTIFICATION);
            return;
        }
        log.info("{}: Transition to the campaign add form.", slidePanelService.getCurrentExpanded());
        final SlidePanelService.Location location = getCampaignEditViewStateBuilder().getViewLocation();
        final Panel pan = slidePanelService.getTargetPanel(location);
        getCampaignEditViewStateBuilder().setTargetComponent(pan);
        slidePanelService.setExpanded(location, true);
        getCampaignEditViewStateBuilder().setCallback(new CampaignViewCallback());
        getCampaignEditViewStateBuilder().setResult(null);
        getCampaignEditViewStateBuilder().setMode(ModeForm.Mode.ADD);
        getCampaignEditViewStateBuilder().activateViewState();
    }

    /**
     * Удаляет акцию Если удалили настоящую акцию, удаляет ее черновик если нет черновика - удаляет
     * настоящую если удаляет черновик - удаляет только черновик
     *
     * @param markedCampaign выбранная кампания для удаления
     */
    protected Collection<Campaign> removeCampaignOk(Campaign markedCampaign) throws BSCampaignBlockedException {
        Collection<Campaign> removeResult = new ArrayList<>();
        if (Boolean.FALSE.equals(restCampaignDataApi.isAccessServer())) {
            Notification.show("Нет связи с кассовым сервером. Обратитесь к администратору.",
                    Notification.Type.TRAY_NOTIFICATION);
            return removeResult;
        }

        try {
            if (markedCampaign.getState() == CampaignState.ACTIVE) {

                final CampaignFilter filter = new CampaignFilter();
                filter.setParentId(markedCampaign.getId());
                filter.getCollections().addAll(campaignFilter.getCollections());
                final List<Campaign> campaigns = filterAwareCampaignApi.findCampaigns(filter);
                for (Campaign campaign : campaigns) {
                    log.info("{}: Attempt to remove the active campaign {}.",
                            slidePanelService.getCurrentExpanded(), campaign.getName());
                    getCampaignApi().removeCampaign(campaign.getId());
                    container.removeItem(campaign);
                    removeResult.add(campaign);
                }
                container.getDrafts().remove(markedCampaign.getId());
            } else {
                log.info("{}: Attempt to remove the campaign {}.", slidePanelService.getCurrentExpanded(),
                        markedCampaign.getName());
                getCampaignApi().removeCampaign(markedCampaign.getId());
                container.removeItem(markedCampaign);
                removeResult.add(markedCampaign);
            }
            log.info("{}: Campaign(s) have been removed.", slidePanelService.getCurrentExpanded());
        } catch (Exception ex) {
            log.error("Unable to remove the campaign", ex);
            throw new IllegalStateException("Unable to remove the campaign", ex);
        }
        return removeResult;
    }

    /**
     * Campaign table value change event handler
     *
     * @param campaign selected value
     */
    private void tableValueChange(Campaign campaign) {
        if (!table.isMultiSelect()) {
            if (campaign != null && !campaign.equals(selectedCampaign)) {
                selectedCampaign = campaign;
                log.debug("Table click selected campaign: {}.", campaign);
                showInfoCampaign(campaign);
                blockButtons(campaign);
            }
        } else {
            log.error("VALUE: {}", campaign);
        }
    }

    /**
     * Обработчик двойного клика
     */
    private void doubleClick(Campaign clickedCampaign) {
        if (clickedCampaign != null) {
            editCampaignBtn.setEnabled(false);
            boolean isPossibleEdit = editCampaign(clickedCampaign);
            editCampaignBtn.setEnabled(isPossibleEdit);
        }
    }

    /**
     * Обработчик изменения состояния столбца
     *
     * @param propertyId ключ
     * @param collapsed  значение collapsed
     */
    private void tableColumnCollapsed(String propertyId, Boolean collapsed) {
        int count = 0;
        tableHeadersColapsed.put(propertyId, collapsed);
        for (Map.Entry<String, Boolean> entry : tableHeadersColapsed.entrySet()) {

            if (!entry.getValue())
                count++;

        }

        if (count < 1) {
            table.setColumnCollapsed(propertyId, false);
        }
        UserSettings userSettings = userSettingService.getCurrentUserSettings();
        if (!collapsed) {
            if (!userSettings.getCampaignTableColumns().containsKey(propertyId)) {
                userSettings.getCampaignTableColumns().put(propertyId, table.getColumnWidth(propertyId));
            }
        } else if (userSettings.getCampaignTableColumns().containsKey(propertyId)) {
            userSettings.getCampaignTableColumns().remove(propertyId);
        }
        userSettingService.save(userSettings);
    }

    /**
     * Rewrites the state, date and shop label conditions of campaignFilter from the saved user
     * settings. A date limit is used only when its Enabled flag is false. DRAFT_ACTIVE and
     * TO_CONFIRM_DRAFT_ACTIVE are always excluded from the results. The single saved tag becomes
     * the only shop label, so a missing tag leaves a null element in the set.
     */
    private void applyUserFilterSettingsToCampaignFilter() {
        List<CampaignState> states = new ArrayList<>();
        log.debug("Applying user status filter settings to campaign table");
        final UserSettings userSettings = userSettingService.getCurrentUserSettings();
        if (userSettings.getFilterTableStatus() != null) {
            states.addAll(userSettings.getFilterTableStatus());
        }
        Date start = null;
        log.debug("Applying user dates filter settings to campaign table");
        if (!userSettings.getFilterTableTimeRangeBeginDateEnabled()) {
            start = userSettings.getFilterTableTimeRangeBeginDate();
        }
        Date fin = null;
        if (!userSettings.getFilterTableTimeRangeEndDateEnabled()) {
            fin = userSettings.getFilterTableTimeRangeEndDate();
        }

        campaignFilter.setStates(new HashSet<>());
        campaignFilter.getStates().addAll(states);
        campaignFilter.setActiveAfter(start);
        campaignFilter.setActiveBefore(fin);
        campaignFilter.setStatesExcluded(new HashSet<>(Arrays.asList(CampaignState.DRAFT_ACTIVE,
                CampaignState.TO_CONFIRM_DRAFT_ACTIVE)));

        List<ShopLabel> shopLabels = new ArrayList<>();
        shopLabels.add(userSettings.getFilerTag());

        campaignFilter.setShopLabels(new HashSet<>());
        campaignFilter.getShopLabels().addAll(shopLabels);
    }

    /**
     * Only a campaign with an id is synced with the server. If it no longer syncs, the stale
     * notice and reload follow, and the views receive null. Otherwise its draft is fetched, both
     * are passed to the info views, and the draft panel is shown only when a draft exists.
     */
    private void showInfoCampaign(Campaign campaign) {
        Campaign draftCampaign = null;
        if (!ObjectUtils.isEmpty(campaign) && !StringUtils.isEmpty(campaign.getId())) {
            final String name = campaign.getName();
            campaign = loyaltyTableService.syncCampaignState(getCampaignApi(), campaign);
            if (campaign == null) {
                refreshDeprecatedCampaigns(name);
            } else {
                draftCampaign = loyaltyTableService.getDraft(campaign.getId(), campaignFilter);
            }

        }
        commonCampaignInfoView.showInfoCampaign(campaign, draftCampaign);
        // show-hide drafts panel
        sideInfoPanel.showPanel(draftCampaign != null);
        draftCampaignInfoView.setInfoDraftActive(campaign, draftCampaign);

    }

    @Override
    public void replaceSelectedCampaignWithNewCampaign(Campaign campaign) {
        container.addItem(campaign);
        if (StringUtils.isEmpty(campaign.getCompositeParentId())) {
            container.moveAfterSibling(campaign, getSelectedCampaign());
        }
        removeSelectedCampaignFromContainer();
        reloadTable(campaign);
    }

    @Override
    public boolean removeSelectedCampaignFromContainer() {
        showInfoCampaign(null);
        return container.removeItem(getSelectedCampaign());
    }

    @Override
    public void updateCampaign(Campaign campaign) {
        if (campaign.getState() == CampaignState.DRAFT_ACTIVE) {
            container.getDrafts().put(campaign.getId(), campaign);
        } else {
            final Object parent = container.getParent(selectedCampaign);
            final List<?> siblings = new ArrayList<>(parent == null ? container.rootItemIds() : container.getChildren(parent));
            final int index = siblings.indexOf(selectedCampaign);
            container.removeItem(selectedCampaign);
            container.addItem(campaign);
            container.setParent(campaign, parent);
            container.moveAfterSibling(campaign, index > 0 ? siblings.get(index - 1) : null);
        }
        selectCampaign(campaign);
        campaign = selectedCampaign;
        showInfoCampaign(campaign);
        blockButtons(campaign);
    }

    /**
     * A campaign is blocked from deletion when the user may not remove it (judged on the draft's
     * state if there is a draft). It is also blocked when it is ACTIVE without a draft, ACTIVE
     * with a draft in TO_CONFIRM_DRAFT_ACTIVE, or in TO_CONFIRM. So an ACTIVE campaign can be
     * marked only when it has a removable draft in another state. Each call fetches the draft,
     * which adds one lookup per row during select-all.
     */
    private Boolean isBlocked(Campaign campaign) {
        final CampaignState campaignState = campaign.getState();
        final Campaign draftCampaign = loyaltyTableService.getDraft(campaign.getId(), campaignFilter);
        final boolean canRemove = draftCampaign == null ?
                LoyaltyStateChangeResolver.canRemove(campaign.getState(), SessionService.getUser())
                : LoyaltyStateChangeResolver.canRemove(draftCampaign.getState(), SessionService.getUser());
        return
                !canRemove ||
                        (campaignState == CampaignState.ACTIVE && draftCampaign != null && draftCampaign.getState() == CampaignState.TO_CONFIRM_DRAFT_ACTIVE) ||
                        (campaignState == CampaignState.ACTIVE && draftCampaign == null) ||
                        (campaignState == CampaignState.TO_CONFIRM);

    }

    @Override
    public Button getAddCampaignBtn() {
        return addCampaignBtn;
    }

    @Override
    public Button getSaveTemplate() {
        return saveTemplateBtn;
    }

    @Override
    public Button getAddCampaignTemplateBtn() {
        return addCampaignTemplateBtn;
    }

    @Override
    public SingleComponentContainer getTargetComponent() {
        return target;
    }

    @Override
    public void setTargetComponent(SingleComponentContainer component) {
        target = component;
    }

    @Override
    public Campaign getCampaign() {
        return selectedCampaign;
    }

    @Override
    public void setCampaign(Campaign campaign) {
        selectedCampaign = campaign;
    }

    @Override
    public Button getEditCampaignBtn() {
        return editCampaignBtn;
    }

    @Override
    public IHeaderViewStateBuilder getHeaderViewStateBuilder() {
        return headerViewStateBuilder;
    }

    public Campaign getSelectedCampaign() {
        return selectedCampaign;
    }

    public void setSelectedCampaign(Campaign selectedCampaign) {
        this.selectedCampaign = selectedCampaign;
    }

    public CampaignFilter getCampaignFilter() {
        return campaignFilter;
    }

    public ICampaignLockApi getCampaignLockApi() {
        return campaignLockApi;
    }

    @Override
    public ColumnCollapsedObservableTable getCampaignTable() {
        return table;
    }

    @Override
    public Button getRemoveCampaignBtn() {
        return removeCampaignBtn;
    }

    @Override
    public boolean isMarked(String id) {
        return markedForDelete.contains(id);
    }

    /**
     * Ignores events when this view is not attached to a UI, or when the event came from this
     * session. If the selected campaign is among those removed, the reload selects nothing;
     * otherwise it keeps the selection. The reload runs through this view's UI.access, and
     * synchronized keeps the handlers on this builder from running together.
     */
    @Subscribe
    private synchronized void removeCampaignsEvent(RemoveCampaignsEvent event) {
        if (campaignsRoot.getUI() != null && !Objects.equals(campaignsRoot.getUI().getSession(), event.getSourceSession())) {
            boolean isRemovedSelectedCampaign = selectedCampaign != null && event.getCampaigns().contains(selectedCampaign);
            if (isRemovedSelectedCampaign) {
                campaignsRoot.getUI().access(() -> reloadTable(null, true));
            } else {
                campaignsRoot.getUI().access(() -> reloadTable(selectedCampaign, Objects.isNull(selectedCampaign)));
            }
        }
    }

    /**
     * Reloads for saves made in other sessions, keeping the current selection, or selecting
     * nothing when there is none.
     */
    @Subscribe
    private synchronized void saveCampaignsEvent(SaveCampaignsEvent event) {
        if (campaignsRoot.getUI() != null && !Objects.equals(campaignsRoot.getUI().getSession(), event.getSourceSession())) {
            campaignsRoot.getUI().access(() -> reloadTable(selectedCampaign, Objects.isNull(selectedCampaign)));
        }
    }

    /**
     * Same rule as for saves: ignore this session's own events, otherwise reload keeping the
     * selection.
     */
    @Subscribe
    private synchronized void updateCampaignsEvent(UpdateCampaignsEvent event) {
        if (campaignsRoot.getUI() != null && !Objects.equals(campaignsRoot.getUI().getSession(), event.getSourceSession())) {
            campaignsRoot.getUI().access(() -> reloadTable(selectedCampaign, Objects.isNull(selectedCampaign)));
        }
    }

    /**
     * Each constant pairs a container property and column key (name) with its header caption
     * (value). CHECKBOX has an empty caption because its header shows only an icon.
     */
    private enum ColumnHeaders {

        CHECKBOX("checkBox", ""),
        NAME("name", "Название"),
        CREATE("create", "Дата создания"),
        BEGIN("begin", "Дата начала"),
        END("end", "Дата окончания"),
        ID("id", "ID"),
        CODE("code", "Код"),
        STATE("state", "Статус");

        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        ColumnHeaders(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    /**
     * Builds one checkbox per row, preset from markedForDelete. The listener acts only on user
     * changes, so programmatic setValue calls do not re-run it. A blocked campaign is unticked
     * again with a notice. Ticking a composite cascades the marks to its non-blocked children and
     * reloads, so their checkboxes are redrawn. Ticking a child removes its parent's mark. The
     * button states are updated last.
     */
    protected class CheckBoxSelectionGenerator implements Table.ColumnGenerator {
        @Override
        public Object generateCell(Table source, Object itemId, Object columnId) {
            final CheckBox flag = new CheckBox();
            final String markedId = ((Campaign) itemId).getId();
            flag.addValueChangeListener((Serializable & HasValue.ValueChangeListener<Boolean>) event -> {
                if (event.isUserOriginated()) {
                    table.select(itemId);
                    if (Boolean.TRUE.equals(isBlocked((Campaign) itemId))) {
                        flag.setValue(false);
                        markedForDelete.remove(markedId);
                        Notification.show("Акция должна быть черновиком, прервана или завершена!");
                    } else if (Boolean.TRUE.equals(flag.getValue()) && !markedForDelete.contains(markedId)) {
                        markedForDelete.add(markedId);
                    } else if (Boolean.FALSE.equals(flag.getValue()) && markedForDelete.contains(markedId)) {
                        markedForDelete.remove(markedId);
                    }

                    // A composite row's children are looked up in the discount store first, and in
                    // the bonus store only when that returns none.
                    if (itemId instanceof DummyCompositeCampaign) {
                        List<Campaign> childCampaign = discountCampaignMongoApi.getCampaignsByCompositeParentId(((DummyCompositeCampaign) itemId)
                                .getId());
                        if (childCampaign.isEmpty()) {
                            childCampaign = bonusCampaignMongoApi.getCampaignsByCompositeParentId(((DummyCompositeCampaign) itemId)
                                    .getId());
                        }
                        for (Campaign child : childCampaign) {
                            if (Boolean.TRUE.equals(flag.getValue()) && Boolean.FALSE.equals(isBlocked(child))) {
                                markedForDelete.add(child.getId());
                            } else if (Boolean.FALSE.equals(flag.getValue()) && markedForDelete.contains(child.getId())) {
                                markedForDelete.remove(child.getId());
                            }
                        }
                        reloadTable((Campaign) itemId);
                    }
                    if (((Campaign) itemId).getCompositeParentId() != null) {
                        markedForDelete.remove(((Campaign) itemId).getCompositeParentId());
                    }
                    blockButtons((Campaign) itemId);
                }
            });
            flag.setValue(markedForDelete.contains(markedId));
            return flag;
        }
    }

    /**
     * Both the accept and edit callbacks save through the campaign API. A ServiceLoyaltyException
     * is shown as an error, but the campaign is still selected and the table reloaded. Other
     * exceptions propagate to the caller.
     */
    private class CampaignViewCallback implements CampaignFormCallback {

        @Override
        public void accept(Campaign campaign) {
            apply(campaign);
        }

        @Override
        public void edit(Campaign campaign) {
            apply(campaign);
        }

        private void apply(Campaign campaign) {
            try {
                getCampaignApi().saveCampaign(campaign);
            } catch (ServiceLoyaltyException ex) {
                Notification.show(ex.getMessage(), Notification.Type.ERROR_MESSAGE);
            }
            selectedCampaign = campaign;
            reloadTable(campaign);
        }
    }

    /**
     * The action stored by setCallback and run by showRemoveResults once the removal results
     * window reports back.
     */
    interface LoyalltyTableCallback extends Serializable {
        void exec();
    }

}
