package su.obvaza.loyalty.plugin.api.context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of named strategies shared by the program and its plugins.
 * "Context.Register" (args: name, {@link ResolverStrategy}) gives a command that registers a strategy under the name.
 */
public final class PluginContext {

    public static final String REGISTER = "Context.Register";

    private static final Map<String, ResolverStrategy> strategies = new ConcurrentHashMap<>();

    static {
        strategies.put(REGISTER, args -> (ICommand) () -> strategies.put((String) args[0], (ResolverStrategy) args[1]));
    }

    private PluginContext() {
    }

    /**
     * @param name name of a registered strategy
     * @param args arguments for the strategy
     * @return what the strategy gives for the arguments
     */
    public static Object resolve(String name, Object[] args) {
        ResolverStrategy strategy = strategies.get(name);
        if (strategy == null) {
            throw new IllegalArgumentException("No strategy registered in the plugin context: " + name);
        }
        return strategy.resolve(args);
    }
}
