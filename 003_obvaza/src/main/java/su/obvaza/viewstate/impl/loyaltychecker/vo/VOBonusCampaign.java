package su.obvaza.viewstate.impl.loyaltychecker.vo;

import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;

/**
 * Бонусная акция, сработавшая в проверочном чеке, и начисленная сумма баллов
 */
@Getter
@Setter
public class VOBonusCampaign extends VOCampaign {

    private BigDecimal amount;
}
