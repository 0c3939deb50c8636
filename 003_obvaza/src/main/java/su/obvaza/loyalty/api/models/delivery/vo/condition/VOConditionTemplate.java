/*
 * Condition template holding an id, name, description text, the template expression and the
 * variable definitions that values fill in.
 */
package su.obvaza.loyalty.api.models.delivery.vo.condition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import su.obvaza.loyalty.api.models.delivery.spec.VOEntity;

/**
 * Шаблон условия рассылки: выражение с переменными ${...} и описание.
 */
@Data
public class VOConditionTemplate implements VOEntity, Serializable {

    private Long id;
    private String name;
    private String descriptionTemplate;
    private String templateExpression;
    /**
     * Starts empty, not null, so callers can iterate it without a null check.
     */
    private List<VOConditionTemplateVariable> conditionTemplateVariables = new ArrayList<>();
}
