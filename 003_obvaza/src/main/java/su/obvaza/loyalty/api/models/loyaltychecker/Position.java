/*
 * Check position with its number, barcode and quantity, plus the discounts and the earned and
 * spent bonuses that campaigns gave it.
 */
package su.obvaza.loyalty.api.models.loyaltychecker;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Позиция чека и сработавшие на ней акции.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Position implements Serializable {

    private Integer posNum;
    private String barcode;
    private BigDecimal quant;
    /**
     * The three result lists are not initialised and stay null unless set, including when the
     * builder is used without them.
     */
    private List<Discount> discounts;
    private List<EarnedBonuse> earnedBonuses;
    private List<SpentBonuse> spentBonuses;
}
