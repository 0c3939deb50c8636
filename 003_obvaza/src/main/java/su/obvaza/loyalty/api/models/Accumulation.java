package su.obvaza.loyalty.api.models;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Накопительная скидка: диапазоны накоплений и процент скидки для каждого.
 */
@Data
public class Accumulation implements Serializable {

    /**
     * Диапазон накоплений [from, to) и процент скидки; to == null - без верхней границы.
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class DiscountRange implements Serializable {
        private BigDecimal from;
        private BigDecimal to;
        private BigDecimal value;
    }

    private String id;
    private List<DiscountRange> discountRanges = new ArrayList<>();

    /**
     * Проценты скидки по диапазонам через запятую (в порядке диапазонов).
     */
    public String getDiscountValuesAsString() {
        if (discountRanges == null) {
            return "";
        }
        return discountRanges.stream()
                .map(range -> range.getValue() == null ? "0" : range.getValue().toPlainString())
                .collect(Collectors.joining(","));
    }
}
