/*
 * Bonus campaign storage, plus a lookup of the campaigns that belong to a given composite parent
 * id.
 */
package su.obvaza.loyalty.api;

import java.util.List;

import su.obvaza.loyalty.api.models.BonusCampaign;
import su.obvaza.loyalty.api.models.Campaign;

public interface IBonusCampaignMongoBaseApi extends ICampaignMongoBaseApi<BonusCampaign> {
    List<Campaign> getCampaignsByCompositeParentId(String compositeParentId);
}
