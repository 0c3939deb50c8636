/*
 * Paged reads of scheduled account impacts for a user: getCount gives the total and getByPage
 * returns one page.
 */
package su.obvaza.loyalty.api;

import java.util.List;

import su.obvaza.loyalty.api.models.AccountingScheduledImpact;
import su.obvaza.loyalty.api.models.LoyaltyUser;

public interface IAccountScheduledImpactControllerApi {
    Long getCount(LoyaltyUser user);

    List<AccountingScheduledImpact> getByPage(int page, int limit, LoyaltyUser user);
}
