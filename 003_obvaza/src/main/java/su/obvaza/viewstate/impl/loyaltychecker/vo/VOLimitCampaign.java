package su.obvaza.viewstate.impl.loyaltychecker.vo;

import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;

/**
 * Акция списания бонусов, сработавшая в проверочном чеке, и сумма скидки за списанные бонусы
 */
@Getter
@Setter
public class VOLimitCampaign extends VOCampaign {

    private BigDecimal discountSum;
}
