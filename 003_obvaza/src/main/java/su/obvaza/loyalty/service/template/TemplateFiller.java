package su.obvaza.loyalty.service.template;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

import su.obvaza.loyalty.api.models.template.Template;
import su.obvaza.loyalty.api.models.template.TemplateVariable;
import su.obvaza.loyalty.api.models.template.VariableType;
import su.obvaza.loyalty.utils.TemplateStringFiller;

/**
 * Заполнение шаблона значениями переменных ${имя}: выражения для движка скидок (значения - литералы Python
 * по типу переменной) и тексты для людей (живой текст и описания - значения в том виде, в каком их видит пользователь).
 */
final class TemplateFiller {

    private static final Pattern VARIABLE = Pattern.compile("\\$\\{([a-zA-Z0-9]+)\\}");
    private static final String SEPARATOR = " ";

    private TemplateFiller() {
    }

    /**
     * @param variables описания переменных, по типу которых значения превращаются в литералы Python
     * @param values    значения переменных по именам
     */
    static String fillExpression(String expression, Map<String, TemplateVariable> variables, Map<String, String> values) {
        if (expression == null) {
            return null;
        }
        Map<String, String> inputs = new HashMap<>();
        values.forEach((name, value) -> {
            TemplateVariable variable = variables.get(name);
            if (value != null && variable != null && variable.getType() != null) {
                inputs.put(name, value);
            }
        });
        return TemplateStringFiller.fillCondition(expression, inputs, variables);
    }

    /**
     * Подставляет значения как есть (тексты, идентификаторы).
     */
    static String fillText(String text, Map<String, String> values) {
        if (text == null) {
            return null;
        }
        Map<String, String> inputs = new HashMap<>();
        values.forEach((name, value) -> {
            if (value != null) {
                inputs.put(name, value);
            }
        });
        return TemplateStringFiller.fillTechParam(text, inputs);
    }

    /**
     * @return живой текст шаблона: статический текст и показанные значения переменных через пробел;
     * если живого текста нет - название шаблона
     */
    static String fillLiveText(Template template, Map<String, String> displays) {
        if (template.getLiveText() == null || template.getLiveText().isEmpty()) {
            return template.getName();
        }
        List<String> parts = new ArrayList<>();
        template.getLiveText().forEach((id, item) -> {
            String part = item.getType() == VariableType.STATIC_TEXT ? item.getLabel() : displays.get(id);
            if (StringUtils.isNotBlank(part)) {
                parts.add(part.trim());
            }
        });
        return String.join(SEPARATOR, parts);
    }

    /**
     * @return переменные шаблона вместе с переменными его живого текста
     */
    static Map<String, TemplateVariable> variablesOf(Template... templates) {
        Map<String, TemplateVariable> variables = new LinkedHashMap<>();
        for (Template template : templates) {
            if (template.getLiveText() != null) {
                variables.putAll(template.getLiveText());
            }
            if (template.getVariables() != null) {
                variables.putAll(template.getVariables());
            }
        }
        return variables;
    }

    /**
     * @return имена переменных, оставшихся в строке
     */
    static List<String> variablesIn(String text) {
        List<String> names = new ArrayList<>();
        Matcher matcher = VARIABLE.matcher(StringUtils.defaultString(text));
        while (matcher.find()) {
            names.add(matcher.group(1));
        }
        return names;
    }
}
