/*
 * Holds the program settings in memory as a name-to-value map. The constructor first loads the
 * defaults from the classpath resource loyalty-settings.properties, then overlays the values saved
 * in MongoDB under profile "default". Reads and writes work on that map under the object lock.
 * setProperty changes only memory; saveProperties upserts every current value as a Setting
 * document into the given profile.
 */
package su.obvaza.loyalty.service.settings;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.IPropertiesApi;

/**
 * Настройки программы. Текущие значения - значения по умолчанию из {@code loyalty-settings.properties},
 * поверх них значения, сохранённые в MongoDB в профиле "default". {@link #setProperty} меняет текущее значение,
 * {@link #saveProperties} сохраняет текущие значения в профиль.
 */
@Service
public class PropertiesApiImpl implements IPropertiesApi {

    private static final Logger log = LoggerFactory.getLogger(PropertiesApiImpl.class);

    /**
     * The leading slash resolves the resource from the classpath root, not from this class's
     * package.
     */
    private static final String DEFAULTS = "/loyalty-settings.properties";
    private static final String DEFAULT_PROFILE = "default";

    private final MongoTemplate mongoTemplate;
    /**
     * Guarded by this object's lock in all public methods; filled in full by the constructor.
     */
    private final Map<String, String> current = new HashMap<>();

    public PropertiesApiImpl(MongoTemplate mongoTemplate) {
        this.mongoTemplate = mongoTemplate;
        // Defaults go in first so that the stored profile values read next override them name by
        // name.
        readDefaults().forEach((name, value) -> current.put((String) name, (String) value));
        // Only profile "default" is read at startup, so values saved to another profile do not
        // take effect on restart.
        for (Setting setting : mongoTemplate.find(profileQuery(DEFAULT_PROFILE), Setting.class)) {
            current.put(setting.getName(), setting.getValue());
        }
        log.info("Settings loaded: {}", current.size());
    }

    @Override
    public synchronized Map<String, String> getProperties(String... names) {
        Map<String, String> properties = new HashMap<>();
        for (String name : names) {
            // A name with no setting maps to null instead of being left out of the result.
            properties.put(name, current.get(name));
        }
        return properties;
    }

    @Override
    public synchronized Map<String, String> getAllProperties() {
        // A sorted copy, so callers can neither see later changes nor modify the live map.
        return new TreeMap<>(current);
    }

    @Override
    public synchronized void setProperty(String name, String value) {
        // The change is in memory only and is lost on restart unless saveProperties is called.
        current.put(name, value);
    }

    @Override
    public synchronized void saveProperties(String profile) {
        // One upsert per entry, matched on profile and name. For example, saving 40 current values
        // writes 40 documents, unchanged defaults included. A missing document is created with
        // profile, name and value.
        current.forEach((name, value) -> mongoTemplate.upsert(
                profileQuery(profile).addCriteria(Criteria.where("name").is(name)),
                Update.update("value", value),
                Setting.class));
    }

    private static Query profileQuery(String profile) {
        return Query.query(Criteria.where("profile").is(profile));
    }

    private static Properties readDefaults() {
        Properties defaults = new Properties();
        try (InputStream in = PropertiesApiImpl.class.getResourceAsStream(DEFAULTS)) {
            // Read as UTF-8, since Properties.load on a raw stream would decode it as ISO-8859-1.
            defaults.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            // Unchecked, so a failure aborts construction of the bean.
            throw new UncheckedIOException("Can't read " + DEFAULTS, e);
        }
        return defaults;
    }
}
