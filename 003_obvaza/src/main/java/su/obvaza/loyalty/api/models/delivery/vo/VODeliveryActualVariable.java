/*
 * Value of a mailing-level variable, tied to its VODeliveryVariable definition.
 */
package su.obvaza.loyalty.api.models.delivery.vo;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import su.obvaza.loyalty.api.models.delivery.vo.variable.VOActualVariable;
import su.obvaza.loyalty.api.models.delivery.vo.variable.VOVariable;

/**
 * Значение переменной рассылки.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class VODeliveryActualVariable extends VOActualVariable {

    private VODeliveryVariable deliveryVariable;

    @Override
    public VOVariable getVOVariable() {
        // Supplies the definition that VOActualVariable's name, label, description, tab index and
        // component type getters read through; they throw NullPointerException while
        // deliveryVariable is null.
        return deliveryVariable;
    }
}
