/*
 * Converts lists of templates of one class to and from JSON with Jackson. Each instance holds its
 * own indented ObjectMapper built by the static mapper(), whose module writes LocalDate as its
 * text and reads it back. It also holds the template class given to the constructor, which read
 * uses to bind each node. In both directions any IOException becomes a ServiceLoyaltyException
 * carrying the Jackson message.
 */
package su.obvaza.loyalty.service.template;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.deser.std.StdScalarDeserializer;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.template.Template;

/**
 * Файл шаблонов в JSON: массив шаблонов (при чтении годится и один шаблон).
 */
final class TemplateJson<T extends Template> {

    /**
     * Indentation affects write only; the static mapper() returns a mapper without it.
     */
    private final ObjectMapper mapper = mapper().enable(SerializationFeature.INDENT_OUTPUT);
    private final Class<T> templateClass;

    TemplateJson(Class<T> templateClass) {
        this.templateClass = templateClass;
    }

    /**
     * @return преобразователь шаблонов в JSON: даты {@link LocalDate} (сроки действия счётчиков) - строки ГГГГ-ММ-ДД
     */
    static ObjectMapper mapper() {
        SimpleModule dates = new SimpleModule("LocalDate")
                .addSerializer(LocalDate.class, ToStringSerializer.instance)
                .addDeserializer(LocalDate.class, new StdScalarDeserializer<LocalDate>(LocalDate.class) {
                    @Override
                    public LocalDate deserialize(JsonParser parser, DeserializationContext context) throws IOException {
                        // A JSON null or empty string becomes a null date instead of a parse
                        // error; any other text must be in the year-month-day form LocalDate.parse
                        // accepts.
                        String text = parser.getValueAsString();
                        return text == null || text.isEmpty() ? null : LocalDate.parse(text);
                    }
                });
        return new ObjectMapper().registerModule(dates);
    }

    void write(List<T> templates, OutputStream outputStream) throws ServiceLoyaltyException {
        try {
            mapper.writeValue(outputStream, templates);
        } catch (IOException e) {
            throw new ServiceLoyaltyException("Ошибка экспорта шаблонов: " + e.getMessage());
        }
    }

    /**
     * Reads the whole stream into memory first so it can check for blank content; blank or
     * whitespace-only input yields an empty list instead of a Jackson error. The stream is not
     * closed here.
     */
    List<T> read(InputStream inputStream) throws ServiceLoyaltyException {
        List<T> templates = new ArrayList<>();
        try {
            byte[] content = inputStream.readAllBytes();
            if (new String(content, StandardCharsets.UTF_8).trim().isEmpty()) {
                return templates;
            }
            JsonNode root = mapper.readTree(content);
            // A top-level array gives one template per element, in order; any other root, such as
            // a single object, is bound as one template.
            if (root.isArray()) {
                for (JsonNode node : root) {
                    templates.add(mapper.treeToValue(node, templateClass));
                }
            } else {
                templates.add(mapper.treeToValue(root, templateClass));
            }
        } catch (IOException e) {
            throw new ServiceLoyaltyException("Ошибка импорта шаблонов: " + e.getMessage());
        }
        return templates;
    }
}
