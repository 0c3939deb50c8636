package su.obvaza.loyalty.api.models.cards;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import lombok.Data;

/**
 * Изменение карты (клиента) на кассовом сервере: значения полей до и после изменения.
 */
@Data
public class HistoryChange implements Serializable {

    private Date date;
    private String userName;
    private Map<String, Object> changedOLD = new HashMap<>();
    private Map<String, Object> changedNEW = new HashMap<>();
}
