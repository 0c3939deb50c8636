/*
 * Fetches the Valut list of one shop on behalf of a user. Failures surface as the unchecked
 * RestMethodCallException.
 */
package su.obvaza.loyalty.api;

import java.util.List;

import su.obvaza.loyalty.api.exceptions.RestMethodCallException;
import su.obvaza.loyalty.api.models.LoyaltyUser;
import su.obvaza.loyalty.api.models.Valut;

public interface IValutsControllerApi {
    List<Valut> getValuts(String shopId, LoyaltyUser user) throws RestMethodCallException;
}
