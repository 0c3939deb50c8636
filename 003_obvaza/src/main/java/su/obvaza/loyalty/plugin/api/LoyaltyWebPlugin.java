package su.obvaza.loyalty.plugin.api;

/**
 * A plugin of the web program. Plugin jars name their implementations in
 * META-INF/services/su.obvaza.loyalty.plugin.api.LoyaltyWebPlugin; the program calls {@link #on()} once at start,
 * after the plugin context commands are registered.
 */
public interface LoyaltyWebPlugin {

    /**
     * Called once at start, when the registered context commands are already available.
     */
    void on();
}
