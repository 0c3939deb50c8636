package su.obvaza.loyaltylib.domain.java.discountsystem;

import lombok.Data;

/**
 * Counter a discount changes by its rate.
 */
@Data
public class Counter {

    private String counterId;
    private String position;
    private DiscountRate rate;
}
