/*
 * State-changer contract for coupon campaigns, with no methods of its own.
 */
package su.obvaza.loyalty.api;

public interface ICouponCampaignStateChangerApi extends CampaignStateChangerApi {
}
