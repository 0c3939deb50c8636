package su.obvaza.viewstate.events;

import com.google.common.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Registers the beans whose @Subscribe methods receive web events on the session's event bus, and publishes
 * an event on the buses of all sessions, so that the screens of other users learn about it
 */
public class EventManagerImpl implements EventManager {

    private static final Set<EventBus> SESSION_BUSES = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    private final EventBus eventBus;

    public EventManagerImpl(EventBus eventBus) {
        this.eventBus = eventBus;
        SESSION_BUSES.add(eventBus);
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
        List<EventBus> buses;
        synchronized (SESSION_BUSES) {
            buses = new ArrayList<>(SESSION_BUSES);
        }
        buses.forEach(bus -> bus.post(event));
    }
}
