/*
 * Turns a folder of jar files into plugin instances. getPlugins lists the folder, keeps the jar
 * entries in sorted order, and opens each jar through its own URLClassLoader. The parent of each
 * loader is the loader of the plugin interface, so plugin classes see the same LoyaltyWebPlugin
 * type as the program. Every call scans the folder again and creates fresh loaders and plugin
 * instances.
 */
package su.obvaza.loyalty.plugin.api.managment;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import su.obvaza.loyalty.plugin.api.LoyaltyWebPlugin;

/**
 * Finds the plugins in the jar files of a folder: each jar gets its own class loader,
 * and the {@link LoyaltyWebPlugin} implementations it names as services are loaded from it.
 */
public class PluginManagerImpl implements PluginManager {

    private static final Logger log = LoggerFactory.getLogger(PluginManagerImpl.class);

    private final Path pluginsDir;

    public PluginManagerImpl(String pluginsDir) {
        // The path is only stored here; whether it exists is checked on each getPlugins call, so a
        // missing folder does not fail construction.
        this.pluginsDir = Paths.get(pluginsDir);
    }

    @Override
    public Collection<LoyaltyWebPlugin> getPlugins() {
        List<LoyaltyWebPlugin> plugins = new ArrayList<>();
        // A missing folder, or a path that is a plain file, yields an empty list rather than an
        // error.
        if (!Files.isDirectory(pluginsDir)) {
            log.info("No plugins folder {}", pluginsDir);
            return plugins;
        }
        List<Path> jars;
        try (Stream<Path> files = Files.list(pluginsDir)) {
            // Only names ending in lower-case ".jar" are taken, and sorting by path fixes the
            // order in which jars, and so their plugins, appear in the result.
            jars = files.filter(file -> file.getFileName().toString().endsWith(".jar")).sorted().collect(Collectors.toList());
        } catch (IOException e) {
            log.error("Unable to read plugins folder {}", pluginsDir, e);
            return plugins;
        }
        for (Path jar : jars) {
            try {
                ClassLoader classLoader = new URLClassLoader(new URL[]{jar.toUri().toURL()}, LoyaltyWebPlugin.class.getClassLoader());
                // ServiceLoader creates instances lazily while iterating, so a
                // ServiceConfigurationError can come in the middle of the loop; plugins of that
                // jar already added stay in the list, and the scan goes on with the next jar.
                for (LoyaltyWebPlugin plugin : ServiceLoader.load(LoyaltyWebPlugin.class, classLoader)) {
                    log.info("Plugin {} loaded from {}", plugin.getClass().getName(), jar);
                    plugins.add(plugin);
                }
            } catch (MalformedURLException | ServiceConfigurationError e) {
                log.error("Unable to load plugin {}", jar, e);
            }
        }
        return plugins;
    }
}
