/*
 * Immutable page state created only through Builder. The builder keeps total at 0 or more and page
 * and limit at 1 or more, but does not cap page at totalPages; Pagination does that clamping
 * itself.
 */
package su.obvaza.viewstate.impl.utils.pagination;

import java.io.Serializable;

/**
 * Состояние постраничного вывода: общее количество записей, номер страницы (с 1) и записей на странице
 */
public final class PaginationResource implements Serializable {

    private final long total;
    private final int page;
    private final int limit;

    private PaginationResource(long total, int page, int limit) {
        this.total = total;
        this.page = page;
        this.limit = limit;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public long total() {
        return total;
    }

    /**
     * @return номер страницы, начиная с 1
     */
    public int page() {
        return page;
    }

    /**
     * @return индекс страницы, начиная с 0
     */
    public int pageIndex() {
        return page - 1;
    }

    public int limit() {
        return limit;
    }

    /**
     * @return количество страниц, не меньше одной
     */
    public int totalPages() {
        // Ceiling division: a total of 95 at limit 20 gives (95 + 19) / 20 = 5. A total of 0 gives
        // 0, which max raises to 1 page.
        return (int) Math.max(1, (total + limit - 1) / limit);
    }

    public static final class Builder {
        private long total;
        /**
         * Defaults used when a setter is not called: newBuilder().setTotal(30).build() is page 1
         * of 30 pages at one record per page.
         */
        private int page = 1;
        private int limit = 1;

        private Builder() {
        }

        public Builder setTotal(long total) {
            this.total = Math.max(0, total);
            return this;
        }

        public Builder setPage(int page) {
            this.page = Math.max(1, page);
            return this;
        }

        public Builder setLimit(int limit) {
            this.limit = Math.max(1, limit);
            return this;
        }

        public PaginationResource build() {
            return new PaginationResource(total, page, limit);
        }
    }
}
