/*
 * Discount applied to a check position; it inherits the VPosCampaign fields and adds a name and an
 * amount.
 */
package su.obvaza.loyalty.api.models.loyaltychecker;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Скидка на позицию чека.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class Discount extends VPosCampaign {

    private String discountName;
    private BigDecimal discountSum;
}
