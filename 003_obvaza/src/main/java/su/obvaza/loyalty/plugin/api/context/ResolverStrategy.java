package su.obvaza.loyalty.plugin.api.context;

/**
 * Answers a named request of the plugin context: the result is a value or an {@link ICommand} to execute
 */
@FunctionalInterface
public interface ResolverStrategy {

    /**
     * The count and types of args belong to the named request being resolved.
     */
    Object resolve(Object[] args);
}
