package su.obvaza.loyaltylib.domain.java.discountsystem;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Rates of the items of a kit given by catalogs.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class DiscountRateKitObject extends DiscountRate {

    private List<DiscountRateKitObjectItem> kitItems = new ArrayList<>();
}
