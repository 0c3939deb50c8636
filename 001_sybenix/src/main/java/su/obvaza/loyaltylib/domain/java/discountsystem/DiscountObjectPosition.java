package su.obvaza.loyaltylib.domain.java.discountsystem;

/**
 * Each position of the check.
 */
public class DiscountObjectPosition extends DiscountObject {
}
