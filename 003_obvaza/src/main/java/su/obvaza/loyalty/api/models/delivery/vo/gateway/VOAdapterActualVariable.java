/*
 * Setting value of a gateway adapter, bound to its VOAdapterVariable definition.
 */
package su.obvaza.loyalty.api.models.delivery.vo.gateway;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import su.obvaza.loyalty.api.models.delivery.vo.variable.VOActualVariable;
import su.obvaza.loyalty.api.models.delivery.vo.variable.VOVariable;

/**
 * Значение настройки адаптера (внешнего шлюза).
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class VOAdapterActualVariable extends VOActualVariable {

    private VOAdapterVariable adapterVariable;

    @Override
    public VOVariable getVOVariable() {
        // Supplies the definition behind the inherited name, label, description, tab index and
        // component type getters; they throw NullPointerException while adapterVariable is null.
        return adapterVariable;
    }
}
