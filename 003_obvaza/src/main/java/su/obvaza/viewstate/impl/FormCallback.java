/*
 * Generic single-method callback receiving one item of type T.
 */
package su.obvaza.viewstate.impl;

public interface FormCallback<T> {

    void accept(T item);

}
