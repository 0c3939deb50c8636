/*
 * Fixed-price rate held as a BigDecimal. Equality uses BigDecimal.equals, so 99.9 and 99.90
 * differ, and inherited fields are ignored.
 */
package su.obvaza.loyaltylib.domain.java.discountsystem;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Fixed price.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class DiscountRatePrice extends DiscountRate {

    private BigDecimal discountValue;
}
