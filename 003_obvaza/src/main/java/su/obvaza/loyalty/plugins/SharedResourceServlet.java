/*
 * Serves plugin resources by offering each request to the registered handlers in registration
 * order until one reports that it handled it. Handlers are kept in a queue for ordered dispatch
 * and in a map by id, so they can be replaced or removed.
 */
package su.obvaza.loyalty.plugins;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SharedResourceServlet extends HttpServlet {

    private final Collection<ResourceRequestHandler> requestHandlers = new ConcurrentLinkedQueue<>();
    private final Map<String, ResourceRequestHandler> handlerMap = new ConcurrentHashMap<>();
    public Iterable<ResourceRequestHandler> getRequestHandlers() {
        return requestHandlers;
    }

    public void addHandler(String id, ResourceRequestHandler handler) {

        // Re-adding an existing id removes the old handler first, so the replacement moves to the
        // end of the dispatch order.
        if (handlerMap.containsKey(id)) {
            removeHandler(id);
        }
        handlerMap.put(id, handler);
        requestHandlers.add(handler);

    }

    public void removeHandler(String id) {
        requestHandlers.remove(handlerMap.get(id));
        handlerMap.remove(id);
    }


    protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // If no handler accepts the request, nothing is written and the response is left empty.
        for (ResourceRequestHandler handler : getRequestHandlers()) {
            if (handler.handleRequest(req, resp)) {
                return;
            }
        }
    }
}
