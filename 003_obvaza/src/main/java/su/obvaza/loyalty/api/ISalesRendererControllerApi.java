/*
 * Two ways to render a receipt. The first locates the check by shop id, cash code, shift number,
 * check number and cash time, and returns a wrapped response. The second takes a Check object
 * directly and returns the rendered String.
 */
package su.obvaza.loyalty.api;

import java.util.Date;

import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.LoyaltyUser;
import su.obvaza.loyalty.api.models.SaleRendererResponseEntity;
import su.obvaza.loyalty.api.models.loyaltychecker.Check;

/**
 * Клиент сервиса отрисовки кассовых чеков.
 */
public interface ISalesRendererControllerApi extends ServerAccessibilityChecker {
    SaleRendererResponseEntity<String> get(String shopId, String cashCode, Integer shiftNum, Integer checkNum, Date timeFromCash,
                                           LoyaltyUser user);

    String get(Check check, LoyaltyUser user) throws ServiceLoyaltyException;
}
