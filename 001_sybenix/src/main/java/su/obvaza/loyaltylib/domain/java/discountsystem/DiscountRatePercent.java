/*
 * Percent rate held as a BigDecimal. Lombok equality uses BigDecimal.equals, so 10 and 10.0
 * compare unequal, and inherited fields are ignored.
 */
package su.obvaza.loyaltylib.domain.java.discountsystem;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Percent of the sum.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class DiscountRatePercent extends DiscountRate {

    private BigDecimal discountValue;
}
