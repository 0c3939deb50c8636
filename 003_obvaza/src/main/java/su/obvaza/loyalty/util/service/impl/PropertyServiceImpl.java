/*
 * Reads settings from the settings store and, for names the store lacks, from the Spring
 * Environment. getProperty remembers the last value seen for each name. When a later read returns
 * a different value, it passes the change to the registered listeners in the caller's thread
 * before returning. A change becomes visible only when something reads that name again; the first
 * read of a name never fires an event. isCampaignCodeTypeLong is a case-insensitive read of one
 * setting, and an absent setting counts as false.
 */
package su.obvaza.loyalty.util.service.impl;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.IPropertiesApi;
import su.obvaza.loyalty.util.service.PropertyService;

/**
 * Settings are read from the settings store ({@link IPropertiesApi}); a key the store doesn't hold
 * is read from the application environment (properties files, system properties).
 * A value that differs from the one read before is passed to the change listeners.
 */
@Service
public class PropertyServiceImpl implements PropertyService {

    private static final Logger log = LoggerFactory.getLogger(PropertyServiceImpl.class);

    private static final String CAMPAIGN_CODE_TYPE = "campaign.code.type";
    private static final String CAMPAIGN_CODE_TYPE_LONG = "long";

    private final IPropertiesApi propertiesApi;
    private final Environment environment;
    /**
     * Last value per name; Optional stands in for absence because ConcurrentHashMap rejects null
     * values.
     */
    private final Map<String, Optional<String>> lastValues = new ConcurrentHashMap<>();
    private final List<PropertyChangeListener> listeners = new CopyOnWriteArrayList<>();

    public PropertyServiceImpl(IPropertiesApi propertiesApi, Environment environment) {
        this.propertiesApi = propertiesApi;
        this.environment = environment;
    }

    @Override
    public String getProperty(String name) {
        // Asks the store for a one-name batch and picks the name out of the returned map; a stored
        // value of any type is turned into text with toString.
        Object stored = propertiesApi.getProperties(new String[]{name}).get(name);
        String value = stored != null ? stored.toString() : environment.getProperty(name);
        // put returns the value from the read before, or null on a name's first read. An absent
        // setting is remembered as Optional.empty, so absent to absent is no change.
        Optional<String> previous = lastValues.put(name, Optional.ofNullable(value));
        // Optional.equals compares contents: a read of "int" followed by a read of "long" fires
        // one event carrying "long", while two reads of "long" fire none.
        if (previous != null && !previous.equals(Optional.ofNullable(value))) {
            log.debug("Property {} changed", name);
            PropertyChangeEvent event = new PropertyChangeEvent(name, value);
            // A listener that throws stops the loop, and the exception reaches the caller of
            // getProperty. The copy-on-write list lets a listener add or remove listeners during
            // the loop without ConcurrentModificationException.
            listeners.forEach(listener -> listener.propertyChange(event));
        }
        return value;
    }

    @Override
    public boolean isCampaignCodeTypeLong() {
        // The constant is on the left, so a missing setting (null) yields false instead of a
        // NullPointerException.
        return CAMPAIGN_CODE_TYPE_LONG.equalsIgnoreCase(getProperty(CAMPAIGN_CODE_TYPE));
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        listeners.remove(listener);
    }
}
