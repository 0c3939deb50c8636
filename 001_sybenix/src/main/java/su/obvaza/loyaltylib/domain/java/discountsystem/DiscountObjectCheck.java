package su.obvaza.loyaltylib.domain.java.discountsystem;

/**
 * The whole check.
 */
public class DiscountObjectCheck extends DiscountObject {
}
