/*
 * Lists cashes for a user and may fail with ClientException.
 */
package su.obvaza.loyalty.api;

import java.util.List;

import su.obvaza.loyalty.api.exceptions.ClientException;
import su.obvaza.loyalty.api.models.Cash;
import su.obvaza.loyalty.api.models.LoyaltyUser;

public interface ICashesController {
    List<Cash> getCashes(LoyaltyUser user) throws ClientException;
}
