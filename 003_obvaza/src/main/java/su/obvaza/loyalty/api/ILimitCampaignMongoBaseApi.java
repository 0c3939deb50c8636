/*
 * Binds the generic campaign base API to LimitCampaign and adds no methods.
 */
package su.obvaza.loyalty.api;

import su.obvaza.loyalty.api.models.LimitCampaign;

public interface ILimitCampaignMongoBaseApi extends ICampaignMongoBaseApi<LimitCampaign> {
}
