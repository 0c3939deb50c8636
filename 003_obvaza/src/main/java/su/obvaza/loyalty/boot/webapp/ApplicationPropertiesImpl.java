/*
 * Answers single property lookups by delegating to the properties API bean passed to the
 * constructor.
 */
package su.obvaza.loyalty.boot.webapp;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.IPropertiesApi;

@Component
public class ApplicationPropertiesImpl implements IApplicationProperties {
	private IPropertiesApi propertiesApi;

	public ApplicationPropertiesImpl(@Autowired IPropertiesApi propertiesApi) {
		this.propertiesApi = propertiesApi;
	}

	@Override
	public String getProperty(String key) {
		// Wraps the key in a one-element array and casts that key's entry to String, so a
		// non-string value fails with ClassCastException.
		return (String) propertiesApi.getProperties(new String[]{key}).get(key);
	}
}
