package su.obvaza.loyaltylib.domain.java.discountsystem;

/**
 * Condition checked on each card of the check.
 */
public class DiscountCardCondition extends DiscountCondition {
}
