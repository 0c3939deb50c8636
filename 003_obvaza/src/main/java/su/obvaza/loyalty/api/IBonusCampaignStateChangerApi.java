/*
 * State-changer contract for bonus campaigns, with no methods of its own.
 */
package su.obvaza.loyalty.api;

public interface IBonusCampaignStateChangerApi extends CampaignStateChangerApi {
}
