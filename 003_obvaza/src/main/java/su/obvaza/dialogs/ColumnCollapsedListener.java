/*
 * Callback run after ColumnCollapsedObservableTable sets a column's collapsed state.
 */
package su.obvaza.dialogs;

public interface ColumnCollapsedListener
{
    void columnCollapsed(ColumnCollapsedEvent event);
}
