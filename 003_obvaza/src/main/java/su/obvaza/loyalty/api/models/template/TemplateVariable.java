package su.obvaza.loyalty.api.models.template;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Переменная шаблона: тип, подпись, значения и правила проверки введённого значения.
 */
@Data
@NoArgsConstructor
public class TemplateVariable implements Serializable {

    private VariableType type;
    /** подпись поля (для {@link VariableType#STATIC_TEXT} - сам текст) */
    private String label;
    private String description;
    private String initValue;
    private String defaultValue;
    /** значения для выбора из списка: значение - подпись */
    private Map<String, String> constList;
    /** правила проверки по идентификаторам переменных */
    private Map<String, List<Rule>> rules;

    public TemplateVariable(VariableType type) {
        this.type = type;
    }

    public TemplateVariable(VariableType type, String label) {
        this.type = type;
        this.label = label;
    }

    /**
     * Правило проверки значения переменной.
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Rule implements Serializable {

        private RuleType ruleType;
        /** переменная, с которой сравнивается значение (для {@link RuleType#GT}, {@link RuleType#LT}) */
        private String variableId;
        /** параметр правила (для {@link RuleType#MAX}, {@link RuleType#MIN}, {@link RuleType#MAX_LENGTH}) */
        private String param;
    }

    /**
     * Вид правила.
     */
    public enum RuleType {
        /** не больше param */
        MAX,
        /** не меньше param */
        MIN,
        /** больше значения переменной variableId */
        GT,
        /** меньше значения переменной variableId */
        LT,
        /** длина не больше param */
        MAX_LENGTH
    }
}
