/*
 * Callback that closeAllInstances calls once, then drops from its list.
 */
package su.obvaza.viewstate.impl.filter.advanced;

public interface CloseFilterHandler {
    void close();
}
