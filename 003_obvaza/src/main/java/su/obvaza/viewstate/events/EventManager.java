/*
 * Contract for subscribing beans to, and publishing, WebEvent instances.
 */
package su.obvaza.viewstate.events;

public interface EventManager {
    public void subscribe(Object bean);

    public void unSubscribe(Object bean);

    public <E extends WebEvent> void publish(E event);
}
