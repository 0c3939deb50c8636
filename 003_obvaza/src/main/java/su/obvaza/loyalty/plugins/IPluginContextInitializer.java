/*
 * Registers plugin-context entries; PluginLoader calls init before plugins start.
 */
package su.obvaza.loyalty.plugins;

public interface IPluginContextInitializer {
    void init();
}
