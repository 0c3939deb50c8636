/*
 * Marker interface that gives discount campaigns their own CampaignStateChangerApi type and adds
 * no methods.
 */
package su.obvaza.loyalty.api;

public interface IDiscountCampaignStateChangerApi extends CampaignStateChangerApi {
}
