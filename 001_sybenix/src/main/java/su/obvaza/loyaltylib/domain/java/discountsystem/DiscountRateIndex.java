/*
 * Index rate holding an Integer value; its equality ignores fields inherited from DiscountRate,
 * since callSuper is false.
 */
package su.obvaza.loyaltylib.domain.java.discountsystem;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Rounding index of the sum.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class DiscountRateIndex extends DiscountRate {

    private Integer discountValue;
}
