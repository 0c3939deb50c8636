package su.obvaza.loyalty.api;

import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.ServerInfo;

/**
 * Клиент удаленного сервера, умеющий получить информацию о сервере.
 */
public interface ServerInfoChecker {
    ServerInfo getServerInfo() throws ServiceLoyaltyException;
}
