/*
 * Record in the countersToUnload collection that names a counter waiting for upload to the counter
 * server. id is the document key.
 */
package su.obvaza.loyalty.api.models;

import java.io.Serializable;

import lombok.Data;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Счётчик, ожидающий выгрузки на сервер счётчиков.
 */
@Data
@Document(collection = "countersToUnload")
public class CounterToUnload implements Serializable {

    @Id
    private String id;
    private String counterName;
}
