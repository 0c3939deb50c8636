/*
 * Session-scoped Vaadin form for creating or editing a Schedule: its cron expression, action id,
 * terminal id, shop labels and bonus campaigns. claraReadyPhase runs once the Clara template
 * fields are injected; it fills the two preset combo boxes, wires their listeners to the text
 * fields and then calls bind(). One Binder ties each field to the current Schedule. Each prepare
 * method loads the campaign list, attaches the shop label panel and hands the object to the
 * binder. checkBeforeSave copies the panel's labels and validates, and close detaches and clears
 * the panel.
 */
package su.obvaza.viewstate.impl.bonusautoaccrue.schedule;

import com.vaadin.data.Binder;
import com.vaadin.data.StatusChangeListener;
import com.vaadin.data.ValidationResult;
import com.vaadin.data.Validator;
import com.vaadin.data.ValueContext;
import com.vaadin.data.ValueProvider;
import com.vaadin.event.selection.SingleSelectionListener;
import com.vaadin.icons.VaadinIcons;
import com.vaadin.server.Setter;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.ItemCaptionGenerator;
import com.vaadin.ui.Label;
import com.vaadin.ui.TextField;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.quartz.CronExpression;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.vaadin.addons.ComboBoxMultiselect;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.IBonusAutoAccrueCampaignMongoBaseApi;
import su.obvaza.loyalty.api.models.BonusAutoAccrueCampaign;
import su.obvaza.loyalty.api.models.Schedule;
import su.obvaza.loyalty.api.models.ShopGroupLabel;
import su.obvaza.loyalty.api.models.ShopLabel;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.viewstate.impl.BaseEditForm;
import su.obvaza.viewstate.impl.ShopLabelsPanel;
import su.obvaza.viewstate.impl.SlidePanelService;

/**
 * With session scope and no proxy, each HTTP session gets one instance, and its field state
 * carries over between openings of the form.
 */
@Component
@Scope(
    proxyMode = ScopedProxyMode.NO,
    value = "session"
)
@ClaraWired(templates = { "bonus-schedule/bonus-impact-schedule-edit-view.xml" })
public class BonusImpactScheduleEditView extends BaseEditForm<Schedule> {

    private static final String ADD_TITLE = "Добавление расписания автоначисления бонусов";
    private static final String EDIT_TITLE = "Редактирование расписания автоначисления бонусов";

    @UiField
    private VerticalLayout bonusScheduleImpactEditViewRoot;
    @UiField
    private TextField expression;
    @UiField
    private TextField actionIdTextField;
    @UiField
    private TextField terminalId;
    @UiField
    private ComboBox<ActionIdType> actionId;
    @UiField
    private ComboBox<CronExpressionType> expressionSchedule;
    @UiField
    private VerticalLayout bonusScheduleImpactLayout;
    @UiField
    private HorizontalLayout cronLayout;
    @UiField
    private Button cronHelperBtn;
    @UiField
    private HorizontalLayout actionIdLayout;
    @UiField
    private Button actionIdHelperBtn;
    @UiField
    private Label nextTime;
    @UiField
    private VerticalLayout tagsLayout;
    @UiField
    private Button showTags;
    @UiField
    private Label titleLbl;
    @UiField
    private ComboBoxMultiselect<BonusAutoAccrueCampaign> campaigns;
    @Autowired
    private ActionIdHelperWindow actionIdHelperWindow;
    @Autowired
    private CronHelperWindow cronHelperWindow;
    @Autowired
    private ShopLabelsPanel shopLabelPanel;
    @Autowired
    private SlidePanelService slidePanelService;
    @Autowired
    private IBonusAutoAccrueCampaignMongoBaseApi bonusAutoAccrueCampaignMongoApi;

    // Created with the bean class, so the string names passed to bind() resolve as Schedule bean
    // properties.
    private final Binder<Schedule> binder = new Binder<>(Schedule.class);

    @Override
    public void claraReadyPhase() {
        expressionSchedule.setItems(CronExpressionType.values());
        expressionSchedule.setItemCaptionGenerator(CronExpressionType::getTitle);
        expressionSchedule.setEmptySelectionAllowed(false);

        actionId.setItems(ActionIdType.values());
        actionId.setItemCaptionGenerator(ActionIdType::getTitle);
        actionId.setEmptySelectionAllowed(false);

        // Choosing a preset copies its expression into actionIdTextField, which the binder then
        // writes to actionId; the manual-entry row is shown only for MANUAL. The listener calls
        // getValue() without a null check, which is why empty selection is turned off above.
        actionId.addSelectionListener((SingleSelectionListener<ActionIdType>) event -> {
            actionIdLayout.setVisible(event.getValue() == ActionIdType.MANUAL);
            actionIdTextField.setValue(event.getValue().getExpression());
        });

        // Works like the action id listener, and also recomputes the next-run label from the
        // copied expression.
        expressionSchedule.addSelectionListener((SingleSelectionListener<CronExpressionType>) event -> {
            cronLayout.setVisible(event.getValue() == CronExpressionType.MANUAL);
            expression.setValue(event.getValue().getExpression());
            nextTime.setValue(CronNextExecutionTimeUtil.getNextExecutionTime(expression.getValue()));
        });

        cronHelperBtn.setIcon(VaadinIcons.QUESTION);
        actionIdHelperBtn.setIcon(VaadinIcons.QUESTION);

        cronHelperBtn.addClickListener((Button.ClickListener) click -> UI.getCurrent().addWindow(cronHelperWindow));
        actionIdHelperBtn.addClickListener((Button.ClickListener) click -> UI.getCurrent().addWindow(actionIdHelperWindow));

        // The label panel starts hidden and empty; showTags toggles its visibility, and it sits
        // inside tagsLayout only while the form is open.
        shopLabelPanel.setVisible(false);
        shopLabelPanel.setValue(Collections.emptyList());
        showTags.addClickListener((Button.ClickListener) click -> shopLabelPanel.setVisible(!shopLabelPanel.isVisible()));

        campaigns.setSelectAllButtonCaption("Выбрать все");
        campaigns.showSelectAllButton(true);
        campaigns.setItemCaptionGenerator((ItemCaptionGenerator<BonusAutoAccrueCampaign>) BonusAutoAccrueCampaign::getName);
        // Active campaigns are loaded here and again in each prepare method, so the list is
        // current each time the form opens.
        campaigns.setItems(bonusAutoAccrueCampaignMongoApi.getActiveCampaigns());

        bind();
    }

    @Override
    protected com.vaadin.ui.Component getRootComponent() {
        return bonusScheduleImpactEditViewRoot;
    }

    @Override
    protected SlidePanelService.Location getSlideLocation() {
        return SlidePanelService.Location.BONUS_IMPACT_SCHEDULE_EDIT;
    }

    @Override
    protected void prepareFormBeforeAdding() {
        titleLbl.setValue(ADD_TITLE);
        // A new Schedule gets the DAILY and DATETIME presets, and the combos are set to match, so
        // the fields agree with the defaults once setBean loads the bean.
        currentObject = new Schedule();
        currentObject.setExpression(CronExpressionType.DAILY.getExpression());
        currentObject.setActionId(ActionIdType.DATETIME.getExpression());
        expressionSchedule.setSelectedItem(CronExpressionType.DAILY);
        actionId.setSelectedItem(ActionIdType.DATETIME);
        campaigns.setItems(bonusAutoAccrueCampaignMongoApi.getActiveCampaigns());
        // Added on every opening because close() removes it again.
        tagsLayout.addComponent(shopLabelPanel);
        binder.setBean(currentObject);
    }

    @Override
    protected void prepareFormBeforeEditing(Schedule editableObject) {
        titleLbl.setValue(EDIT_TITLE);
        // The stored expressions are mapped back to their preset types, so the combo listeners set
        // the text fields and show the manual rows where needed.
        actionId.setSelectedItem(ActionIdType.getByExpression(editableObject.getActionId()));
        expressionSchedule.setSelectedItem(CronExpressionType.getByExpression(editableObject.getExpression()));
        campaigns.setItems(bonusAutoAccrueCampaignMongoApi.getActiveCampaigns());
        tagsLayout.addComponent(shopLabelPanel);
        binder.setBean(currentObject);
    }

    @Override
    protected boolean checkBeforeSave(Schedule savingObject) {
        // The panel's groups are written into the object directly before validation, in the same
        // way the binder setter would write them.
        setShopLabelToSchedule(savingObject, shopLabelPanel.getValue());
        return binder.validate().isOk();
    }

    @Override
    protected void close() {
        tagsLayout.removeComponent(shopLabelPanel);
        shopLabelPanel.clear();
        super.close();
    }

    // Turns the flat label list into groups. For example, labels A1 and A2 in group A and B1 in
    // group B give two groups, each a fresh ShopGroupLabel built from the key's id and name and
    // holding its labels. Null labels are dropped, and the group order follows the map's
    // iteration.
    private List<ShopGroupLabel> getShopGroupLabel(Schedule schedule) {
        List<ShopGroupLabel> result = new ArrayList<>();
        if (schedule != null && CollectionUtils.isNotEmpty(schedule.getShopLabels())) {
            Map<ShopGroupLabel, List<ShopLabel>> shopLabelsMap =
                schedule.getShopLabels().stream().filter(Objects::nonNull).collect(Collectors.groupingBy(ShopLabel::getShopGroupLabel));
            shopLabelsMap.forEach((key, value) -> {
                ShopGroupLabel group = new ShopGroupLabel(key.getId(), key.getName());
                group.setLabels(value);
                result.add(group);
            });
        }
        return result;
    }

    // Does the reverse of getShopGroupLabel: it flattens the groups into one list. It changes each
    // label in place so that it points to a new group copy with only an id and a name, not the
    // panel's group with its label list.
    private void setShopLabelToSchedule(Schedule schedule, List<ShopGroupLabel> value) {
        List<ShopLabel> result = new ArrayList<>();
        value.forEach(item -> {
            ShopGroupLabel group = new ShopGroupLabel(item.getId(), item.getName());
            item.getLabels().forEach(l -> l.setShopGroupLabel(group));
            result.addAll(item.getLabels());
        });
        schedule.setShopLabels(result);
    }

    private void bind() {
        // The save button is enabled only while the binder reports no validation errors, and its
        // tooltip asks the user to check the input while the binder is invalid.
        binder.addStatusChangeListener((StatusChangeListener) event -> {
            saveBtn.setEnabled(!event.hasValidationErrors());
            saveBtn.setDescription(
                binder.isValid() ? "" : "Пожалуйста, проверьте введенные значения"
            );
        });
        // The terminal id is required, and whitespace-only input also fails through
        // emptyStringValidator.
        binder.forField(terminalId).asRequired(this::emptyStringValidator).bind("terminalId");
        binder.forField(actionIdTextField).withValidator(this::emptyStringValidator).bind("actionId");
        // The validator also refreshes the next-run label, so it changes on each validation of the
        // field. The value passes only if it is non-empty and Quartz accepts it as a cron
        // expression.
        binder.forField(expression).withValidator((Validator<String>) (value, context) -> {
            nextTime.setValue(CronNextExecutionTimeUtil.getNextExecutionTime(expression.getValue()));
            if (StringUtils.isNotEmpty(expression.getValue()) && CronExpression.isValidExpression(expression.getValue())) {
                return ValidationResult.ok();
            }
            return ValidationResult.error("CRON-выражение неверно");
        }).bind("expression");
        // The label panel works with groups while Schedule stores flat labels, so the two helper
        // methods convert in each direction.
        binder.forField(shopLabelPanel).bind(this::getShopGroupLabel, this::setShopLabelToSchedule);
        // The getter turns the bean's list into a set for the multiselect. The setter ignores its
        // selected argument and reads the combo's current selection, storing it as a list.
        binder.forField(campaigns).bind(
            (ValueProvider<Schedule, Set<BonusAutoAccrueCampaign>>) bean -> new HashSet<>(bean.getCampaigns()),
            (Setter<Schedule, Set<BonusAutoAccrueCampaign>>) (bean, selected) -> bean.setCampaigns(new ArrayList<>(campaigns.getSelectedItems()))
        );
    }

    // The value is trimmed before the check, so a string of only spaces counts as empty.
    private ValidationResult emptyStringValidator(String value, ValueContext context) {
        return StringUtils.isEmpty(value.trim()) ? ValidationResult.error("Поле должно быть заполнено") : ValidationResult.ok();
    }

}
