/*
 * Campaign info window contract that takes the current Campaign and a campaign API through
 * setters, exposes activate and inherits ClaraWireCallback.
 */
package su.obvaza.viewstate;

import su.obvaza.loyalty.api.ICampaignMongoBaseApi;
import su.obvaza.loyalty.api.models.Campaign;
import su.obvaza.loyalty.boot.webapp.ClaraWireCallback;

public interface ICampaignInfoWindowViewStateBuilder extends ClaraWireCallback{
    void activate();
    void setCurrentCampaign(Campaign campaign);
    void setCampaignApi(ICampaignMongoBaseApi campaignApi);
}
