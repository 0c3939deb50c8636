/*
 * Spring entry point for long tasks: each call builds a fresh progress component and LongOperation
 * and starts it asynchronously, returning to the caller at once. The shorter overloads set
 * maxProgress to 0 (indeterminate bar) and cancel to false (cancel button hidden).
 */
package su.obvaza.viewstate.impl.longresuest;

import com.vaadin.ui.UI;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ForkJoinPool;

import org.springframework.stereotype.Service;

@Service
public class LongRequestService {

    private final ForkJoinPool forkJoinPool;

    public LongRequestService() {
        // The JVM-wide common pool; a blocking task holds one of its threads for its whole run,
        // besides the scheduler thread each operation creates.
        this.forkJoinPool = ForkJoinPool.commonPool();
    }

    public void run(UI currentUI, String caption, ExecutionLongRunnable executionLongRunnable) {
        run(currentUI, caption, 0L, executionLongRunnable);
    }

    public void run(UI currentUI, String caption, ExecutionLongRunnable executionLongRunnable, boolean cancel) {
        run(currentUI, caption, 0L, executionLongRunnable, cancel);
    }

    public void run(UI currentUI, String caption, Long maxProgress, ExecutionLongRunnable executionLongRunnable) {
        run(currentUI, caption, maxProgress, executionLongRunnable, false);
    }

    public void run(UI currentUI, String caption, Long maxProgress, ExecutionLongRunnable executionLongRunnable, boolean cancel) {
        LongOperation longOperation = createLongOperation(currentUI, caption, maxProgress, executionLongRunnable, cancel);
        // The future is discarded and the caller never waits; failures are handled inside
        // LongOperation.onRun.
        CompletableFuture.runAsync(longOperation, forkJoinPool);
    }

    private LongOperation createLongOperation(UI currentUI, String caption, Long maxProgress, ExecutionLongRunnable executionLongRunnable, boolean cancel) {
        // The same runnable goes to the component, for pause, resume and stop, and to the
        // operation, which calls execute.
        LongRequestComponent longRequestComponent = new LongRequestComponent(currentUI, caption, maxProgress, executionLongRunnable, cancel);
        return new LongOperation(longRequestComponent, executionLongRunnable);
    }

}
