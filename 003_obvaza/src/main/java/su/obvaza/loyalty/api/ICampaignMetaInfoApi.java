/*
 * Store of campaign meta info: list it, add one, delete one by campaign id or delete all, and
 * count.
 */
package su.obvaza.loyalty.api;

import java.util.List;

import su.obvaza.loyalty.api.models.CampaignMetaInfo;

public interface ICampaignMetaInfoApi {
    List<CampaignMetaInfo> getCampaignsMetaInfo();

    void addCampaignMetaInfo(CampaignMetaInfo campaignMetaInfo);

    void deleteAllCampaignsMetaInfo();

    void deleteCampaignMetaInfo(String campaignId);

    Long getCount();
}
