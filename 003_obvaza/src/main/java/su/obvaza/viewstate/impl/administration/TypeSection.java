/*
 * Names six section types, one per template family: advertising, bonus, discount, limit, coupon
 * generation, bonus auto-accrue.
 */
package su.obvaza.viewstate.impl.administration;

public enum TypeSection {
    ADVERTISING,
    BONUS,
    DISCOUNT,
    LIMIT,
    COUPON_GEN,
    BONUS_AUTO_ACCRUE
}
