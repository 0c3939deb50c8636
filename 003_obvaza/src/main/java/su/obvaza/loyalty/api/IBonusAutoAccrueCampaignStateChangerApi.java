/*
 * State-changer contract for auto-accrue bonus campaigns, with no methods of its own.
 */
package su.obvaza.loyalty.api;

public interface IBonusAutoAccrueCampaignStateChangerApi extends CampaignStateChangerApi {
}
