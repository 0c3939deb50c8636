package su.obvaza.loyalty.api.models.delivery.vo.variable;

import java.io.Serializable;

import lombok.Data;

import su.obvaza.loyalty.api.models.delivery.spec.VOVariableValue;

/**
 * Шаблонная переменная рассылки (условия, шлюза): имя, подпись и вид поля на форме.
 */
@Data
public abstract class VOVariable implements VOVariableValue, Serializable {

    private String name;
    /** подпись поля на форме */
    private String nameForForm;
    private String description;
    /** порядок поля на форме */
    private Integer tabIndex;
    /** значение вводится пользователем и сохраняется */
    private Boolean hasEditValue;
    private VOComponentType componentType;
}
