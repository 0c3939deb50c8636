/*
 * Wraps a single ComponentTypeEnum value naming the kind of form field used for a variable.
 */
package su.obvaza.loyalty.api.models.delivery.vo.variable;

import java.io.Serializable;

import lombok.Data;

import su.obvaza.loyalty.api.models.delivery.variable.ComponentTypeEnum;

/**
 * Вид поля переменной рассылки.
 */
@Data
public class VOComponentType implements Serializable {

    private ComponentTypeEnum type;
}
