/*
 * Rate of a campaign effect: a RateType plus a string expression used to compute the value.
 */
package su.obvaza.loyalty.api.models;

import java.io.Serializable;

import lombok.Data;

/**
 * Ставка воздействия: тип и выражение для расчёта значения.
 */
@Data
public class DiscountRate implements Serializable {

    /**
     * Тип ставки.
     */
    public enum RateType {
        /**
         * Each constant carries a display label returned by getRepresentation, separate from its
         * constant name.
         */
        PERCENT("Процент"),
        SUM("Сумма"),
        INDEX("Индекс"),
        PRICE("Фикс. цена"),
        CALCULATED_PERCENT("Вычисляемый процент");

        private final String representation;

        RateType(String representation) {
            this.representation = representation;
        }

        public String getRepresentation() {
            return representation;
        }
    }

    private RateType type;
    private String calculateExpression;
}
