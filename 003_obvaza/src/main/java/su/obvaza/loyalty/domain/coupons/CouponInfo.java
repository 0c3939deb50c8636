package su.obvaza.loyalty.domain.coupons;

import java.io.Serializable;

import lombok.Data;

/**
 * Result of an operation on one coupon of the coupon server: the coupon number and the operation status
 */
@Data
public class CouponInfo implements Serializable {

    private String number;
    /**
     * Kept as a string, so any status the coupon server sends fits.
     */
    private String status;
}
