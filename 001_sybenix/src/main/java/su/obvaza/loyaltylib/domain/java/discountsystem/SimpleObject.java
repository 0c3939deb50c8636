package su.obvaza.loyaltylib.domain.java.discountsystem;

/**
 * Object without content.
 */
public class SimpleObject extends DiscountObject {
}
