/*
 * Callback that open registers as the view's single change handler.
 */
package su.obvaza.viewstate.impl.filter.advanced;

public interface ChangeFilterHandler {
    void change();
}
