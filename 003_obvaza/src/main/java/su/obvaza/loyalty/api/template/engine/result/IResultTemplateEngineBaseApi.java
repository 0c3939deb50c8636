package su.obvaza.loyalty.api.template.engine.result;

import java.util.List;
import java.util.Map;

import su.obvaza.loyalty.api.exceptions.ClientException;
import su.obvaza.loyalty.api.models.Campaign;
import su.obvaza.loyalty.api.models.template.ResultTemplate;

public interface IResultTemplateEngineBaseApi {
    List<ResultTemplate> getActiveTemplates();

    List<ResultTemplate> getCompositeTemplates();

    /**
     * @param values значения переменных шаблона по их именам
     * @return акция с результатом, заполненным по шаблону
     */
    Campaign fill(ResultTemplate template, Map<String, String> values) throws ClientException;

    /**
     * Takes the same values map as fill, but yields only the filled name and does not build a
     * campaign.
     */
    String getFilledName(ResultTemplate template, Map<String, String> values) throws ClientException;
}
