/*
 * Marker type for events passed through the EventManager.
 */
package su.obvaza.viewstate.events;

public interface WebEvent {

}
