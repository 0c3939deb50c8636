package su.obvaza.loyaltylib.domain.java.discountsystem;

import lombok.Data;

/**
 * Condition of a discount: a Python expression over the check, filled from a template.
 */
@Data
public class DiscountCondition {

    private String condition;
    private String description;
    private ConditionTemplate template;
}
