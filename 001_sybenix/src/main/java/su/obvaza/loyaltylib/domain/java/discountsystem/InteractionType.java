package su.obvaza.loyaltylib.domain.java.discountsystem;

/**
 * How the impacts of the campaigns of a group (or of the discounts of a campaign) combine.
 */
public enum InteractionType {
    ALL, FIRST, LAST, MAX, MIN
}
