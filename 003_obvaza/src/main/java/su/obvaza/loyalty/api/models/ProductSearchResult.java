/*
 * Page of ProductListItem entries. content defaults to an empty list, and totalElements stays null
 * until the total match count is set.
 */
package su.obvaza.loyalty.api.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * Страница товаров.
 */
@Data
public class ProductSearchResult implements Serializable {

    private List<ProductListItem> content = new ArrayList<>();
    /** всего элементов по запросу */
    private Integer totalElements;
}
