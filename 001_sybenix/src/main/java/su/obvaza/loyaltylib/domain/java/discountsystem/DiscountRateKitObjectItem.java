package su.obvaza.loyaltylib.domain.java.discountsystem;

import lombok.Data;

/**
 * Rate of one item of a kit given by catalogs.
 */
@Data
public class DiscountRateKitObjectItem {

    private DiscountKitObjectItem discountKitObjectItem;
    private DiscountRate discountRate;
}
