/*
 * Source of the program's LoyaltyWebPlugin instances, returned as a collection.
 */
package su.obvaza.loyalty.plugin.api.managment;

import java.util.Collection;

import su.obvaza.loyalty.plugin.api.LoyaltyWebPlugin;

public interface PluginManager {

    Collection<LoyaltyWebPlugin> getPlugins();
}
