/*
 * Handles a request if it matches, returning true to stop later handlers.
 */
package su.obvaza.loyalty.plugins;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@FunctionalInterface
public interface ResourceRequestHandler {
    boolean handleRequest(HttpServletRequest req, HttpServletResponse resp);
}
