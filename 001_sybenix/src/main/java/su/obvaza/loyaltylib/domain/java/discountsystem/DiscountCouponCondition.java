package su.obvaza.loyaltylib.domain.java.discountsystem;

/**
 * Condition on a coupon of the check.
 */
public class DiscountCouponCondition extends DiscountCondition {
}
