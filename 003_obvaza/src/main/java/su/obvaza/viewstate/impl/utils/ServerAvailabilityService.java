/*
 * Runs server accessibility and compatibility checks in the background for one HTTP session and
 * passes each result to the registered callbacks. A check is keyed by its kind plus the checker's
 * simple class name. The callback is registered under that key before the task is started, and a
 * request made while a task for that key is pending only adds its callback. On completion, the
 * callbacks collected so far are removed and each runs in its own async task, with the caller's
 * Vaadin session set as current. Failures reach the callbacks as the Throwable argument.
 */
package su.obvaza.viewstate.impl.utils;

import com.vaadin.server.VaadinSession;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.web.context.annotation.SessionScope;

import su.obvaza.loyalty.api.ServerAccessibilityChecker;
import su.obvaza.loyalty.api.ServerCompatibilityChecker;

@Service
@SessionScope
public class ServerAvailabilityService {
    private static final Logger log = LoggerFactory.getLogger(ServerAvailabilityService.class);

    /**
     * Holds pending futures by task name. An entry lasts from start until completion handling
     * finishes, which is what blocks duplicate starts.
     */
    private final Map<String, Future<?>> tasks = new ConcurrentHashMap<>();
    /**
     * The sets are synchronized so that callbacks can be added from several threads at once.
     */
    private final Map<String, Set<BiConsumer<Boolean, Throwable>>> callbacks = new ConcurrentHashMap<>();

    public void checkServerAccessibility(ServerAccessibilityChecker serverAccessibilityChecker, BiConsumer<Boolean, Throwable> callback) {
        String taskName = "accessibility" + serverAccessibilityChecker.getClass().getSimpleName();
        addCallback(taskName, callback);

        // Captured on the calling thread, because the supplier runs on a pool thread where the
        // thread-bound current session would otherwise be missing.
        final VaadinSession vaadinSession = VaadinSession.getCurrent();
        createTask(taskName, () -> {
            VaadinSession.setCurrent(vaadinSession);
            return serverAccessibilityChecker.isAccessServer();
        });
    }

    public void checkServerCompatibility(ServerCompatibilityChecker compatibilityChecker, BiConsumer<Boolean, Throwable> callback) {
        String taskName = "compatibility" + compatibilityChecker.getClass().getSimpleName();
        addCallback(taskName, callback);

        final VaadinSession vaadinSession = VaadinSession.getCurrent();
        createTask(taskName, () -> {
            VaadinSession.setCurrent(vaadinSession);
            return compatibilityChecker.isCompatibility();
        });
    }

    private void addCallback(String taskName, BiConsumer<Boolean, Throwable> callback) {
        // putIfAbsent followed by get leaves exactly one set per name, even when two threads
        // register at the same time.
        callbacks.putIfAbsent(taskName, Collections.synchronizedSet(new HashSet<>()));
        callbacks.get(taskName).add(callback);
    }

    // Only one check per task name runs at a time; callbacks added meanwhile get the same result
    private void createTask(String taskName, Supplier<Boolean> supplier) {
        if (!tasks.containsKey(taskName)) {
            final VaadinSession parentSession =  VaadinSession.getCurrent();
            // Without an explicit executor, supplyAsync runs on the common ForkJoinPool.
            final CompletableFuture<Boolean> task = CompletableFuture.supplyAsync(supplier);
            tasks.put(taskName, task);
            // The handler may run on the pool thread, or on this thread if the task has already
            // finished. The thread's own current session is saved and put back afterwards.
            task.whenComplete((result, exception) -> {
                                final VaadinSession capturedSession = VaadinSession.getCurrent();
                                try  {
                                    VaadinSession.setCurrent(parentSession);
                                    runCallbacks(taskName, result, exception);
                                } finally {
                                    // Done in finally, so a later request can start a fresh check
                                    // even if callback dispatch throws.
                                    tasks.remove(taskName);
                                    VaadinSession.setCurrent(capturedSession);
                                }
                            });
        }
    }

    private void runCallbacks(String taskName, Boolean result, Throwable throwable) {
        // Removing the set hands off exactly the callbacks registered so far; later callers get a
        // new set for the next task.
        final var dumpCallbacks = callbacks.remove(taskName);
        final VaadinSession parentSession = VaadinSession.getCurrent();
        if (dumpCallbacks != null) {
            dumpCallbacks.forEach(callback ->
                    CompletableFuture.runAsync(() -> {
                        final VaadinSession capturedSession = VaadinSession.getCurrent();
                        try {
                            VaadinSession.setCurrent(parentSession);
                            // Each callback runs separately, and its exceptions are logged, so one
                            // failing callback does not stop the others.
                            callback.accept(result, throwable);
                        } catch (Exception e) {
                            log.warn("Error in callback for task {}: {}", taskName, e.getMessage(), e);
                        } finally {
                            VaadinSession.setCurrent(capturedSession);
                        }
                    })
            );
        }
    }
}
