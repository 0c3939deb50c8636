package su.obvaza.loyaltylib.domain.java.discountsystem;

/**
 * Object of the older discount systems.
 */
public class LegacyObject extends DiscountObject {
}
