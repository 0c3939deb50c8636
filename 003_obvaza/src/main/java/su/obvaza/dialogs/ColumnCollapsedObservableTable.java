/*
 * Tree table that reports two kinds of change to registered code. Column-collapse changes go to
 * listeners, and sorts go to callbacks. Each notification runs after the superclass has applied
 * the change. A failing superclass call therefore fires nothing. Listeners are kept in plain
 * lists, so registering twice means being called twice.
 */
package su.obvaza.dialogs;

import com.vaadin.v7.ui.TreeTable;

import java.util.ArrayList;
import java.util.List;

public class ColumnCollapsedObservableTable extends TreeTable
{
    private final List<ColumnCollapsedListener> listeners = new ArrayList<>();
    private final List<SortCallback> cb_s = new ArrayList<>();

    @Override
    public void setColumnCollapsed(Object propertyId, boolean collapsed) throws IllegalStateException
    {
        // The superclass runs first, so listeners see the updated state; the event fires on every
        // call, even when the flag did not change.
        super.setColumnCollapsed(propertyId, collapsed);
        fireColumnCollapsedEvent(new ColumnCollapsedEvent(this, propertyId, collapsed));
    }

    public void addColumnCollapsedListener(ColumnCollapsedListener l)
    {
        listeners.add(l);
    }

    public void removeColumnCollapsedListener(ColumnCollapsedListener l)
    {
        listeners.remove(l);
    }

    private void fireColumnCollapsedEvent(ColumnCollapsedEvent event)
    {
        // Adding or removing a listener from inside this loop would throw
        // ConcurrentModificationException.
        for (ColumnCollapsedListener l : listeners)
        {
            l.columnCollapsed(event);
        }
    }

    @Override
    public void sort()
    {
        super.sort();
        // Callbacks receive the sort direction read after sorting has completed.
        for (SortCallback cb : cb_s)
        {
            cb.call(isSortAscending());
        }
    }

    public void addSortCallback(SortCallback cb)
    {
        cb_s.add(cb);
    }

    public void removeSortCallback(SortCallback cb)
    {
        cb_s.remove(cb);
    }

    public interface SortCallback
    {
        void call(boolean ascending);
    }
}
