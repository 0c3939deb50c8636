package su.obvaza.loyalty.api;

/**
 * Клиент сервиса NPS.
 */
public interface INpsApi extends ServerAccessibilityChecker {
}
