package su.obvaza.loyaltylib.domain.java.discountsystem;

/**
 * What a discount applies to; the converter tells the kinds apart by the class's simple name.
 */
public abstract class DiscountObject {
}
