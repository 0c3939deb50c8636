/*
 * Wraps a template variable under a key for editing in a table. Type and label are copied from the
 * variable at construction into the token's own fields, which the table columns read. Their
 * setters update both the copy and the variable, so edits reach the variable. Description,
 * constant list, default value and initial value are read from the variable on each call. Equality
 * uses only the key.
 */
package su.obvaza.viewstate.impl.common.template.constructor;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

import su.obvaza.loyalty.api.models.template.TemplateVariable;
import su.obvaza.loyalty.api.models.template.VariableType;
import su.obvaza.loyalty.vaadin.utils.tablehelper.VaadinTableBean;
import su.obvaza.loyalty.vaadin.utils.tablehelper.VaadinTableColumn;

/**
 * Переменная шаблона в конструкторе: имя переменной и её описание ({@link TemplateVariable}).
 * Тип и заголовок, изменённые через токен, записываются и в описание переменной.
 * Токены с одним именем равны.
 */
@VaadinTableBean
public class Token implements Serializable {

    @VaadinTableColumn(header = "Переменная", visible = true, width = 0, order = 0)
    private final String key;
    @VaadinTableColumn(header = "Тип", visible = true, width = 0, order = 1)
    private VariableType type;
    @VaadinTableColumn(header = "Заголовок", visible = true, width = 0, order = 2)
    private String label;
    private final TemplateVariable templateVariable;

    public Token(String key, TemplateVariable templateVariable) {
        this.key = key;
        this.templateVariable = templateVariable;
        // The variable is read here, so a null variable fails at construction with a
        // NullPointerException.
        this.type = templateVariable.getType();
        this.label = templateVariable.getLabel();
    }

    public String getKey() {
        return key;
    }

    public TemplateVariable getTemplateVariable() {
        return templateVariable;
    }

    public VariableType getType() {
        return type;
    }

    public void setType(VariableType type) {
        this.type = type;
        // Writing through keeps the variable in step. A change made directly on the variable later
        // does not update the column, which still shows the token's copy.
        templateVariable.setType(type);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
        templateVariable.setLabel(label);
    }

    public String getDescription() {
        return templateVariable.getDescription();
    }

    public Map<String, String> getConstList() {
        return templateVariable.getConstList();
    }

    public String getDefaultValue() {
        return templateVariable.getDefaultValue();
    }

    public String getInitValue() {
        return templateVariable.getInitValue();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // Two tokens with the same key but different variables are equal, so a set keeps only the
        // first one.
        return Objects.equals(key, ((Token) o).key);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(key);
    }
}
