/*
 * Campaign storage for auto-accrue bonus campaigns, plus a query that returns the active ones.
 */
package su.obvaza.loyalty.api;

import java.util.List;

import su.obvaza.loyalty.api.models.BonusAutoAccrueCampaign;

public interface IBonusAutoAccrueCampaignMongoBaseApi extends ICampaignMongoBaseApi<BonusAutoAccrueCampaign> {
    List<BonusAutoAccrueCampaign> getActiveCampaigns();
}
