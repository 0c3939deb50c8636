package su.obvaza.loyaltylib.domain.java.discountsystem;

/**
 * Rate of a discount; the converter tells the kinds apart by the class's simple name.
 */
public abstract class DiscountRate {
}
