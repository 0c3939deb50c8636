/*
 * Adapts a paged backend to a Vaadin grid's offset/limit queries, and returns zero or nothing when
 * the REST availability check fails. Subclasses supply a count and fixed-size page fetches.
 * sizeInBackEnd stores the count, and fetchFromBackEnd relies on it, so the size must be requested
 * before data. A request window that crosses a page boundary is served by loading two consecutive
 * pages and slicing the window out of them.
 */
package su.obvaza.viewstate.impl.loyaltychecker.providers;

import com.vaadin.data.provider.AbstractBackEndDataProvider;
import com.vaadin.data.provider.Query;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.springframework.util.CollectionUtils;

import su.obvaza.loyalty.vaadin.ui.components.grid.filter.model.BaseFilter;
import su.obvaza.viewstate.impl.cards.RestApiChecker;

@SuppressWarnings("WeakerAccess")
public abstract class BasicAbstractBackEndDataProvider<T> extends AbstractBackEndDataProvider<T, Map<String, BaseFilter>> {

    private final RestApiChecker restApiChecker;
    /**
     * Count from the last size query; starting at zero makes a fetch before any count return
     * empty.
     */
    private Integer rangeSize = 0;

    protected BasicAbstractBackEndDataProvider(RestApiChecker restApiChecker) {
        this.restApiChecker = restApiChecker;
    }

    abstract public int getCount(Query<T, Map<String, BaseFilter>> query);

    abstract public List<T> getData(Integer page, Integer pageSize, Query<T, Map<String, BaseFilter>> query);

    @Override
    protected int sizeInBackEnd(Query<T, Map<String, BaseFilter>> query) {
        if (!isBackEndAccessible()) {
            return 0;
        }

        rangeSize = getCount(query);
        return rangeSize;
    }

    @Override
    protected Stream<T> fetchFromBackEnd(Query<T, Map<String, BaseFilter>> query) {
        if (!isBackEndAccessible()) {
            return Stream.empty();
        }

        if (rangeSize == null || rangeSize <= 0) {
            return Stream.empty();
        }
        int pageSize = query.getLimit();
        int offset = query.getOffset();
        // Example: offset 30 and limit 20 give page 1 and start 10; pages 1 and 2 hold items 20 to
        // 59, so indices 10 to 29 of the joined list are items 30 to 49.
        int page = offset / pageSize;

        int countPage = rangeSize / pageSize;
        int afterPage = -1;
        // With rangeSize 45 and pageSize 20, countPage is 2, so page 2 loads no following page.
        if (page < countPage) {
            afterPage = page + 1;
        }

        List<T> clients = new ArrayList<>();

        List<T> pageClient = getData(page, pageSize, query);
        if (!CollectionUtils.isEmpty(pageClient)) {
            clients.addAll(pageClient);
        }

        if (afterPage > -1) {
            List<T> afterPageClient = getData(afterPage, pageSize, query);
            if (!CollectionUtils.isEmpty(afterPageClient)) {
                clients.addAll(afterPageClient);
            }
        }

        int start = offset % pageSize;
        // Keeps insertion order and drops equal items.
        LinkedHashSet<T> finish = new LinkedHashSet<>();
        int end = (start + pageSize);
        // Clamps the window when the backend returned fewer rows than requested.
        if (end > clients.size()) {
            end = clients.size();
        }
        for (int i = start; i < end; i++) {
            finish.add(clients.get(i));
        }
        return finish.stream();
    }

    protected boolean isBackEndAccessible() {
        return restApiChecker != null && restApiChecker.isApiAccessible(true);
    }


    protected Map<String, BaseFilter> getFilter(Query<T, Map<String, BaseFilter>> query) {
        return query.getFilter().orElseGet(HashMap::new);
    }
}
