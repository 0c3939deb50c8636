/*
 * Holds at most one save action and runs it on fireSave. Assigning again replaces the action, and
 * firing with none assigned does nothing.
 */
package su.obvaza.viewstate.events;

public class EditViewPromise<T> {
    private SaveAction<T> saveAction;

    public void fireSave(T source) {
        if (saveAction != null) {
            saveAction.execute(source);
        }
    }

    public void assignActionToSaved(SaveAction<T> action) {
        saveAction = action;
    }

    @FunctionalInterface
    public interface SaveAction<T> {
        void execute(T source);
    }
}
