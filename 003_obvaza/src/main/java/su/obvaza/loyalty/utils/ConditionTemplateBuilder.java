package su.obvaza.loyalty.utils;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import su.obvaza.loyalty.api.models.ConditionTags;
import su.obvaza.loyalty.api.models.template.ConditionTemplate;
import su.obvaza.loyalty.api.models.template.ConditionType;
import su.obvaza.loyalty.api.models.template.Template;
import su.obvaza.loyalty.api.models.template.TemplateVariable;
import su.obvaza.loyalty.api.models.template.VariableType;

/**
 * Класс для построения шаблона условия.
 */
public class ConditionTemplateBuilder {

    private static final Logger log = LoggerFactory.getLogger(ConditionTemplateBuilder.class);

    private Integer staticTextIdIncrement;

    private ConditionTemplate currentConditionTemplate = new ConditionTemplate();

    private ConditionTemplateBuilder() {

    }

    /**
     * Начинает построение нового шаблона
     * @return builder
     */
    public static ConditionTemplateBuilder getInstance() {
        return new ConditionTemplateBuilder();
    }

    /**
     * Начинает построение нового шаблона c указанием id и name
     * @param id идентификатор шаблона
     * @param name наименование шаблона
     * @return builder
     */
    public static ConditionTemplateBuilder getInstance(String id, String name) {
        return getInstance().withId(id).withName(name);
    }

    /**
     * Начинает построение нового шаблона c указанием id, name и типа
     * @param id идентификатор шаблона
     * @param name наименование шаблона
     * @param type тип шаблона
     * @return builder
     */
    public static ConditionTemplateBuilder getInstance(String id, String name, ConditionType type) {
        return getInstance(id, name).withType(type);
    }

    /**
     * С указанием id
     * @param id
     * @return this
     */
    public ConditionTemplateBuilder withId(String id) {
        if (StringUtils.isEmpty(id)) {
            throw new IllegalArgumentException("Template identificator cant be null or empty");
        }
        currentConditionTemplate.setId(id);
        return this;
    }

    /**
     * С  указанием наименования шаблона
     * @param name
     * @return this
     */
    public ConditionTemplateBuilder withName(String name) {
        currentConditionTemplate.setName(name);
        return this;
    }

    /**
     * С указанием типа шаблона
     * @param type
     * @return this
     */
    public ConditionTemplateBuilder withType(ConditionType type) {
        currentConditionTemplate.setType(type);
        return this;
    }

    /**
     * С указанием активности шаблона
     * @param isActive
     * @return this
     */
    public ConditionTemplateBuilder withActive(boolean isActive) {
        currentConditionTemplate.setActive(isActive);
        return this;
    }

    /**
     * С указанием описания условия
     * @param description
     * @return this
     */
    public ConditionTemplateBuilder withDescription(String description) {
        currentConditionTemplate.setDescription(description);
        return this;
    }

    /**
     * Устанавливает само выражение шаблона
     * @param expression строка выражения
     * @return this
     */
    public ConditionTemplateBuilder withExpression(String expression) {
        currentConditionTemplate.setExpression(expression);
        return this;
    }

    /**
     * Добавляет переменную в шаблон с указанием значения по умолчанию.
     * @param id идентификатор переменной
     * @param variable сам TemplateVariable
     * @return this
     */
    public ConditionTemplateBuilder addVariable(String id, TemplateVariable variable) {
        addVariableInternal(currentConditionTemplate, id, variable, null);
        return this;
    }

    /**
     * Добавляет переменную в шаблон с указанием значения по умолчанию и правилом для неё.
     * @param id идентификатор переменной
     * @param variable сам TemplateVariable
     * @param rule правило для переменной
     * @return this
     */
    public ConditionTemplateBuilder addVariable(String id, TemplateVariable variable, TemplateVariable.Rule rule) {
        addVariableInternal(currentConditionTemplate, id, variable, rule);
        return this;
    }

    /**
     * Добавляет переменную в шаблон с указанием значения по умолчанию и описанием для неё.
     * @param id идентификатор переменной
     * @param variable сам TemplateVariable
     * @return this
     */
    public ConditionTemplateBuilder addVariable(String id, TemplateVariable variable, String description) {
        variable.setDescription(description);
        addVariableInternal(currentConditionTemplate, id, variable, null);
        return this;
    }

    /**
     * Добавляет переменную в шаблон с указанием значения по умолчанию, описанием для неё и правилом.
     * @param id идентификатор переменной
     * @param variable сам TemplateVariable
     * @param rule правило для переменной
     * @return this
     */
    public ConditionTemplateBuilder addVariable(String id, TemplateVariable variable, String description, TemplateVariable.Rule rule) {
        variable.setDescription(description);
        addVariableInternal(currentConditionTemplate, id, variable, rule);
        return this;
    }

    /**
     * Добавляет статический текст в шаблон
     * @param text статический текст
     * @return this
     */
    public ConditionTemplateBuilder addStaticText(String text) {
        addStaticTextInternal(currentConditionTemplate, text);
        return this;
    }

    /**
     * Добавляет live text или неизменяемый текст в шаблон
     * @param itemId id лайв-текста
     * @return this
     */
    public ConditionTemplateBuilder addLiveTextItem(String itemId) {
        addLiveTextItemInternal(currentConditionTemplate, itemId);
        return this;
    }

    /**
     * Добавляет тэги определённые у условия
     * @param tags теги массивом
     * @return this
     */
    public ConditionTemplateBuilder addTags(ConditionTags... tags) {
        for (ConditionTags tag : tags) {
            currentConditionTemplate.addTag(tag);
        }
        return this;
    }

    private void addVariableInternal(ConditionTemplate template, String id, TemplateVariable variable, TemplateVariable.Rule rule) {
        if (template == null || id == null || variable == null || variable.getType() == null) {
            log.error("Add variable to template. Something is \"null\" id: {} variable: {}, template: {}", id, variable, template);
            throw new IllegalArgumentException("Template variable can`t be null");
        }
        if (template.getVariables() != null && template.getVariables().containsKey(id)) {
            log.error("Variable id '{}' already exists, templateVariables: {}", id, template.getVariables());
            throw new IllegalArgumentException("Variable id already exists");
        }
        String macros = "${" + id + "}";
        if (!template.getExpression().contains(macros)) {
            String msg = "Variable ${" + id + "} isn`t used in template (" + template.getId() + ") expression: " + template.getExpression();
            log.error(msg);
            throw new IllegalArgumentException(msg);
        }
        if (rule != null) {
            template.addVariable(id, variable, rule);
        } else {
            template.addVariable(id, variable);
        }
    }

    private void addLiveTextItemInternal(Template template, String id) {
        Map<String, TemplateVariable> variables = template.getVariables();
        if (variables == null || id == null || variables.get(id) == null) {
            log.error("Something is null id: {}, variables: {}", id, variables);
            throw new IllegalArgumentException("Parameters cann`t be null");
        }
        Map<String, TemplateVariable> liveText = template.getLiveText();
        if (liveText != null && liveText.containsKey(id)) {
            log.error("Param id already exists: {}, templateLiveText: {}", id, liveText);
            throw new IllegalArgumentException("Параметр используется более одного раза");
        }
        template.addLiveTextItem(id, variables.get(id));
    }

    private void addStaticTextInternal(Template template, String staticText) {
        if (staticText == null) {
            throw new IllegalArgumentException("Static text cannt be null");
        }
        // Генерация номера идентификатора параметра в liveText
        Map<String, TemplateVariable> liveText = template.getLiveText();
        boolean isItFirstText = true;
        if (liveText != null) {
            for (TemplateVariable templateVariable : liveText.values()) {
                if (templateVariable.getType() == VariableType.STATIC_TEXT) {
                    isItFirstText = false;
                }
            }
        }
        if (isItFirstText) {
            staticTextIdIncrement = 200;
        }
        if (StringUtils.isNotEmpty(staticText)) {
            String id = String.valueOf(staticTextIdIncrement++);
            if (liveText != null && liveText.keySet().contains(id)) {
                log.error("Static text id already exists: {}, templateLiveText: {}", id, liveText);
                throw new IllegalArgumentException("Static text id already exists");
            }
            template.addLiveTextItem(id, new TemplateVariable(VariableType.STATIC_TEXT, staticText.trim()));
        }
    }

    /**
     * Возвращает собранный шаблон.
     * Перед вызовом проверяет все поля шаблона на корректность.
     * @return template builded condition template
     */
    public ConditionTemplate build() {
        ConditionTemplate condition = currentConditionTemplate;
        if (condition == null) {
            throw new IllegalArgumentException("Condition is null. Reintialize builder.");
        }
        if (condition.getType() == null) {
            throw new IllegalArgumentException("Condition type is null");
        }
        if (StringUtils.isEmpty(condition.getExpression())) {
            throw new IllegalArgumentException("Condition expression cant be null or empty");
        }
        if (StringUtils.isEmpty(condition.getId())) {
            throw new IllegalArgumentException("Template identificator cant be null or empty");
        }
        switch (currentConditionTemplate.getType()) {
            case COMMON:
                if (currentConditionTemplate.getExpression().contains("card[") || condition.getExpression().contains("coupon[")) {
                    throw new IllegalArgumentException("Общее условие не может содержать 'card' или 'coupon'");
                }
                break;
            case CARD:
                if (condition.getExpression().contains("coupon[")) {
                    throw new IllegalArgumentException("Условие с типом 'по карте' не может содержать 'coupon'");
                }
                break;
            case COUPON:
                if (currentConditionTemplate.getExpression().contains("card[")) {
                    throw new IllegalArgumentException("Условие с типом 'купон' не может содержать  'card'");
                }
                break;
        }
        currentConditionTemplate = null;
        return condition;
    }
}
