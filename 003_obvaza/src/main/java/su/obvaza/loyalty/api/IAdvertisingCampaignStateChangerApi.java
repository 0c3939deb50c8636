/*
 * State-changer contract for advertising campaigns, with no methods of its own.
 */
package su.obvaza.loyalty.api;

public interface IAdvertisingCampaignStateChangerApi extends CampaignStateChangerApi {
}
