/*
 * Callback for a long task: execute receives the UI and the running operation for progress
 * reporting, and pause, resume and stop default to no-ops.
 */
package su.obvaza.viewstate.impl.longresuest;

import com.vaadin.ui.UI;

public interface ExecutionLongRunnable {

    void execute(UI currentUI, LongOperation longOperation);

    default void stopRunnable() {}

    default void pause() {}

    default void resume() {}

}
