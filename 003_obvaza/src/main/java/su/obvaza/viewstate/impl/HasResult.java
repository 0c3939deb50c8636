/*
 * Lets a form hold a single result value that can be set and read.
 */
package su.obvaza.viewstate.impl;

public interface HasResult<T> {
    void setResult(T t);
    T getResult();
}
