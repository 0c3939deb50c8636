package su.obvaza.loyalty.api;

/**
 * Клиент сервера счетчиков.
 */
public interface ICountersDataApi extends ServerAccessibilityChecker, ServerInfoChecker {
}
