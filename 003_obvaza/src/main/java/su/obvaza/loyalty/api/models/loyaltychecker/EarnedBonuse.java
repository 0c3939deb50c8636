/*
 * Bonus amount earned on a check position, added on top of the VPosCampaign fields it extends.
 */
package su.obvaza.loyalty.api.models.loyaltychecker;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Бонусы, начисленные на позицию чека.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class EarnedBonuse extends VPosCampaign {

    private BigDecimal amount;
}
