/*
 * Reads and sets named string properties as name-to-value maps, and saves them under a given
 * profile name.
 */
package su.obvaza.loyalty.api;

import java.util.Map;

public interface IPropertiesApi {
    Map<String, String> getProperties(String... names);

    Map<String, String> getAllProperties();

    void setProperty(String name, String value);

    void saveProperties(String profile);
}
