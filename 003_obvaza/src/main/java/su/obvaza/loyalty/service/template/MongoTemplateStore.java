/*
 * Generic Mongo storage for one kind of template, one collection per subclass. Spring calls
 * loadBuiltInTemplates once after construction; it seeds the collection from the subclass's
 * built-in list only when the collection does not yet exist. Reads return templates sorted by
 * ID_ORDER, and lookup and removal go by the _id field.
 */
package su.obvaza.loyalty.service.template;

import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;

import su.obvaza.loyalty.api.models.template.Template;
import su.obvaza.loyalty.api.template.TemplateMongoApi;

/**
 * Шаблоны одного вида в своей коллекции Mongo (идентификатор шаблона - {@code _id}).
 * При первом запуске (коллекции ещё нет) в неё записываются встроенные шаблоны раздела.
 */
public abstract class MongoTemplateStore<T extends Template> implements TemplateMongoApi<T> {

    private static final Logger log = LoggerFactory.getLogger(MongoTemplateStore.class);

    /** сначала числовые идентификаторы по возрастанию, затем остальные по алфавиту */
    static final Comparator<String> ID_ORDER = Comparator
            .comparing((String id) -> !isNumber(id))
            .thenComparing(id -> isNumber(id) ? Long.parseLong(id) : 0L)
            .thenComparing(Comparator.naturalOrder());

    private final MongoTemplate mongoTemplate;
    private final Class<T> templateClass;
    private final String collectionName;

    protected MongoTemplateStore(MongoTemplate mongoTemplate, Class<T> templateClass, String collectionName) {
        this.mongoTemplate = mongoTemplate;
        this.templateClass = templateClass;
        this.collectionName = collectionName;
    }

    /**
     * @return встроенные шаблоны, которые записываются в пустую базу
     */
    protected abstract List<T> getBuiltInTemplates();

    @PostConstruct
    public void loadBuiltInTemplates() {
        // An existing collection is left as it is, even when empty, so deleting every template
        // does not bring the built-ins back; only dropping the collection does.
        if (mongoTemplate.collectionExists(collectionName)) {
            return;
        }
        mongoTemplate.createCollection(collectionName);
        Date now = new Date();
        // Called here rather than from the constructor because subclasses read their own fields,
        // which are assigned only after this constructor returns.
        for (T template : getBuiltInTemplates()) {
            // Both timestamps get the same instant for the whole batch.
            template.setCreation(now);
            template.setModification(now);
            mongoTemplate.save(template, collectionName);
        }
        log.info("Built-in templates are loaded into {}", collectionName);
    }

    @Override
    public T getTemplate(String id) {
        if (id == null) {
            return null;
        }
        return mongoTemplate.findById(id, templateClass, collectionName);
    }

    @Override
    public void save(T template) {
        mongoTemplate.save(template, collectionName);
    }

    /**
     * @return шаблоны по идентификатору, в порядке идентификаторов
     */
    protected Map<String, T> findAll() {
        // The LinkedHashMap keeps the sorted order: ids 'B', '10', 'abc', '2' come out as 2, 10,
        // B, abc, with numbers compared by value and the rest in natural order, where upper case
        // precedes lower case.
        Map<String, T> templates = new LinkedHashMap<>();
        mongoTemplate.findAll(templateClass, collectionName).stream()
                .sorted(Comparator.comparing(Template::getId, ID_ORDER))
                .forEach(template -> templates.put(template.getId(), template));
        return templates;
    }

    protected void removeTemplate(T template) {
        if (template != null && template.getId() != null) {
            mongoTemplate.remove(Query.query(Criteria.where("_id").is(template.getId())), collectionName);
        }
    }

    static boolean isNumber(String id) {
        // The limit of 18 digits keeps Long.parseLong in ID_ORDER from overflowing; a 19-digit id
        // is sorted as text.
        return id != null && !id.isEmpty() && id.length() < 19 && id.chars().allMatch(Character::isDigit);
    }
}
