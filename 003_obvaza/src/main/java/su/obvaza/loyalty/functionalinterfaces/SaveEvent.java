/*
 * Callback that receives an object of type T through saved.
 */
package su.obvaza.loyalty.functionalinterfaces;

@FunctionalInterface
public interface SaveEvent<T> {

    void saved(T obj);
}
