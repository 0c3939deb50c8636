/*
 * Unchecked exception that LongOperation catches to end a long task quietly, logging it only at
 * debug level.
 */
package su.obvaza.viewstate.impl.longresuest;

public class BreakPointException extends RuntimeException {}
