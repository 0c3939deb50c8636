/*
 * Checked exception marking a locked entity; it carries no message or data.
 */
package su.obvaza.viewstate.impl.delivery;

public class EntityLockedException extends Exception {
}
