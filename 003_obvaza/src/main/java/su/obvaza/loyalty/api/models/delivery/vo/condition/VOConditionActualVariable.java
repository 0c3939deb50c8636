/*
 * Condition variable value linked to its template variable; for organization or card-group pickers
 * it also carries the chosen objects. equals and hashCode cover these fields plus the inherited
 * value and presentValue. Do not change any of them while the object is in a hash-based Set such
 * as VOCondition's.
 */
package su.obvaza.loyalty.api.models.delivery.vo.condition;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import su.obvaza.loyalty.api.models.delivery.service.DeliveryOrganization;
import su.obvaza.loyalty.api.models.delivery.service.DeliverySimpleCardGroup;
import su.obvaza.loyalty.api.models.delivery.vo.variable.VOActualVariable;
import su.obvaza.loyalty.api.models.delivery.vo.variable.VOVariable;

/**
 * Значение переменной условия рассылки; для выбора организаций и групп карт - и сами выбранные объекты.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class VOConditionActualVariable extends VOActualVariable {

    private VOConditionTemplateVariable conditionTemplateVariable;
    private List<DeliveryOrganization> deliveryOrganizations;
    private List<DeliverySimpleCardGroup> deliverySimpleCardGroups;

    @Override
    public VOVariable getVOVariable() {
        // Feeds the inherited descriptive getters, which throw NullPointerException while
        // conditionTemplateVariable is null.
        return conditionTemplateVariable;
    }
}
