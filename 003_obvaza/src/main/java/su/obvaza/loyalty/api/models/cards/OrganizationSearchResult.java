package su.obvaza.loyalty.api.models.cards;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * Страница организаций кассового сервера.
 */
@Data
public class OrganizationSearchResult implements Serializable {

    private List<Organization> content = new ArrayList<>();
    /** всего элементов по запросу */
    private int totalElements;
}
