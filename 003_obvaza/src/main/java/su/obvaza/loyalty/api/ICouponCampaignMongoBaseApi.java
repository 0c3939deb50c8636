/*
 * Coupon campaign storage, plus a getCampaigns list typed as plain Campaign.
 */
package su.obvaza.loyalty.api;

import java.util.List;

import su.obvaza.loyalty.api.models.Campaign;
import su.obvaza.loyalty.api.models.CouponCampaign;

public interface ICouponCampaignMongoBaseApi extends ICampaignMongoBaseApi<CouponCampaign> {
    List<Campaign> getCampaigns();
}
