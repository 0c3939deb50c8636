/*
 * Builds the content of a modal progress window: an elapsed-time counter, a progress bar with a
 * "done / total" label, and an optional cancel button. A maxProgress of 0 gives an indeterminate
 * bar, a hidden label and a narrower 220px layout. Every change made from the background thread
 * goes through currentUI.access, so it runs under the session lock. Cancel pauses the task and
 * asks for confirmation; confirming stops the task and closes the window, declining resumes it.
 */
package su.obvaza.viewstate.impl.longresuest;

import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.ProgressBar;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import su.obvaza.loyalty.vaadin.ui.components.TimeCounter;
import su.obvaza.viewstate.impl.ConfirmDialog;

public class LongRequestComponent extends VerticalLayout {

    private static final Logger log = LoggerFactory.getLogger(LongRequestComponent.class);

    private final ProgressBar progressBar;
    private final Label progressLbl;
    private final Window window;
    private final UI currentUI;
    /**
     * Total units of work; 0 means unknown, which switches the bar to indeterminate mode and turns
     * updateProgressBar into a no-op.
     */
    private final Long maxProgress;

    public LongRequestComponent(UI currentUI, String caption, Long maxProgress, ExecutionLongRunnable executionLongRunnable, boolean cancel) {
        this.currentUI = currentUI;
        this.maxProgress = maxProgress;
        setId("longOperationRoot");

        VerticalLayout components = new VerticalLayout();
        components.setMargin(false);
        components.setSpacing(false);
        components.setHeight("100%");
        addComponent(components);

        FormLayout formLayout = new FormLayout();
        formLayout.setMargin(false);
        formLayout.addComponent(new TimeCounter("Время выполнения:"));
        components.addComponent(formLayout);

        HorizontalLayout progressLayoutRoot = new HorizontalLayout();
        progressLayoutRoot.setWidth("100%");
        progressLayoutRoot.setId("progressLayoutRoot");
        progressLayoutRoot.setMargin(false);
        components.addComponent(progressLayoutRoot);
        components.setExpandRatio(progressLayoutRoot, 1);

        VerticalLayout progressLayout = new VerticalLayout();
        progressLayout.setId("progressLayout");
        progressLayout.setMargin(false);
        progressLayout.setSpacing(false);
        progressLayoutRoot.addComponent(progressLayout);

        progressLbl = new Label();
        progressLbl.setId("progressLbl");
        progressLayout.addComponent(progressLbl);
        progressLayout.setComponentAlignment(progressLbl, Alignment.MIDDLE_LEFT);

        progressBar = new ProgressBar();
        progressBar.setWidth("100%");
        progressBar.setId("progressBar");
        progressBar.setIndeterminate(maxProgress == 0);
        progressLayout.addComponent(progressBar);
        progressLayout.setExpandRatio(progressBar, 1);
        //если не максимальный прогресс, то позиционирование посередине
        if (maxProgress == 0) {
            progressLayout.setComponentAlignment(progressBar, Alignment.TOP_CENTER);
            setWidth("220px");
            progressLbl.setVisible(false);
        } else {
            progressLayout.setComponentAlignment(progressBar, Alignment.MIDDLE_LEFT);
            setWidth("360px");
            progressLbl.setValue("");
        }

        Button cancelBtn = new Button();
        cancelBtn.setCaption("Прервать");
        cancelBtn.setStyleName("primary");
        cancelBtn.addStyleName("btn-highlight-black");
        progressLayoutRoot.addComponent(cancelBtn);
        progressLayoutRoot.setComponentAlignment(cancelBtn, Alignment.MIDDLE_RIGHT);
        cancelBtn.setVisible(cancel);
        // The intersection cast makes the lambda serializable, because Vaadin may serialize the
        // session together with its listeners.
        cancelBtn.addClickListener((Button.ClickListener & Serializable) clickEvent -> {
            // Without a runnable there is nothing to pause or stop, so the user only gets a
            // warning and no dialog.
            if (executionLongRunnable == null) {
                currentUI.access(() -> Notification.show("Произошла ошибка при запуске отмены операции", Notification.Type.WARNING_MESSAGE));
                return;
            }
            // The task is paused before the question is asked; because pause, resume and
            // stopRunnable are no-ops by default, only tasks that override them actually halt or
            // stop.
            executionLongRunnable.pause();
            // Confirming calls stopRunnable and closes the window right away, without waiting for
            // LongOperation's finally block, which calls closeWindow again later.
            ConfirmDialog dialog = new ConfirmDialog((Button.ClickListener & Serializable) okClick -> {
                executionLongRunnable.stopRunnable();
                closeWindow();
                log.debug("Long process has been interrupted");
            }, (Button.ClickListener & Serializable) cancelClick -> {
                executionLongRunnable.resume();
                log.debug("Continue long process");
            }, "Внимание", "Операция не является атомарной!<br/>Вы уверены, что хотите прервать выполнение?");
            dialog.showWidow();
        });

        // Not closable, so only closeWindow removes the window; being modal, it blocks the rest of
        // the UI until then.
        window = new Window(caption);
        window.setContent(this);
        window.setResizable(false);
        window.setClosable(false);
        window.setModal(true);
        window.center();
    }

    public void showWindow() {
        // Guards against adding the same window a second time; it logs and returns instead.
        if (window.isAttached()) {
            log.error("Error vaadin session. Window {} cannot be displayed.", window.getId());
            return;
        }
        currentUI.access(() -> currentUI.addWindow(window));
    }

    public void updateProgressBar(long progress) {
        // Nothing is shown when the total is unknown or has been reached; e.g. with max 150,
        // progress 150 or more leaves the bar at its last value.
        if (maxProgress <= 0 || progress >= maxProgress) {
            return;
        }

        log.info("Update progress: {} / {}", progress, maxProgress);
        // Rounded to two decimals: progress 37 of 150 gives 0.2466…, which becomes 0.25, so the
        // bar shows 25% and the label "37 / 150".
        BigDecimal newPercent = BigDecimal.valueOf(progress).divide(BigDecimal.valueOf(maxProgress), 2, RoundingMode.HALF_UP);
        float percent = newPercent.floatValue();

        if (percent <= 1.0f) {
            currentUI.access(() -> updateProgressBar(percent, progress, maxProgress));
        }
    }

    public void closeWindow() {
        // Closing is only queued while the UI is still attached; this method is called both from
        // the cancel dialog and from LongOperation's finally.
        if (currentUI.isAttached()) {
            currentUI.access(window::close);
        }
    }

    public void showError() {
        currentUI.access(() -> Notification.show("Произошла ошибка при выполнении операции", Notification.Type.WARNING_MESSAGE));
    }

    /**
     * Runs inside currentUI.access, so the bar and label change together under the session lock.
     */
    private void updateProgressBar(float newPercent, Long progress, Long maxProgress) {
        progressBar.setValue(newPercent);
        progressLbl.setValue(progress + " / " + maxProgress);
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public UI getCurrentUI() {
        return currentUI;
    }

}
