/*
 * Fixed-sum rate held as a BigDecimal. Equality uses BigDecimal.equals, so 5 and 5.00 differ, and
 * inherited fields are ignored.
 */
package su.obvaza.loyaltylib.domain.java.discountsystem;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Fixed sum.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class DiscountRateSum extends DiscountRate {

    private BigDecimal discountValue;
}
