package su.obvaza.loyaltylib.domain.java.discountsystem;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Rate computed by an expression; the result is a rate of the given type (PERCENT, SUM, INDEX, PRICE).
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class DiscountRateCalculate extends DiscountRate {

    private String discountValue;
    private String discountRateType;
}
