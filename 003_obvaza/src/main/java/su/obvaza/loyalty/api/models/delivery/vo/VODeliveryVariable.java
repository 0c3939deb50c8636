package su.obvaza.loyalty.api.models.delivery.vo;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import su.obvaza.loyalty.api.models.delivery.vo.variable.VOVariable;

/**
 * Шаблонная переменная вида рассылки.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class VODeliveryVariable extends VOVariable {
}
