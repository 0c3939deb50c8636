package su.obvaza.loyalty.plugins;

import java.util.Collection;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.plugin.api.LoyaltyWebPlugin;
import su.obvaza.loyalty.plugin.api.managment.PluginManager;
import su.obvaza.loyalty.plugin.api.managment.PluginManagerImpl;

@Service
public class PluginLoader {

    private Collection<IPluginContextInitializer> initilizers;

    @Autowired
    public PluginLoader(Collection<IPluginContextInitializer> initilizers) {
        this.initilizers = initilizers;
    }

    @PostConstruct
    public void init(){
        for (IPluginContextInitializer initilizer : initilizers) {
            initilizer.init();
        }

        PluginManager pluginManager = new PluginManagerImpl("/opt/artixcs-lm/plugins");
        for (LoyaltyWebPlugin plugin: pluginManager.getPlugins()) {
            plugin.on();
        }
    }

}
