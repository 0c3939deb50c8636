// Stand-in for the Clara add-on (org.vaadin.teemu.clara), written from this project's callers.
package org.vaadin.teemu.clara;

/**
 * A template could not be inflated or bound; the message names the template element (path of tag#id) or the id.
 */
public class ClaraException extends RuntimeException {

    public ClaraException(String message) {
        super(message);
    }

    public ClaraException(String message, Throwable cause) {
        super(message, cause);
    }
}
