/*
 * Records a bonus payment on a check line: the campaign code and name inherited from VPosCampaign,
 * plus the discount name and the sum paid.
 */
package su.obvaza.loyalty.api.models.loyaltychecker;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Оплата позиции чека бонусами (акция списания).
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class SpentBonuse extends VPosCampaign {

    private String discountName;
    private BigDecimal discountSum;
}
