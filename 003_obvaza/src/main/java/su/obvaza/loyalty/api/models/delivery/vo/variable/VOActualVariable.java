/*
 * Base for the condition, adapter and mailing variable values shown here. It stores the value
 * strings and delegates each descriptive getter to the definition returned by getVOVariable. The
 * subclasses shown hold a typed definition field and return it.
 */
package su.obvaza.loyalty.api.models.delivery.vo.variable;

import java.io.Serializable;

import lombok.Data;

import su.obvaza.loyalty.api.models.delivery.spec.VOVariableValue;

/**
 * Значение шаблонной переменной рассылки ({@link #getVOVariable()}): значение и его представление для показа.
 */
@Data
public abstract class VOActualVariable implements VOVariableValue, Serializable {

    private String value;
    private String presentValue;

    /**
     * @return шаблонная переменная, значение которой хранится
     */
    public abstract VOVariable getVOVariable();

    /**
     * Each delegating getter calls getVOVariable again, so it follows whichever definition is
     * currently set and throws NullPointerException if none is.
     */
    public String getVariableName() {
        return getVOVariable().getName();
    }

    public String getNameForForm() {
        return getVOVariable().getNameForForm();
    }

    @Override
    public String getDescription() {
        return getVOVariable().getDescription();
    }

    @Override
    public Integer getTabIndex() {
        return getVOVariable().getTabIndex();
    }

    public VOComponentType getComponentType() {
        return getVOVariable().getComponentType();
    }
}
