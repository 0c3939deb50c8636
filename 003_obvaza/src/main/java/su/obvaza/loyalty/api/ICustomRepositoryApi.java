/*
 * Documents are field maps stored in named collections. saveDocument names the key field, and
 * getOneByKey finds one document by the value of a key field.
 */
package su.obvaza.loyalty.api;

import java.util.List;
import java.util.Map;

/**
 * Хранилище произвольных документов плагинов.
 */
public interface ICustomRepositoryApi {
    void saveDocument(Map<String, Object> fields, String collectionName, String keyName);

    List<Map<String, Object>> fetch(String collectionName);

    Map<String, Object> getOneByKey(String keyName, Object value, String collectionName);
}
