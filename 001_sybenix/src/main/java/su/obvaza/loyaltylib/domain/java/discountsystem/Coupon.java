/*
 * Plain data holder; Lombok's @Data generates its getters, setters, equals and hashCode.
 */
package su.obvaza.loyaltylib.domain.java.discountsystem;

import lombok.Data;

/**
 * Coupon a discount issues.
 */
@Data
public class Coupon {

    private String number;
    private String report;
    private String type;
    private String prefix;
}
