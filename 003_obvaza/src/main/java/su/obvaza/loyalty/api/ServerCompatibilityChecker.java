package su.obvaza.loyalty.api;

import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;

/**
 * Клиент удаленного сервера, умеющий проверить совместимость версии сервера с текущей версией ЛМ.
 */
public interface ServerCompatibilityChecker {
    boolean isCompatibility() throws ServiceLoyaltyException;
}
