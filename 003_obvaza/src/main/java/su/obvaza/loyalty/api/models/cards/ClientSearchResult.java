package su.obvaza.loyalty.api.models.cards;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * Страница клиентов кассового сервера.
 */
@Data
public class ClientSearchResult implements Serializable {

    private List<Client> content = new ArrayList<>();
    /** всего элементов по запросу */
    private int totalElements;
}
