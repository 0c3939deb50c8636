/*
 * Deferred action returned by plugin context strategies, run by calling execute.
 */
package su.obvaza.loyalty.plugin.api.context;

@FunctionalInterface
public interface ICommand {

    void execute();
}
