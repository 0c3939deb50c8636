/*
 * Modal window that starts a single bonus auto-accrual run by hand for a terminal id, an operation
 * identifier and optional shop labels. showWindow first checks the planner service and does not
 * open if that check throws. The Run button validates the two text fields, expands macros in the
 * identifier and calls executeImpact only when getCurrentSchedule returns null, then reports
 * success, failure or a busy schedule by notification. The identifier combo box copies the chosen
 * macro into the text field and shows that field only for MANUAL. close() clears every input and
 * the label panel before closing.
 */
package su.obvaza.viewstate.impl.bonusautoaccrue.schedule;

import com.vaadin.event.selection.SingleSelectionListener;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Notification;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.springframework.web.context.WebApplicationContext;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.IBonusImpactsPlannerControllerApi;
import su.obvaza.loyalty.api.models.Schedule;
import su.obvaza.loyalty.boot.webapp.ClaraWireCallback;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.viewstate.impl.BaseModalWindow;
import su.obvaza.viewstate.impl.SessionService;
import su.obvaza.viewstate.impl.ShopLabelsPanel;

@Component
@Scope(value = WebApplicationContext.SCOPE_SESSION, proxyMode = ScopedProxyMode.NO)
@ClaraWired(templates = "bonus-schedule/bonus-schedule-impact-manual.xml")
public class BonusImpactRunManualWindow extends BaseModalWindow implements ClaraWireCallback {

    private static final String VALIDATION_ERROR_MESSAGE = "Не все поля заполнены";
    private static final String CHECK_API_ERROR_MESSAGE = "Не удалось получить состояние " +
            "сервиса автоначислений бонусов. Убедитесь, что сервис запущен";
    private static final String SUCCESS_RUN_IMPACT_MESSAGE = "Запущен расчет бонусов запущен";

    private static final String ERROR_IMPACT_MESSAGE = "Ошибка расчета бонусов. Убедитесь, что " +
            "сервис автоначислений и бонусный сервер доступны";
    private static final String WARNING_IMPACT_MESSAGE = "Не удалось запустить ручное автоначисление бонусов." +
            " В данный момент уже выполняется начисление";

    @UiField
    private VerticalLayout tagsLayout;

    @UiField
    private Button showTags;

    @UiField
    private Button runBtn;

    @UiField
    private Button closeBtn;

    @UiField
    private TextField terminalId;

    @UiField
    private TextField actionIdTextField;

    @UiField
    private ComboBox<ActionIdType> actionId;

    @Autowired
    private BonusSchedulePlannerApiChecker apiChecker;

    @Autowired
    private IBonusImpactsPlannerControllerApi bonusImpactsPlannerControllerApi;

    @Autowired
    private ShopLabelsPanel shopLabelsPanel;

    @UiField
    private VerticalLayout subContent;


    @Override
    public void claraReadyPhase() {
        prepareFields();

        runBtn.addClickListener((Button.ClickListener & Serializable) event -> {
            // StringUtils.isEmpty treats null and "" as missing, although whitespace passes.
            // Picking any macro other than MANUAL fills the text field, which meets this check.
            // MANUAL sets the field to empty, so the user has to type a value.
            if (StringUtils.isEmpty(terminalId.getValue()) || StringUtils.isEmpty(actionIdTextField.getValue())) {
                Notification.show(VALIDATION_ERROR_MESSAGE, Notification.Type.WARNING_MESSAGE);
                return;
            }
            // Macros are expanded before the identifier is sent, so the server receives the
            // concrete value.
            String actionId = BonusScheduledImpactMacroReplace.macroReplace(actionIdTextField.getValue());
            Schedule schedule = bonusImpactsPlannerControllerApi.getCurrentSchedule(SessionService.getUser());
            // A null current schedule is read as nothing running; otherwise the run is refused
            // with the warning message.
            boolean scheduleIsNotRunning = Objects.isNull(schedule);
            if (scheduleIsNotRunning) {
                // The boolean result decides between the success and error messages; exceptions
                // from these API calls are not caught in this listener.
                boolean result = bonusImpactsPlannerControllerApi.executeImpact(
                        actionId,
                        terminalId.getValue(),
                        getTags(),
                        SessionService.getUser()
                );
                if (result) {
                    Notification.show(SUCCESS_RUN_IMPACT_MESSAGE, Notification.Type.HUMANIZED_MESSAGE);
                } else {
                    Notification.show(ERROR_IMPACT_MESSAGE, Notification.Type.ERROR_MESSAGE);
                }
            } else {
                Notification.show(WARNING_IMPACT_MESSAGE, Notification.Type.WARNING_MESSAGE);
            }


        });

        closeBtn.addClickListener((Button.ClickListener & Serializable) event -> close());
        // Toggles the hidden label picker that prepareFields placed in tagsLayout.
        showTags.addClickListener((Button.ClickListener & Serializable)
                click -> shopLabelsPanel.setVisible(!shopLabelsPanel.isVisible()));

        this.setWidth("40%");
    }

    @Override
    public void showWindow() {
        try {
            // Any exception from the check, not only an API failure, keeps the window closed and
            // shows the error instead.
            apiChecker.checkApi(SessionService.getUser());
        } catch (Exception e) {
            Notification.show(CHECK_API_ERROR_MESSAGE, Notification.Type.ERROR_MESSAGE);
            return;
        }
        super.showWindow();
    }

    /**
     * Закрытие формы
     */
    @Override
    public void close() {
        // Clearing the combo box fires its selection listener with a null value, which the
        // listener ignores, so the text field is cleared separately below.
        actionId.clear();
        actionIdTextField.clear();
        terminalId.clear();
        // Hides the text field again so that the next opening shows it only after MANUAL is
        // picked.
        actionIdTextField.setVisible(false);
        shopLabelsPanel.clear();
        super.close();
    }

    @Override
    protected com.vaadin.ui.Component getWindowContent() {
        return subContent;
    }

    @Override
    protected String getWindowTitle() {
        return "Автоначисление бонусов вручную";
    }

    /**
     * Настройка полей формы
     */
    private void prepareFields() {
        terminalId.setRequiredIndicatorVisible(true);

        actionId.setItems(ActionIdType.values());
        actionId.setItemCaptionGenerator(ActionIdType::getTitle);
        actionId.setRequiredIndicatorVisible(true);
        // Without an empty option, once an item is chosen the user can switch to another type but
        // cannot clear the choice.
        actionId.setEmptySelectionAllowed(false);

        actionIdTextField.setRequiredIndicatorVisible(true);

        // The null check covers the empty selection produced by actionId.clear() in close().
        actionId.addSelectionListener((SingleSelectionListener<ActionIdType> & Serializable) select -> {
            if (select.getValue() != null) {
                actionIdTextField.setValue(select.getValue().getExpression());
                // The expression is copied for every type, but the field is visible only for
                // MANUAL; for any other type it carries the macro as a hidden value.
                actionIdTextField.setVisible(select.getValue() == ActionIdType.MANUAL);
            }
        });

        // The shared label panel is embedded once, starts hidden and holds an empty selection.
        tagsLayout.addComponent(shopLabelsPanel);
        shopLabelsPanel.setVisible(false);
        shopLabelsPanel.setValue(Collections.emptyList());
    }

    /**
     * Получение массива меток
     *
     * @return массив меток
     */
    private String[] getTags() {
        // Collects the code of every label in every selected group, keeping group order; with no
        // selection the result is an empty array.
        List<String> result = new ArrayList<>();

        shopLabelsPanel
                .getValue()
                .stream()
                .flatMap(group -> group.getLabels().stream())
                .forEach(label -> result.add(label.getCode()));

        return result.toArray(ArrayUtils.EMPTY_STRING_ARRAY);
    }
}
