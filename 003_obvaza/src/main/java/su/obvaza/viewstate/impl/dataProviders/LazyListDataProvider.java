/*
 * Grid data provider that calls the supplier only when the grid first asks for size or data, keeps
 * a copy of that list, and serves every size and page request from the copy. refreshAll drops the
 * copy, so the next request calls the supplier again.
 */
package su.obvaza.viewstate.impl.dataProviders;

import com.vaadin.data.provider.AbstractBackEndDataProvider;
import com.vaadin.data.provider.Query;
import com.vaadin.server.SerializableSupplier;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * Провайдер данных, который получает список записей от поставщика только когда они нужны гриду
 * (один раз после каждого {@link #refreshAll()}) и отдаёт их гриду порциями, которые тот запрашивает.
 */
public class LazyListDataProvider<T> extends AbstractBackEndDataProvider<T, Void> {

    private final SerializableSupplier<List<T>> supplier;
    private List<T> items;

    public LazyListDataProvider(SerializableSupplier<List<T>> supplier) {
        this.supplier = supplier;
    }

    @Override
    protected Stream<T> fetchFromBackEnd(Query<T, Void> query) {
        // Sorting happens in memory on every fetch, before the paging. For example, offset 40 and
        // limit 20 over 45 items returns items 40 to 44.
        Stream<T> stream = getItems().stream();
        if (query.getInMemorySorting() != null) {
            stream = stream.sorted(query.getInMemorySorting());
        }
        return stream.skip(query.getOffset()).limit(query.getLimit());
    }

    @Override
    protected int sizeInBackEnd(Query<T, Void> query) {
        return getItems().size();
    }

    @Override
    public void refreshAll() {
        // The cache is cleared before super.refreshAll, so the size and fetch calls that the
        // refresh triggers load a fresh list.
        items = null;
        super.refreshAll();
    }

    private List<T> getItems() {
        if (items == null) {
            List<T> supplied = supplier.get();
            // Copying keeps later changes to the supplier's list from reaching the grid; a null
            // list becomes empty, so the size is 0.
            items = supplied != null ? new ArrayList<>(supplied) : new ArrayList<>();
        }
        return items;
    }
}
