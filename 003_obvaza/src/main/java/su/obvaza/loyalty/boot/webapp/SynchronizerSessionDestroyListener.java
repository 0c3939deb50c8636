/*
 * Singleton listener that logs out each destroyed Vaadin session through the session service; the
 * Vaadin servlet registers it on its service.
 */
package su.obvaza.loyalty.boot.webapp;

import com.vaadin.server.SessionDestroyEvent;
import com.vaadin.server.SessionDestroyListener;
import com.vaadin.server.VaadinSession;
import com.vaadin.spring.annotation.SpringComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;

import su.obvaza.viewstate.impl.SessionService;

@SpringComponent
@Scope(proxyMode = ScopedProxyMode.NO, value = "singleton")
public class SynchronizerSessionDestroyListener implements SessionDestroyListener {
    private final static Logger log = LoggerFactory.getLogger(SynchronizerSessionDestroyListener.class);

    @Autowired
    private SessionService sessionService;

    @Override
    public void sessionDestroy(SessionDestroyEvent event) {
        // Reads the session from Vaadin's current-thread state instead of from the event, so the
        // logout targets whichever session Vaadin marks as current while this callback runs.
        VaadinSession session = VaadinSession.getCurrent();
        log.debug("Destroy session {}", session);
        this.sessionService.logout(session);
    }
}
