/*
 * Campaign storage typed to advertising campaigns, with nothing added to the generic base.
 */
package su.obvaza.loyalty.api;

import su.obvaza.loyalty.api.models.AdvertisingCampaign;

public interface IAdvertisingCampaignMongoBaseApi extends ICampaignMongoBaseApi<AdvertisingCampaign> {
}
