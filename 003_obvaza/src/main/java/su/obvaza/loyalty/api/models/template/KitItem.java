package su.obvaza.loyalty.api.models.template;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import su.obvaza.loyalty.api.models.DiscountRate;

/**
 * Элемент набора в шаблоне результата "на набор"; значения - константы или переменные ${...}.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class KitItem implements Serializable {

    private String name;
    private String count;
    private String catalog;
    private DiscountRate.RateType rateType;
    private String value;
    /** условия, которым должна удовлетворять позиция набора */
    private List<ConditionTemplate> conditionTemplates;
}
