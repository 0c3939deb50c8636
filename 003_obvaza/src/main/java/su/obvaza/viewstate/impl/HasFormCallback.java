/*
 * Lets a form receive and expose a callback typed to its result.
 */
package su.obvaza.viewstate.impl;

public interface HasFormCallback<T> {
    void setCallback(FormCallback<T> callback);

    FormCallback getCallback();
}
