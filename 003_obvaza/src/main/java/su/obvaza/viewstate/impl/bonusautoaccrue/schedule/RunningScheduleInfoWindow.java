/*
 * Shows a session-scoped modal window describing one running scheduled auto-accrual: its ids, the
 * schedule's title and how many end points it has processed. A caller stores the schedule with
 * setCurrentScheduleInfo, then calls showWindow. showWindow copies the schedule into the
 * template-bound labels and progress bar, then opens the window through the base class.
 */
package su.obvaza.viewstate.impl.bonusautoaccrue.schedule;

import com.vaadin.ui.Label;
import com.vaadin.ui.ProgressBar;
import com.vaadin.ui.VerticalLayout;

import java.util.Objects;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.models.Schedule;
import su.obvaza.loyalty.boot.webapp.ClaraWireCallback;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.viewstate.impl.BaseModalWindow;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
@ClaraWired(
        templates = "bonus-schedule/bonus-schedule-impact-info-view.xml")
public class RunningScheduleInfoWindow extends BaseModalWindow implements ClaraWireCallback {
    @UiField
    private Label id;
    @UiField
    private Label terminalId;
    @UiField
    private Label cronExpression;
    @UiField
    private Label actionId;
    @UiField
    private VerticalLayout subContent;
    @UiField
    private ProgressBar progressBar;
    @UiField
    private Label cardsCountLbl;

    /**
     * Kept between showings; when null, prepareFields leaves whatever the fields showed before.
     */
    private Schedule currentSchedule;

    @Override
    public void claraReadyPhase() {
        setWidth("30%");
        setHeight("40%");
        setResizable(true);
    }

    @Override
    public void showWindow() {
        // Filling the fields before the base call means the window opens with the current values.
        prepareFields();
        super.showWindow();
    }

    public void setCurrentScheduleInfo(Schedule currentScheduleInfo) {
        currentSchedule = currentScheduleInfo;
    }

    @Override
    protected com.vaadin.ui.Component getWindowContent() {
        // The window's body is the layout bound from the template, so every labelled field comes
        // from there.
        return subContent;
    }

    @Override
    protected String getWindowTitle() {
        return "Сейчас запущено автоначисление по расписанию:";
    }

    private void prepareFields() {
        if (Objects.nonNull(currentSchedule)) {
            id.setValue(currentSchedule.getId());
            terminalId.setValue(currentSchedule.getTerminalId());
            actionId.setValue(currentSchedule.getActionId());
            cronExpression.setValue(CronExpressionType.getByExpression(currentSchedule.getExpression()).getTitle());
            // Float division gives the fraction done, e.g. 30 of 120 is 0.25; a zero total gives
            // NaN or Infinity instead of throwing.
            progressBar.setValue(currentSchedule.getCountProcessedEndPoints().floatValue() / currentSchedule.getCountEndPoints().floatValue());
            // Renders as, e.g., "30 из 120".
            cardsCountLbl.setValue(String.format("%s из %s", currentSchedule.getCountProcessedEndPoints(), currentSchedule.getCountEndPoints()));
        }
    }
}
