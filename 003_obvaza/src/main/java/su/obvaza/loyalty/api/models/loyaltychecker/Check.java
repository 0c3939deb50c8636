package su.obvaza.loyalty.api.models.loyaltychecker;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * Чек для расчёта виртуальной кассой: позиции, карты, магазин и касса.
 */
@Data
public class Check implements Serializable {

    private String identifier;
    private String shopCode;
    private String cashCode;
    /** метки магазина через запятую */
    private String shopLabels;
    private List<Position> positions;
    private List<Card> cards;
}
