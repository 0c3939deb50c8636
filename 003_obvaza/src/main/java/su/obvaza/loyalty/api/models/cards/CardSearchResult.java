package su.obvaza.loyalty.api.models.cards;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * Страница карт кассового сервера.
 */
@Data
public class CardSearchResult implements Serializable {

    private List<Card> content = new ArrayList<>();
    /** всего элементов по запросу */
    private int totalElements;
    /** всего страниц */
    private int totalPages;
}
