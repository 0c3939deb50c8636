/*
 * Condition template engine contract: it lists templates and turns a template plus variable values
 * into a filled expression and a filled description. Bad input is reported as ClientException.
 */
package su.obvaza.loyalty.api.template.engine.condition;

import java.util.List;
import java.util.Map;

import su.obvaza.loyalty.api.exceptions.ClientException;
import su.obvaza.loyalty.api.models.template.ConditionTemplate;

public interface IConditionTemplateEngineBaseApi {
    /**
     * Templates this engine offers.
     */
    List<ConditionTemplate> getTemplates();

    /**
     * @param values значения переменных шаблона по их именам
     */
    String fillExpression(ConditionTemplate template, Map<String, String> values) throws ClientException;

    /**
     * Takes the same name-to-value map as fillExpression.
     */
    String fillDescription(ConditionTemplate template, Map<String, String> values) throws ClientException;
}
