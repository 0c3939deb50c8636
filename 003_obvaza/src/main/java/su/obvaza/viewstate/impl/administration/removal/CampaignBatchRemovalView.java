/*
 * Builds a session-scoped admin screen that deletes loyalty campaigns in bulk and schedules their
 * automatic removal. claraReadyPhase wires the template-bound widgets once. The status and type
 * checkboxes and the finish date feed constructFilter, which drives both the search in
 * processFilteredTable and the deletion confirmed in the modal window. Search results live in the
 * campaigns list behind the grid and in campaignsMap. removeCampaigns collects the ids ticked in
 * the grid and is emptied on each search click, on window close and on activation. The scheduling
 * part reads and writes removal properties through propertiesApi and starts or stops
 * removalCampaignScheduler as its checkbox changes.
 */
package su.obvaza.viewstate.impl.administration.removal;

import com.vaadin.data.HasValue;
import com.vaadin.data.ValueProvider;
import com.vaadin.data.provider.ListDataProvider;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Grid;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.SingleComponentContainer;
import com.vaadin.ui.UI;
import com.vaadin.ui.Window;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.ui.CheckBox;
import com.vaadin.v7.ui.DateField;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.quartz.CronExpression;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.springframework.web.context.WebApplicationContext;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.ICampaignBatchRemovalApi;
import su.obvaza.loyalty.api.IPropertiesApi;
import su.obvaza.loyalty.api.IRemovalCampaignSchedulerApi;
import su.obvaza.loyalty.api.models.VOPartialCampaign;
import su.obvaza.loyalty.api.models.catalogs.Catalog;
import su.obvaza.loyalty.api.models.utils.LoyaltyConstants;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.utils.BatchRemovalFilter;
import su.obvaza.viewstate.SingleComponentViewStateBuilder;
import su.obvaza.viewstate.impl.RemovalCronValue;
import su.obvaza.viewstate.impl.validator.CronValidator;
import su.obvaza.viewstate.impl.validator.IntValidator;

@Component
@ClaraWired(templates = "multi-campaign-removal-form.xml")
@Scope(value = WebApplicationContext.SCOPE_SESSION, proxyMode = ScopedProxyMode.NO)
public class CampaignBatchRemovalView implements SingleComponentViewStateBuilder {

    private static final Logger log = LoggerFactory.getLogger(CampaignBatchRemovalView.class);
    /**
     * Profile name passed to saveProperties whenever the scheduling checkbox persists its
     * settings.
     */
    private static final String CURRENT_PROFILE = "default";

    /**
     * Container that activateViewState puts the panel into; setTargetComponent must set it first.
     */
    private SingleComponentContainer target;

    @UiField("MultiCampaignRemoval")
    private Panel multiCampaignRemoval;

    @UiField
    private VerticalLayout statusFormLayout;

    @UiField
    private VerticalLayout campaignTypeFormLayout;

    @UiField
    private Button searchTargetCampaignsBtn;

    @UiField
    private DateField campaignFinishedDate;

    @UiField
    private Grid<VOPartialCampaign> targetCampaignTable;

    @UiField
    private Panel removalWarningWindowPanel;

    @UiField
    private Button acceptButton;

    @UiField
    private Button rejectButton;

    @UiField
    private VerticalLayout warningsList;

    @UiField
    private Button removeSelectedTargetCampaignsBtn;
    @UiField
    private Button removeAllTargetCampaignsBtn;

    @UiField
    private TextField schedulingRemovalCampaignTextField;

    @UiField("schedulingRemovalCampaignCheckbox")
    private CheckBox schedulingRemovalCampaignCheckbox;

    /**
     * Property keys shared with propertiesApi: the enable flag, stored as the text true or false,
     * the Quartz cron for scheduled removal, and the value of the days field.
     */
    public static final String REMOVAL_CAMPAIGN_ENABLE = "removalCampaign.enable";
    public static final String QUARTZ_CRON_REMOVAL_CAMPAIGN = "quartz.cronRemovalCampaign";
    public static final String REMOVAL_CAMPAIGN_QUANTITY_DAYS = "removalCampaign.quantityDays";
    @Autowired
    private IPropertiesApi propertiesApi;
    @Autowired
    private IRemovalCampaignSchedulerApi removalCampaignScheduler;

    @UiField("chooseTime")
    private ComboBox<RemovalCronValue> chooseTime;

    @UiField("timeQuartz")
    private TextField timeQuartz;

    @UiField("nextTimeLabel")
    private Label nextTimeLabel;

    @UiField("updateNextTimeBtn")
    private Button updateNextTimeBtn;


    /**
     * Confirmation dialog built once in claraReadyPhase and reused; its warning lines are rebuilt
     * each time it opens.
     */
    private Window removalWindow;

    /**
     * Grid data provider that wraps the campaigns list itself, so results change by mutating that
     * list in place and calling refreshAll, not by replacing it.
     */
    private ListDataProvider<VOPartialCampaign> container;

    private List<VOPartialCampaign> campaigns;

    /**
     * Campaigns of the last search keyed by id, used to find the catalogs of ticked campaigns.
     */
    private Map<String, VOPartialCampaign> campaignsMap;

    @Autowired
    private ICampaignBatchRemovalApi campaignBatchRemovalApi;

    /**
     * Checkboxes from the status and type layouts; the data value of each checked box becomes a
     * filter value.
     */
    private Set<CheckBox> states = new HashSet<>();
    private Set<CheckBox> types = new HashSet<>();

    /**
     * Ids ticked in the grid; created in claraReadyPhase, so activateViewState and the listeners
     * depend on that phase having run.
     */
    private List<String> removeCampaigns;

    /**
     * Shared formatter for the grid date columns and the finish-date filter value, both in
     * day.month.year - hour:minute form.
     */
    private DateFormat df = new SimpleDateFormat("dd.MM.yyyy - HH:mm");

    @Override
    public SingleComponentContainer getTargetComponent() {
        return target;
    }

    @Override
    public void setTargetComponent(SingleComponentContainer component) {
        this.target = component;
    }

    @Override
    public void activateViewState() {
        target.setContent(multiCampaignRemoval);
        // Starts each visit with no ticked campaign ids.
        removeCampaigns.clear();
    }

    @Override
    public void claraReadyPhase() {
        // Заполнение множества состояний кампаний для проверки флажков
        for (int i = 0; i < statusFormLayout.getComponentCount(); i++) {
            // Every child of the layout is cast to the v7 CheckBox, so the template must place
            // nothing else there, and each box needs data for constructFilter.
            states.add((CheckBox) statusFormLayout.getComponent(i));
        }

        // Заполнение множества типов для проверки флажков
        for (int i = 0; i < campaignTypeFormLayout.getComponentCount(); i++) {
            types.add((CheckBox) campaignTypeFormLayout.getComponent(i));
        }

        // A new search discards ticks before reloading, since they refer to the previous result.
        searchTargetCampaignsBtn.addClickListener((Button.ClickListener & Serializable) event -> {
            removeCampaigns.clear();
            processFilteredTable();
        });

        // Панель с отображением действий, которые будут произведены
        // при подтверждении удаления
        removalWindow = new Window("Удаление акций");
        removalWindow.setModal(true);
        removalWindow.setHeight(300.0f, Sizeable.Unit.PIXELS);
        removalWindow.setWidth(500.0f, Sizeable.Unit.PIXELS);
        removalWindow.setResizable(false);
        removalWindow.setContent(removalWarningWindowPanel);
        // Closing by any route, including accept and reject, empties the tick list.
        removalWindow.addCloseListener((Window.CloseListener & Serializable) e -> removeCampaigns.clear());
        removalWarningWindowPanel.setVisible(true);

        rejectButton.addClickListener((Button.ClickListener & Serializable) event -> removalWindow.close());

        acceptButton.addClickListener((Button.ClickListener & Serializable) event -> {
            // Удаляем сначала каталоги, затем кампании
            campaignBatchRemovalApi.removeCatalogs(findCatalogIdsToRemove());
            // Both removals must run before close, because the close listener clears
            // removeCampaigns, which feeds the catalog lookup and the id part of the filter. With
            // nothing ticked, as after remove-all, no catalog ids are collected.
            campaignBatchRemovalApi.removeCampaignsMatchingFilter(constructFilter());
            removalWindow.close();
            // Re-runs the search with the same criteria so the grid shows what remains.
            processFilteredTable();
            Notification.show("Акции успешно удалены", Notification.Type.TRAY_NOTIFICATION);
        });

        // Удаление выбранных кампаний
        removeSelectedTargetCampaignsBtn.addClickListener((Button.ClickListener & Serializable) event -> processRemovalWindow(false));

        campaigns = new ArrayList<>();
        // The provider keeps this list, so processFilteredTable refills it instead of assigning a
        // new one.
        container = new ListDataProvider<>(campaigns);

        campaignsMap = new HashMap<>();

        // Отображение найденных кампаний
        targetCampaignTable.addColumn((ValueProvider & Serializable) campaign -> ((VOPartialCampaign) campaign).getId())
            .setCaption("Идентификатор").setHidable(false);
        targetCampaignTable.addColumn((ValueProvider & Serializable) campaign -> ((VOPartialCampaign) campaign).getName())
            .setCaption("Название").setHidable(false).setWidth(650.0);
        targetCampaignTable.addColumn((ValueProvider & Serializable) campaign -> ((VOPartialCampaign )campaign).getCampaignType().getLocalName())
            .setCaption("Тип").setHidable(false);
        targetCampaignTable.addColumn((ValueProvider & Serializable) campaign -> ((VOPartialCampaign )campaign).getState().getValue())
            .setCaption("Статус").setHidable(false);
        // A missing begin or end date shows the placeholder text instead of being formatted.
        targetCampaignTable.addColumn((ValueProvider & Serializable) campaign -> {
            VOPartialCampaign voPartialCampaign = (VOPartialCampaign) campaign;
            return Objects.nonNull(voPartialCampaign.getBegin()) ? df.format(voPartialCampaign.getBegin()) : "Не указано";
        }).setCaption("Начало действия").setHidable(false);
        targetCampaignTable.addColumn((ValueProvider & Serializable) campaign -> {
            VOPartialCampaign voPartialCampaign = (VOPartialCampaign) campaign;
            return Objects.nonNull(voPartialCampaign.getEnd()) ? df.format(voPartialCampaign.getEnd()) : "Не указано";
        }).setCaption("Окончание действия").setHidable(false);
        targetCampaignTable.addComponentColumn((ValueProvider & Serializable) campaign -> {
            VOPartialCampaign voPartialCampaign = (VOPartialCampaign) campaign;
            com.vaadin.ui.CheckBox select = new com.vaadin.ui.CheckBox();
            // Ticking adds the row id and unticking removes one occurrence of it, so
            // removeCampaigns mirrors the ticked rows.
            select.addValueChangeListener((HasValue.ValueChangeListener & Serializable) event -> {
                if ((Boolean) event.getValue()) {
                    removeCampaigns.add(voPartialCampaign.getId());
                } else {
                    removeCampaigns.remove(voPartialCampaign.getId());
                }
            });
            return select;
        }).setCaption("Выбрать").setHidable(false);
        targetCampaignTable.setDataProvider(container);
        // Assigned after the column listeners are created; they only read the field when a box
        // changes, and by then it exists.
        removeCampaigns = new ArrayList<>();

        // Удаление отфильтрованных кампаний
        removeAllTargetCampaignsBtn.addClickListener((Button.ClickListener & Serializable) event -> processRemovalWindow(true));

        // Listeners are registered before fillRemovalFieldsView below, so the values it sets reach
        // them and refresh the next-run label and the checkbox state.
        initialChooseTime();
        updateNextTime();

        schedulingRemovalCampaignTextField.setWidth(160.0f, Sizeable.Unit.PIXELS);

        // Boolean.valueOf gives true only for the text true in any letter case. An absent or
        // different value leaves scheduling off and the checkbox disabled until the days and cron
        // fields become valid.
        if (Boolean.valueOf(propertiesApi.getProperties(REMOVAL_CAMPAIGN_ENABLE).get(REMOVAL_CAMPAIGN_ENABLE)).equals(Boolean.valueOf(true))) {
            fillRemovalFieldsView();
            // Starts the scheduler with the stored settings when scheduled removal was already
            // enabled.
            removalCampaignScheduler.start();
        } else {
            schedulingRemovalCampaignCheckbox.setEnabled(false);
        }
    }

    /**
     * Shows the next time the cron in timeQuartz fires after now, in the system time zone. For
     * example, 0 0 0 * * ? (second, minute, hour, every day) checked in mid-afternoon shows the
     * coming midnight as 00:00:00. An empty field gives the not-set text; an unparsable one gives
     * the invalid-value text and a warning log entry.
     */
    private void updateNextTime() {
        String nextExecution = "Не задано";

        try {
            if (StringUtils.isNotEmpty(timeQuartz.getValue())) {
                nextExecution = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss")
                        .format(new CronExpression(timeQuartz.getValue())
                                .getNextValidTimeAfter(Date.from(Instant.now())).toInstant().atZone(ZoneId.systemDefault()));
            }
        } catch (ParseException e) {
            nextExecution = "Неверное значение";
            log.warn("Can't get next execution date: {}", e.getMessage());
        }

        nextTimeLabel.setValue(nextExecution);
    }

    /**
     * Sets up the schedule widgets and registers their listeners; calling it again would add each
     * listener a second time.
     */
    public void initialChooseTime() {
        chooseTime.setItems(Arrays.stream(RemovalCronValue.values()));
        chooseTime.setEmptySelectionAllowed(false);
        chooseTime.setItemCaptionGenerator(RemovalCronValue::getValue);

        updateNextTimeBtn.addClickListener((Button.ClickListener & Serializable) event -> updateNextTime());
        // CronValidator marks timeQuartz invalid for a bad expression, which
        // isRemovalCampaignCheckboxReadyEnable checks.
        timeQuartz.addValidator(new CronValidator());
        timeQuartz.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
            schedulingRemovalCampaignCheckbox.setEnabled(isRemovalCampaignCheckboxReadyEnable());
            updateNextTime();
        });

        chooseTime.addValueChangeListener((HasValue.ValueChangeListener & Serializable) event -> {
            timeQuartz.setVisible(true);
            timeQuartz.setEnabled(false);

                // Midnight always uses the fixed daily cron. Any other choice reloads the stored
                // cron when scheduling is enabled; otherwise it proposes midnight and unlocks the
                // field for editing. Each setValue also fires the timeQuartz listener above.
                if (event.getValue().equals(RemovalCronValue.MIDINIGHT)) {
                    timeQuartz.setValue("0 0 0 * * ?");
                } else if (Boolean.TRUE.equals(Boolean.valueOf(propertiesApi.getProperties(REMOVAL_CAMPAIGN_ENABLE).get(REMOVAL_CAMPAIGN_ENABLE)))) {
                    timeQuartz.setValue(propertiesApi.getProperties(QUARTZ_CRON_REMOVAL_CAMPAIGN).get(QUARTZ_CRON_REMOVAL_CAMPAIGN));
                } else {
                    timeQuartz.setValue("0 0 0 * * ?");
                    timeQuartz.setEnabled(true);
                }
            updateNextTime();
        });

        schedulingRemovalCampaignTextField.addValueChangeListener((Property.ValueChangeListener & Serializable) valueChangeEvent -> {
            // The integer validator is attached on the first edit and only once, guarded by the
            // empty validator list.
            if (schedulingRemovalCampaignTextField.getValidators().isEmpty()) {
                schedulingRemovalCampaignTextField.addValidator(new IntValidator());
            }
            schedulingRemovalCampaignCheckbox.setEnabled(isRemovalCampaignCheckboxReadyEnable());
        });


        schedulingRemovalCampaignCheckbox.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
            Boolean isCheckBoxEnable = (Boolean) event.getProperty().getValue();
            // While scheduling is on, the days field and the preset choice are locked, and so is
            // the cron field for the custom preset only; turning scheduling off unlocks them.
            schedulingRemovalCampaignTextField.setEnabled(!isCheckBoxEnable);
            if (RemovalCronValue.CUSTOM.equals(chooseTime.getValue())) {
                timeQuartz.setEnabled(!isCheckBoxEnable);
            }
            chooseTime.setEnabled(!isCheckBoxEnable);
            // The flag is stored on every change, but days and cron only when scheduling is turned
            // on, so turning it off keeps the last stored schedule values.
            propertiesApi.setProperty(REMOVAL_CAMPAIGN_ENABLE, isCheckBoxEnable.toString());
            if (Boolean.TRUE.equals(schedulingRemovalCampaignCheckbox.getValue())) {
                propertiesApi.setProperty(REMOVAL_CAMPAIGN_QUANTITY_DAYS, schedulingRemovalCampaignTextField.getValue());
                propertiesApi.setProperty(QUARTZ_CRON_REMOVAL_CAMPAIGN, timeQuartz.getValue());
                removalCampaignScheduler.start();
            } else {
                removalCampaignScheduler.stop();
            }
            // Nothing persists until saveProperties writes the collected values under the default
            // profile.
            propertiesApi.saveProperties(CURRENT_PROFILE);
        });
    }

    /**
     * Scheduling can be switched on only with a non-empty days value that passes its validator and
     * a valid cron; an empty days field gives false whatever the cron.
     */
    private boolean isRemovalCampaignCheckboxReadyEnable() {
        return !schedulingRemovalCampaignTextField.isEmpty()
                && schedulingRemovalCampaignTextField.isValid()
                && timeQuartz.isValid();
    }

    /**
     * Метод для отображения полей из текущей конфигурации для внесения изменений
     */
    private void fillRemovalFieldsView() {
        // Fields are locked because scheduling is already enabled when this runs.
        schedulingRemovalCampaignTextField.setEnabled(false);
        timeQuartz.setEnabled(false);
        chooseTime.setEnabled(false);
        Map<String, String> properties = propertiesApi.getProperties(REMOVAL_CAMPAIGN_QUANTITY_DAYS, QUARTZ_CRON_REMOVAL_CAMPAIGN);
        schedulingRemovalCampaignTextField.setValue(properties.get(REMOVAL_CAMPAIGN_QUANTITY_DAYS));
        String cronRemovalCampaign = properties.get(QUARTZ_CRON_REMOVAL_CAMPAIGN);
        timeQuartz.setValue(cronRemovalCampaign);
        schedulingRemovalCampaignCheckbox.setValue(true);
        nextTimeLabel.setVisible(true);

        // Only the exact midnight expression maps back to that preset; any other stored cron shows
        // as custom. Selecting the item fires the chooseTime listener, which for custom reloads
        // the stored cron.
        if (Objects.equals("0 0 0 * * ?", cronRemovalCampaign)) {
            chooseTime.setSelectedItem(RemovalCronValue.MIDINIGHT);
        } else chooseTime.setSelectedItem(RemovalCronValue.CUSTOM);
    }

    /**
     * Конструирование фильтра для поиска и удаления кампаний по указанным
     * меткам и значениям
     * @return Карта с парами "метка/значения"
     */
    private Map<String, List<String>> constructFilter() {
        BatchRemovalFilter filter = new BatchRemovalFilter();
        // Ids ticked in the grid; the list is empty when nothing is ticked or after remove-all
        // cleared it.
        filter.filterByCampaignId(removeCampaigns);

        // Checked boxes contribute their data values; unchecked ones are left out.
        List<String> stateList = states.stream()
                .filter(f -> (Boolean) f.getValue())
                .map(e -> e.getData().toString())
                .collect(Collectors.toList());
        filter.filterByCampaignState(stateList);

        List<String> colectionNames =  types.stream()
                .filter(f -> (Boolean) f.getValue())
                .map(e -> e.getData().toString())
                .collect(Collectors.toList());
        filter.filterByCollectionName(colectionNames);

        // The finish-date criterion is added only when a date is picked, formatted with df.
        if (campaignFinishedDate.getValue() != null) {
            filter.filterByCampaignFinishDateBefore(df.format((java.util.Date) campaignFinishedDate.getValue()));
        }
        return filter.getFilterMap();
    }

    /**
     * Поиск ИД каталогов для удаления.
     * Собираются каталоги только тех кампаний, которые
     * выбраны для удаления.
     * @return каталоги, которые необходимо удалить
     */
    private Collection<String> findCatalogIdsToRemove() {
        Collection<String> catalogRemoveIds = new ArrayList<>();

        // Catalogs come only from ticked ids found in the last search's map. Ids missing from it,
        // or campaigns with no catalogs, add nothing, and a catalog shared by two ticked campaigns
        // is listed twice.
        if (CollectionUtils.isNotEmpty(removeCampaigns)) {
            removeCampaigns.forEach(campaignId -> {
                VOPartialCampaign campaign = campaignsMap.get(campaignId);
                if (Objects.nonNull(campaign) && CollectionUtils.isNotEmpty(campaign.getCampaignCatalogs())) {
                    catalogRemoveIds.addAll(campaign.getCampaignCatalogs().stream()
                        .map(Catalog::getId)
                        .collect(Collectors.toList()));
                }
            });
        }
        return catalogRemoveIds;
    }

    /**
     * Отображение кампаний, удовлетворяющих условиям выборки
     */
    public void processFilteredTable() {
        // The search needs at least one checked status and one checked type; otherwise it warns
        // and leaves the grid untouched.
        Boolean state = false;
        for (CheckBox checkBox : states) {
            if ((Boolean) checkBox.getValue()) {
                state = true;
                break;
            }
        }
        if (!state) {
            Notification.show("Не выбраны статусы акции", Notification.Type.WARNING_MESSAGE);
            return;
        }
        state = false;
        for (CheckBox checkBox : types) {
            if ((Boolean) checkBox.getValue()) {
                state = true;
                break;
            }
        }
        if (!state) {
            Notification.show("Не выбраны типы акции", Notification.Type.WARNING_MESSAGE);
            return;
        }

        // Previous results are dropped only after both checks pass.
        campaigns.clear();
        campaignsMap.clear();

        campaigns.addAll(campaignBatchRemovalApi.findCampaignsMatchingFilter(constructFilter()));
        // Ticks are cleared because they referred to the replaced rows.
        removeCampaigns.clear();

        if (campaigns.isEmpty()) {
            // Refreshing even on an empty result clears the rows still shown from the previous
            // search.
            container.refreshAll();
            Notification.show("Акции с данными параметрами не найдены", Notification.Type.WARNING_MESSAGE);
            return;
        }

        // Collectors.toMap throws IllegalStateException if two found campaigns share an id.
        campaignsMap.putAll(campaigns.stream()
                .collect(Collectors.toMap(VOPartialCampaign::getId, voPartialCampaign -> voPartialCampaign)));

        container.refreshAll();
    }

    /**
     * Отображение окна с фразами, описывающими действия, которые
     * будут произведены при подверждении удаления. Кроме того, на
     * этом этапе происходит предварительная проверка условий выборки
     * и повторное выполнение запроса кампаний по фильтру
     * @param all необходимость удаления всех кампаний, которые удовлетворяют
     *            условиям выборки
     */
    public void processRemovalWindow(Boolean all) {
        // Both buttons need a non-empty last search; selected-only mode also needs at least one
        // ticked row.
        if (CollectionUtils.isEmpty(campaigns)) {
            Notification.show("Не найдены акции для удаления", Notification.Type.WARNING_MESSAGE);
            return;
        }
        if (!all && removeCampaigns.isEmpty()) {
            Notification.show("Не выбраны акции для удаления", Notification.Type.WARNING_MESSAGE);
            return;
        }
        if (all) {
            // Remove-all drops ticks, so the filter carries an empty id list alongside the status,
            // type and date criteria.
            removeCampaigns.clear();
        }
        warningsList.removeAllComponents();
        // The query runs again with the current filter, so the counts reflect current data rather
        // than the grid contents.
        List<VOPartialCampaign> removeCamps = campaignBatchRemovalApi.findCampaignsMatchingFilter(constructFilter());
        for (CheckBox typeBox : types) {
            if ((Boolean) typeBox.getValue()) {
                long typedCampaignCount = 0;
                for (VOPartialCampaign campaign : removeCamps) {
                    // A campaign counts toward a type box when its type's collection name in
                    // LoyaltyConstants equals the box data.
                    if (Objects.equals(LoyaltyConstants.CAMPAIGN_COLLECTION_NAMES.get(campaign.getCampaignType()), typeBox.getData())) {
                        typedCampaignCount++;
                    }
                }
                // Total for the type, compared with the matched count. For example, 3 matched of
                // 10 gives a partial line, 10 of 10 gives the all-campaigns line, and 0 matched
                // adds no line. Lines follow the HashSet order of types, which is not fixed.
                long overallFilteredCampaignCount = campaignBatchRemovalApi.getCampaignsCount((String)typeBox.getData());
                StringBuilder sb = new StringBuilder();
                if (typedCampaignCount != 0) {
                    if (typedCampaignCount == overallFilteredCampaignCount) {
                        sb.append("В акциях с типом \"").append(typeBox.getCaption()).append("\" будут удалены ВСЕ акции");
                    } else {
                        sb.append("В акциях с типом \"").append(typeBox.getCaption()).append("\" будет удалено ")
                                .append(typedCampaignCount).append(" из ").append(overallFilteredCampaignCount).append(" акций");
                    }

                    warningsList.addComponent(new com.vaadin.v7.ui.Label(sb.toString()));
                }
            }
        }
        // Refreshes the grid before the dialog opens.
        container.refreshAll();

        removalWindow.center();
        // Shows the modal dialog; removal happens only in the accept listener.
        UI.getCurrent().addWindow(removalWindow);
    }
}
