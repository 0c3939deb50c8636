package su.obvaza.loyalty.api.models.cards;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * Страница групп карт кассового сервера.
 */
@Data
public class CardGroupSearchResult implements Serializable {

    private List<CardGroup> content = new ArrayList<>();
    /** всего страниц */
    private int totalPages;
}
