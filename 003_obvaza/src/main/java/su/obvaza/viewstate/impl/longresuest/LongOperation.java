/*
 * Runs one long task on a pool thread while a modal progress window is shown. onRun opens the
 * window and starts a 500 ms sampler that pushes the shared progress counter into the component.
 * It then binds the Vaadin session and UI thread-locals and calls the task, which raises the
 * counter through updateProgressBar. The finally block stops the sampler, closes the window and
 * clears the thread-locals whether the task returns, throws BreakPointException (debug log only)
 * or fails otherwise (error log plus notification).
 */
package su.obvaza.viewstate.impl.longresuest;

import com.vaadin.server.VaadinSession;
import com.vaadin.ui.UI;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LongOperation extends RequestAwareRunnable {

    private static final Logger log = LoggerFactory.getLogger(LongOperation.class);

    private final LongRequestComponent longRequestComponent;
    private final ExecutionLongRunnable executionLongRunnable;
    /**
     * Written by the task thread and read by the scheduler thread, so it is atomic; it only grows
     * and is never reset.
     */
    private final AtomicLong progress = new AtomicLong(0);
    private final ScheduledExecutorService executorService;

    public LongOperation(LongRequestComponent longRequestComponent, ExecutionLongRunnable executionLongRunnable) {
        // One scheduler thread per operation; it is shut down at the end of onRun, so an instance
        // supports a single run.
        this.executorService = Executors.newSingleThreadScheduledExecutor();
        this.longRequestComponent = longRequestComponent;
        this.executionLongRunnable = executionLongRunnable;
    }

    public void updateProgressBar() {
        progress.addAndGet(1L);
    }

    public void updateProgressBar(long size) {
        progress.addAndGet(size);
    }

    @Override
    protected void onRun() {
        longRequestComponent.showWindow();
        try {
            // Initial delay 0 shows the current value at once; the component ignores these calls
            // when the total is 0.
            executorService.scheduleAtFixedRate(() -> longRequestComponent.updateProgressBar(progress.get()), 0, 500, TimeUnit.MILLISECONDS);
            // The task runs outside a request thread, so code inside execute that asks for the
            // current session or UI would otherwise find none; both are cleared in finally because
            // pool threads are reused.
            VaadinSession.setCurrent(longRequestComponent.getCurrentUI().getSession());
            UI.setCurrent(longRequestComponent.getCurrentUI());
            executionLongRunnable.execute(longRequestComponent.getCurrentUI(), this);
        } catch (BreakPointException ex) {
            log.debug("Long process has been interrupted");
        } catch (Exception exception) {
            log.error("Long process has been interrupted with error", exception);
            longRequestComponent.showError();
        } finally {
            // Stops further sampler runs; a sample already running may still push one last value.
            executorService.shutdown();
            longRequestComponent.closeWindow();
            VaadinSession.setCurrent(null);
            UI.setCurrent(null);
            log.info("Shutdown longOperation");
        }
    }
}
