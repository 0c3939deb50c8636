/*
 * Loads the built-in condition and result templates from a JSON resource once, at construction. It
 * indexes the top-level "conditions" and "results" entries by template id and keeps the "sections"
 * node, which lists the ids each campaign kind offers. Every request walks the section's id list
 * in order and deserializes each entry's "template" into a new object, paired with its "example"
 * text. Callers may therefore change the returned templates without affecting later calls.
 */
package su.obvaza.loyalty.service.template;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.models.template.ConditionTemplate;
import su.obvaza.loyalty.api.models.template.ResultTemplate;
import su.obvaza.loyalty.api.models.template.Template;

/**
 * Встроенные шаблоны условий и результатов из файла {@code builtin-templates.json} рядом с классом:
 * общие списки шаблонов ("conditions", "results": пример для документации и сам шаблон) и разделы -
 * какие из них есть у каждого вида акций. Каждый вызов отдаёт новые экземпляры шаблонов.
 */
@Component
public class BuiltInTemplates {

    /**
     * A relative name, so the file is looked up in this class's package.
     */
    private static final String RESOURCE = "builtin-templates.json";

    /**
     * Вид акций, у которого свои шаблоны.
     */
    public enum Section {
        DISCOUNT,
        BONUS,
        LIMIT,
        ADVERTISING,
        COUPON_GEN,
        BONUS_AUTO_ACCRUE
    }

    private final ObjectMapper mapper = TemplateJson.mapper();
    /**
     * Maps each Section name to arrays "conditions" and "results" of template ids.
     */
    private final JsonNode sections;
    /**
     * Template id → entry holding "template" and "example". A duplicate id keeps the last entry
     * read.
     */
    private final Map<String, JsonNode> conditions = new HashMap<>();
    private final Map<String, JsonNode> results = new HashMap<>();

    public BuiltInTemplates() {
        JsonNode root;
        try (InputStream stream = BuiltInTemplates.class.getResourceAsStream(RESOURCE)) {
            root = mapper.readTree(stream);
        } catch (IOException e) {
            throw new UncheckedIOException("Built-in templates are not readable: " + RESOURCE, e);
        }
        sections = root.get("sections");
        // The id is read from inside each entry's "template" object, so each entry must contain
        // template.id.
        root.get("conditions").forEach(entry -> conditions.put(entry.get("template").get("id").asText(), entry));
        root.get("results").forEach(entry -> results.put(entry.get("template").get("id").asText(), entry));
    }

    public List<ConditionTemplate> getConditionTemplates(Section section) {
        // The keys come from a LinkedHashMap, so the list keeps the section's order; it is a new
        // list on each call.
        return new ArrayList<>(getConditionDocumentation(section).keySet());
    }

    public List<ResultTemplate> getResultTemplates(Section section) {
        return new ArrayList<>(getResultDocumentation(section).keySet());
    }

    /**
     * @return шаблоны условий раздела с примерами их использования
     */
    public Map<ConditionTemplate, String> getConditionDocumentation(Section section) {
        return read(section, "conditions", conditions, ConditionTemplate.class);
    }

    /**
     * @return шаблоны результатов раздела с примерами их использования
     */
    public Map<ResultTemplate, String> getResultDocumentation(Section section) {
        return read(section, "results", results, ResultTemplate.class);
    }

    private <T extends Template> Map<T, String> read(Section section, String kind, Map<String, JsonNode> entries,
                                                     Class<T> templateClass) {
        Map<T, String> templates = new LinkedHashMap<>();
        // The section is looked up by its enum name, e.g. BONUS. Every id it lists must appear in
        // the matching top-level list.
        for (JsonNode id : sections.get(section.name()).get(kind)) {
            JsonNode entry = entries.get(id.asText());
            try {
                // treeToValue builds a fresh template each time. The example text is stored as the
                // map value.
                templates.put(mapper.treeToValue(entry.get("template"), templateClass), entry.get("example").asText());
            } catch (JsonProcessingException e) {
                // The checked Jackson exception is wrapped, naming the template id that failed.
                throw new IllegalStateException("Built-in template " + id.asText() + " is not readable", e);
            }
        }
        return templates;
    }
}
