/*
 * Contract for looking up a single application property by its key.
 */
package su.obvaza.loyalty.boot.webapp;

public interface IApplicationProperties {
	String getProperty(String key);
}
