/*
 * Marker interface that gives limit campaigns their own CampaignStateChangerApi type and adds no
 * methods.
 */
package su.obvaza.loyalty.api;

public interface ILimitCampaignStateChangerApi extends CampaignStateChangerApi {
}
