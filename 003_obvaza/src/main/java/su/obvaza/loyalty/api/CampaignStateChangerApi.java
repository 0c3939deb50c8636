/*
 * Declares how a campaign is moved to a new state on behalf of a user. ChangeStateCatalogException
 * is listed in throws but extends a RuntimeException, so callers are not forced to catch it.
 */
package su.obvaza.loyalty.api;

import su.obvaza.loyalty.api.exceptions.ChangeStateCatalogException;
import su.obvaza.loyalty.api.models.Campaign;
import su.obvaza.loyalty.api.models.CampaignState;
import su.obvaza.loyalty.api.models.LoyaltyUser;

public interface CampaignStateChangerApi {
    /**
     * @return текст ошибки или null, если статус изменен
     */
    String changeStatus(Campaign campaign, CampaignState state, LoyaltyUser user) throws ChangeStateCatalogException;
}
