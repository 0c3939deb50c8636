/*
 * One mailing condition: its template, the values filled into the template's variables, and the
 * resulting expression string.
 */
package su.obvaza.loyalty.api.models.delivery.vo.condition;

import java.io.Serializable;
import java.util.Set;

import lombok.Data;

import su.obvaza.loyalty.api.models.delivery.spec.VOEntity;

/**
 * Условие рассылки: шаблон, значения его переменных и заполненное выражение.
 */
@Data
public class VOCondition implements VOEntity, Serializable {

    private Long id;
    private String name;
    private String expression;
    private VOConditionTemplate conditionTemplate;
    /**
     * A Set, so membership depends on VOConditionActualVariable equals, which includes the
     * inherited value fields.
     */
    private Set<VOConditionActualVariable> conditionActualVariables;
}
