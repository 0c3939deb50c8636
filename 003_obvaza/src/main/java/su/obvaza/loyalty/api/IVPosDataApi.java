/*
 * Sends a Check for discount calculation and receives a Check in return. The declared
 * ServiceLoyaltyException is unchecked.
 */
package su.obvaza.loyalty.api;

import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.loyaltychecker.Check;

/**
 * Клиент виртуальной кассы (VPos).
 */
public interface IVPosDataApi extends ServerAccessibilityChecker {
    Check calculateDiscount(Check check) throws ServiceLoyaltyException;
}
