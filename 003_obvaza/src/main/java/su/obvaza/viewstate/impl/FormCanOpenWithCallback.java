/*
 * Form that opens with or without an item, taking a FormCallback.
 */
package su.obvaza.viewstate.impl;

public interface FormCanOpenWithCallback<T> extends HasFormCallback<T> {

    void open(T item, FormCallback<T> callback);

    void open(FormCallback<T> callback);

}
