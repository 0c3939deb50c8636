package su.obvaza.loyalty.api.models.cards;

import java.io.Serializable;

import lombok.Data;

/**
 * Результат групповой операции над одной картой: номер карты и статус операции.
 */
@Data
public class GroupCardResponse implements Serializable {

    private String number;
    private String status;
}
