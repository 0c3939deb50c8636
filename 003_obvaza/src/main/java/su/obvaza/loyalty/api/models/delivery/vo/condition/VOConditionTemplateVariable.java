package su.obvaza.loyalty.api.models.delivery.vo.condition;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import su.obvaza.loyalty.api.models.delivery.vo.variable.VOVariable;

/**
 * Переменная шаблона условия рассылки.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class VOConditionTemplateVariable extends VOVariable {
}
