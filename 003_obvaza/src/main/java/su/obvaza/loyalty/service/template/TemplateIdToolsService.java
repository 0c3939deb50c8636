/*
 * Finds the largest numeric template id across all condition and result template services, which
 * are injected as lists, so callers can number a new template after it. Both getters stream the
 * getAllTemplates map of every service into maxId, which looks only at the map keys.
 */
package su.obvaza.loyalty.service.template;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.ITemplateIdToolsApi;

/**
 * Наибольшие числовые идентификаторы шаблонов условий и результатов по всем видам акций
 * (новые шаблоны пользователя получают следующий идентификатор).
 */
@Service
public class TemplateIdToolsService implements ITemplateIdToolsApi {

    /** числовой идентификатор, который помещается в int */
    private static final int MAX_ID_LENGTH = 9;

    private final List<ConditionTemplateService> conditionTemplateServices;
    private final List<ResultTemplateService> resultTemplateServices;

    @Autowired
    public TemplateIdToolsService(List<ConditionTemplateService> conditionTemplateServices,
                                  List<ResultTemplateService> resultTemplateServices) {
        this.conditionTemplateServices = conditionTemplateServices;
        this.resultTemplateServices = resultTemplateServices;
    }

    @Override
    public int getMaxConditionTemplateId() {
        return maxId(conditionTemplateServices.stream().map(ConditionTemplateService::getAllTemplates));
    }

    @Override
    public int getMaxResulteTemplateId() {
        return maxId(resultTemplateServices.stream().map(ResultTemplateService::getAllTemplates));
    }

    /**
     * Keys that fail MongoTemplateStore.isNumber or are longer than nine characters are skipped.
     * So 999999999 parses, but a ten-character key, which may exceed Integer.MAX_VALUE
     * (2147483647), never reaches parseInt. With no numeric id at all the result is 0.
     */
    private static int maxId(Stream<? extends Map<String, ?>> templates) {
        return templates.map(Map::keySet)
                .flatMap(Collection::stream)
                .filter(id -> MongoTemplateStore.isNumber(id) && id.length() <= MAX_ID_LENGTH)
                .mapToInt(Integer::parseInt)
                .max()
                .orElse(0);
    }
}
