package su.obvaza.loyalty.api.models.template;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

import org.springframework.data.annotation.Id;

/**
 * Шаблон (условия, результата, счётчика): переменные и "живой текст" - порядок, в котором
 * статический текст и поля переменных показываются при заполнении шаблона.
 */
@Data
public abstract class Template implements Serializable {

    @Id
    private String id;
    private String name;
    private String description;
    private boolean active;
    private Date creation;
    private Date modification;
    private Map<String, TemplateVariable> variables = new LinkedHashMap<>();
    private Map<String, TemplateVariable> liveText = new LinkedHashMap<>();

    /**
     * Добавляет переменную и правила проверки её значения.
     */
    public void addVariable(String id, TemplateVariable variable, TemplateVariable.Rule... rules) {
        if (variables == null) {
            variables = new LinkedHashMap<>();
        }
        variables.put(id, variable);
        if (rules != null && rules.length > 0) {
            if (variable.getRules() == null) {
                variable.setRules(new LinkedHashMap<>());
            }
            List<TemplateVariable.Rule> variableRules = variable.getRules().computeIfAbsent(id, key -> new ArrayList<>());
            Arrays.stream(rules).filter(rule -> rule != null).forEach(variableRules::add);
        }
    }

    /**
     * Добавляет элемент живого текста (переменную или статический текст) в конец.
     */
    public void addLiveTextItem(String id, TemplateVariable variable) {
        if (liveText == null) {
            liveText = new LinkedHashMap<>();
        }
        liveText.put(id, variable);
    }
}
