/*
 * One saved setting value in the "settings" collection, matched by profile and name when
 * PropertiesApiImpl reads and upserts it. Lombok generates the accessors.
 */
package su.obvaza.loyalty.service.settings;

import lombok.Data;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Сохранённое значение настройки программы в профиле настроек
 */
@Data
@Document(collection = "settings")
public class Setting {

    @Id
    private String id;
    private String profile;
    private String name;
    private String value;
}
