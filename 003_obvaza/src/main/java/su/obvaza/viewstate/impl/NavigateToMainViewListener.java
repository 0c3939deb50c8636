/*
 * Single-method callback whose implementers supply the action run by navigate().
 */
package su.obvaza.viewstate.impl;

public interface NavigateToMainViewListener {
    void navigate();
}
