/*
 * Starts the plugin system once, after the bean is constructed. Every initializer bean first
 * registers its context entries, then the plugins found in the configured directory are loaded and
 * switched on. This order lets plugins resolve the registered entries when they are turned on.
 */
package su.obvaza.loyalty.plugins;

import java.util.Collection;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.plugin.api.LoyaltyWebPlugin;
import su.obvaza.loyalty.plugin.api.managment.PluginManager;
import su.obvaza.loyalty.plugin.api.managment.PluginManagerImpl;

@Service
public class PluginLoader {

    private Collection<IPluginContextInitializer> initilizers;

    private final String pluginsDir;

    @Autowired
    public PluginLoader(Collection<IPluginContextInitializer> initilizers,
                        @Value("${loyalty.plugins.dir:/opt/artixcs-lm/plugins}") String pluginsDir) {
        this.initilizers = initilizers;
        this.pluginsDir = pluginsDir;
    }

    @PostConstruct
    public void init(){
        for (IPluginContextInitializer initilizer : initilizers) {
            initilizer.init();
        }

        PluginManager pluginManager = new PluginManagerImpl(pluginsDir);
        for (LoyaltyWebPlugin plugin: pluginManager.getPlugins()) {
            plugin.on();
        }
    }

}
