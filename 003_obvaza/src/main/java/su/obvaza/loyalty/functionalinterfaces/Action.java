/*
 * Callback that takes no arguments and returns nothing, invoked through execution.
 */
package su.obvaza.loyalty.functionalinterfaces;

@FunctionalInterface
public interface Action {

    void execution();
}
