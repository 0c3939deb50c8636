/*
 * Payment discount object keyed by a currency code; its equality ignores fields inherited from
 * DiscountObject.
 */
package su.obvaza.loyaltylib.domain.java.discountsystem;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Payment in the given currency.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class DiscountObjectPay extends DiscountObject {

    private String code;
}
