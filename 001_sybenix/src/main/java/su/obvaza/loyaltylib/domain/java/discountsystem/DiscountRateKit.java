package su.obvaza.loyaltylib.domain.java.discountsystem;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Rates of the items of a kit given by goods codes.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class DiscountRateKit extends DiscountRate {

    private List<DiscountRateKitItem> kitItems = new ArrayList<>();
}
