package su.obvaza.loyalty.api.models.delivery.vo.gateway;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import su.obvaza.loyalty.api.models.delivery.vo.variable.VOVariable;

/**
 * Шаблонная переменная шаблона адаптера (внешнего шлюза).
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class VOAdapterVariable extends VOVariable {
}
