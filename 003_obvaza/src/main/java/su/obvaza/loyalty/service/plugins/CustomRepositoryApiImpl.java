/*
 * Stores plugin data as schemaless documents in a collection named by the caller. Each document is
 * identified by the value of a caller-chosen key field, not by its MongoDB _id. Saving looks up
 * the stored document by that key and reuses its _id, so a second save with the same key value
 * replaces the document instead of adding one. Reads return plain maps with _id removed.
 */
package su.obvaza.loyalty.service.plugins;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.ICustomRepositoryApi;

/**
 * Документы плагинов: произвольные поля в коллекции плагина, документ определяется значением ключевого поля
 */
@Service
public class CustomRepositoryApiImpl implements ICustomRepositoryApi {

    private static final String ID = "_id";

    private final MongoTemplate mongoTemplate;

    public CustomRepositoryApiImpl(MongoTemplate mongoTemplate) {
        this.mongoTemplate = mongoTemplate;
    }

    /**
     * Заменяет документ с тем же значением ключевого поля или добавляет новый
     */
    @Override
    public void saveDocument(Map<String, Object> fields, String collectionName, String keyName) {
        // The field map is wrapped as is. If keyName is absent from fields, the lookup below
        // queries for a null key, which MongoDB also matches against documents that lack the
        // field.
        DBObject document = new BasicDBObject(fields);
        DBObject stored = mongoTemplate.findOne(keyQuery(keyName, fields.get(keyName)), DBObject.class, collectionName);
        if (stored != null) {
            // Copying the stored _id makes save replace that document. Without it, save inserts a
            // new document with a fresh _id. If several documents share the key value, only the
            // first one found is replaced.
            document.put(ID, stored.get(ID));
        }
        mongoTemplate.save(document, collectionName);
    }

    @Override
    public List<Map<String, Object>> fetch(String collectionName) {
        List<Map<String, Object>> documents = new ArrayList<>();
        // Reads every document of the collection; an empty or missing collection gives an empty
        // list.
        for (DBObject document : mongoTemplate.findAll(DBObject.class, collectionName)) {
            documents.add(toMap(document));
        }
        return documents;
    }

    @Override
    public Map<String, Object> getOneByKey(String keyName, Object value, String collectionName) {
        DBObject document = mongoTemplate.findOne(keyQuery(keyName, value), DBObject.class, collectionName);
        // null when no document has that key value.
        return document != null ? toMap(document) : null;
    }

    private static Query keyQuery(String keyName, Object value) {
        return Query.query(Criteria.where(keyName).is(value));
    }

    /**
     * Поля документа без служебного идентификатора MongoDB
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> toMap(DBObject document) {
        Map<String, Object> fields = document.toMap();
        // _id is removed from the map; saveDocument finds the document again by its key field.
        fields.remove(ID);
        return fields;
    }
}
