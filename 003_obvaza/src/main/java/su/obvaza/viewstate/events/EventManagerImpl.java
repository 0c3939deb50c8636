package su.obvaza.viewstate.events;

import com.google.common.eventbus.EventBus;

/**
 * Publishes web events on the session's event bus and (un)registers the beans whose @Subscribe methods receive them
 */
public class EventManagerImpl implements EventManager {

    private final EventBus eventBus;

    public EventManagerImpl(EventBus eventBus) {
        this.eventBus = eventBus;
    }

    @Override
    public void subscribe(Object bean) {
        eventBus.register(bean);
    }

    @Override
    public void unSubscribe(Object bean) {
        eventBus.unregister(bean);
    }

    @Override
    public <E extends WebEvent> void publish(E event) {
        eventBus.post(event);
    }
}
