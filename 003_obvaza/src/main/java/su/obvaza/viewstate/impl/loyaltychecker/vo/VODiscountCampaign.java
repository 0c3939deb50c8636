package su.obvaza.viewstate.impl.loyaltychecker.vo;

import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;

/**
 * Скидочная акция, сработавшая в проверочном чеке, и сумма её скидки
 */
@Getter
@Setter
public class VODiscountCampaign extends VOCampaign {

    private BigDecimal discountSum;
}
