package su.obvaza.loyalty.freemarker;

/**
 * Error while finding or evaluating a freemarker template
 */
public class FreemarkerException extends Exception {

    public FreemarkerException(String message) {
        super(message);
    }

    /**
     * Keeps the cause, so the template engine's own error stays in the trace.
     */
    public FreemarkerException(String message, Throwable cause) {
        super(message, cause);
    }
}
