package su.obvaza.loyaltylib.domain.java.discountsystem;

import lombok.Data;

/**
 * Rate of one item of a kit given by goods codes.
 */
@Data
public class DiscountRateKitItem {

    private DiscountObjectKitItem discountObjectKitItem;
    private DiscountRate discountRate;
}
