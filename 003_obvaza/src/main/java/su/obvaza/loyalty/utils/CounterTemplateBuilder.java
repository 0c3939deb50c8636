package su.obvaza.loyalty.utils;

import java.util.Collection;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import su.obvaza.loyalty.api.models.Qualifiers;
import su.obvaza.loyalty.api.models.lifelimit.LifeLimit;
import su.obvaza.loyalty.api.models.template.ConditionTemplate;
import su.obvaza.loyalty.api.models.template.ConditionType;
import su.obvaza.loyalty.api.models.template.CounterTemplate;
import su.obvaza.loyalty.api.models.template.TemplateVariable;

/**
 * Класс для построения шаблона счетчика.
 * Добавляет переменные, текст и др.
 */
public class CounterTemplateBuilder {

    private static final Logger log = LoggerFactory.getLogger(CounterTemplateBuilder.class);

    protected CounterTemplate currentCounterTemplate = new CounterTemplate();

    protected CounterTemplateBuilder() {

    }

    /**
     * Начинает построение нового шаблона счетчика
     * @return builder
     */
    public static CounterTemplateBuilder getInstance() {
        return new CounterTemplateBuilder();
    }

    /**
     * Начинает построение нового шаблона счетчика c указанием id и name
     * @param id идентификатор шаблона счетчика
     * @param name наименование шаблона счетчика
     * @return builder
     */
    public static CounterTemplateBuilder getInstance(String id, String name) {
        return getInstance().withId(id).withName(name);
    }

    /**
     * С указанием id
     * @param id
     * @return this
     */
    public CounterTemplateBuilder withId(String id) {
        if (StringUtils.isEmpty(id)) {
            throw new RuntimeException("Template identificator can't be null or empty");
        }
        currentCounterTemplate.setId(id);
        return this;
    }

    /**
     * С  указанием наименования шаблона
     * @param name
     * @return this
     */
    public CounterTemplateBuilder withName(String name) {
        currentCounterTemplate.setName(name);
        return this;
    }

    /**
     * С указанием активности шаблона
     * @param isActive
     * @return this
     */
    public CounterTemplateBuilder withActive(boolean isActive) {
        currentCounterTemplate.setActive(isActive);
        return this;
    }

    /**
     * Установка значения auto generation для счетчика
     * @param isGenerateCounterId
     * @return
     */
    public CounterTemplateBuilder withAutoGenerateCounterId(boolean isGenerateCounterId) {
        currentCounterTemplate.setIsGenerateCounterId(isGenerateCounterId);
        return this;
    }

    /**
     * Устанавливает расчитывать ли позицию для счетчика
     * @param isPosition
     * @return
     */
    public CounterTemplateBuilder withPosition(Boolean isPosition) {
        currentCounterTemplate.setPosition(isPosition);
        return this;
    }

    public CounterTemplateBuilder addQualifier(Qualifiers qualifier) {
        return this;
    }

    /**
     * Устанавливает временное ограничение для счетчика
     * @param lifeCounterVariableName
     * @return
     */
    public CounterTemplateBuilder withLifeLimitVarName(String lifeCounterVariableName) {
        currentCounterTemplate.setLifeLimitVarName(lifeCounterVariableName);
        return this;
    }

    /**
     * Временное ограничения счетчика
     * @param lifeLimit
     * @return
     */
    public CounterTemplateBuilder withLifeLimit(LifeLimit lifeLimit) {
        currentCounterTemplate.setLifeLimit(lifeLimit);
        return this;
    }

    /**
     * Устанавливает привязку самого счетчика через поле(самостоятельное генерируемое)
     * @param counterIdVariableName
     * @return
     */
    public CounterTemplateBuilder withCounterId(String counterIdVariableName) {
        currentCounterTemplate.setCounterId(counterIdVariableName);
        return this;
    }
    /**
     * Устанавливает привязку самого счетчика через поле(самостоятельное генерируемое)
     * @param counterIdVariableName
     * @param generatedCounterId
     * @return
     */
    public CounterTemplateBuilder withCounterId(String counterIdVariableName, String generatedCounterId) {
        currentCounterTemplate.setCounterId(counterIdVariableName);
        currentCounterTemplate.setGeneratedCounterId("${" + generatedCounterId + "}");
        return this;
    }

    /**
     * Доп поля для счетчика
     * @param generatedCounterId
     * @return
     */
    public CounterTemplateBuilder withGeneratedCounterId(String generatedCounterId) {
        currentCounterTemplate.setGeneratedCounterId(generatedCounterId);
        return this;
    }

    /**
     * С указанием описания условия
     * @param description
     * @return this
     */
    public CounterTemplateBuilder withDescription(String description) {
        currentCounterTemplate.setDescription(description);
        return this;
    }

    /**
     * Устанавливает само выражение шаблона
     * @param expression строка выражения
     * @return this
     */
    public CounterTemplateBuilder withExpression(String expression) {
        currentCounterTemplate.setExpression(expression);
        return this;
    }

    /**
     * Добавляет переменную в шаблон с указанием значения по умолчанию.
     * @param id идентификатор переменной
     * @param variable сам TemplateVariable
     * @return this
     */
    public CounterTemplateBuilder addVariable(String id, TemplateVariable variable) {
        addVariableInternal(currentCounterTemplate, id, variable, null);
        return this;
    }

    /**
     * Добавляет переменную в шаблон с указанием значения по умолчанию.
     * @param id идентификатор переменной
     * @param variable сам TemplateVariable
     * @param rule правило для переменной
     * @return this
     */
    public CounterTemplateBuilder addVariable(String id, TemplateVariable variable, TemplateVariable.Rule rule) {
        addVariableInternal(currentCounterTemplate, id, variable, rule);
        return this;
    }

    /**
     * Добавляет переменную в шаблон с указанием значения по умолчанию и описанием для неё.
     * @param id идентификатор переменной
     * @param variable сам TemplateVariable
     * @return this
     */
    public CounterTemplateBuilder addVariable(String id, TemplateVariable variable, String description) {
        variable.setDescription(description);
        addVariableInternal(currentCounterTemplate, id, variable, null);
        return this;
    }

    /**
     * Добавляет переменную в шаблон с указанием значения по умолчанию и описанием для неё.
     * @param id идентификатор переменной
     * @param variable сам TemplateVariable
     * @param rule правило для переменной
     * @return this
     */
    public CounterTemplateBuilder addVariable(String id, TemplateVariable variable, String description, TemplateVariable.Rule rule) {
        variable.setDescription(description);
        addVariableInternal(currentCounterTemplate, id, variable, rule);
        return this;
    }

    /**
     * Добавляет условие в счетчик
     * @param expression
     * @param description
     * @return this
     */
    public CounterTemplateBuilder addCondition(String expression, String description, ConditionType type) {
        if (expression == null || expression.isEmpty()) {
            throw new RuntimeException("Expression can't be null or empty");
        }
        ConditionTemplate conditionTemplate = new ConditionTemplate();
        conditionTemplate.setId(null);
        conditionTemplate.setExpression(expression);
        conditionTemplate.setDescription(description);
        conditionTemplate.setType(type);
        currentCounterTemplate.addCondition(conditionTemplate);
        return this;
    }

    /**
     * Добавляет условие в шаблон
     * @param template
     * @return
     */
    public CounterTemplateBuilder addCondition(ConditionTemplate template) {
        addCondition(template.getExpression(), template.getDescription(), template.getType());
        return this;
    }

    /**
     * Добавляет список условий в шаблона
     * @param conditionTemplates
     * @return
     */
    public CounterTemplateBuilder addConditions(Collection<ConditionTemplate> conditionTemplates) {
        conditionTemplates.forEach(this::addCondition);
        return this;
    }

    private void addVariableInternal(CounterTemplate template, String id, TemplateVariable variable, TemplateVariable.Rule rule) {
        if (template == null || id == null || variable == null || variable.getType() == null) {
            log.error("Add variable to template. Something is \"null\" id: {} variable: {}, template: {}", id, variable, template);
            throw new RuntimeException("Template variable can`t be null");
        }
        if (template.getVariables() != null && template.getVariables().containsKey(id)) {
            log.error("Variable id '{}' already exists, templateVariables: {}", id, template.getVariables());
            throw new RuntimeException("Variable id already exists");
        }
        String macros = "${" + id + "}";
        boolean used = false;
        if (template.getConditions() != null) {
            used = template.getConditions().stream().anyMatch(conditionTemplate -> conditionTemplate.getExpression().contains(macros));
        }
        if (!template.getExpression().contains(macros) && !used) {
            String msg = "Variable ${" + id + "} isn`t used in template (" + template.getId() + ") expression: " + template.getExpression();
            log.error(msg);
            throw new RuntimeException(msg);
        }
        if (rule != null) {
            template.addVariable(id, variable, rule);
        } else {
            template.addVariable(id, variable);
        }
    }

    /**
     * Возвращает собранный шаблон.
     * Перед вызовом проверяет все поля шаблона на корректность.
     * @return template
     */
    public CounterTemplate build() throws RuntimeException{
        CounterTemplate counter = currentCounterTemplate;
        if (counter == null) {
            throw new RuntimeException("Counter template is null. Re-initialize builder.");
        }
        if (StringUtils.isEmpty(counter.getExpression())) {
            throw new RuntimeException("Counter expression can't be null or empty");
        }
        if(StringUtils.isEmpty(counter.getId())) {
            throw new RuntimeException("Template identificator can't be null or empty");
        }
        currentCounterTemplate = null;
        return counter;
    }
}
