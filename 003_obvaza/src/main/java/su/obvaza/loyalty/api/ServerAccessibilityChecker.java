package su.obvaza.loyalty.api;

/**
 * Клиент удаленного сервера, умеющий проверить, что сервер отвечает.
 */
public interface ServerAccessibilityChecker {
    boolean isAccessServer();
}
