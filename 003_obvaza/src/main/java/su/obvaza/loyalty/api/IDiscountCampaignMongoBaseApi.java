/*
 * Discount-campaign version of the generic campaign base API. It adds lookups that return plain
 * Campaign lists, either by composite parent id or by the min-price-ignored flag.
 */
package su.obvaza.loyalty.api;

import java.util.List;

import su.obvaza.loyalty.api.models.Campaign;
import su.obvaza.loyalty.api.models.DiscountCampaign;

public interface IDiscountCampaignMongoBaseApi extends ICampaignMongoBaseApi<DiscountCampaign> {
    List<Campaign> getCampaignsByCompositeParentId(String compositeParentId);

    List<Campaign> getCampaignsMinPriceMinPriceIgnored();

    List<Campaign> getCampaignTemplatesMinPriceIgnored();
}
