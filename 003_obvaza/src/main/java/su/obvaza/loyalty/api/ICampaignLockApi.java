/*
 * Per-campaign locks tied to user ids. It locks a campaign with extra lock info, unlocks by
 * campaign and user, releases all of one user's locks, and reads one lock, all locks or their
 * count.
 */
package su.obvaza.loyalty.api;

import java.util.List;

import su.obvaza.loyalty.api.models.CampaignLock;
import su.obvaza.loyalty.api.models.CampaignLockInfo;

public interface ICampaignLockApi {
    CampaignLock lockCampaign(String campaignId, String userId, CampaignLockInfo lockInfo);

    CampaignLock unlockCampaign(String campaignId, String userId);

    void unlockCampaignByUser(String userId);

    CampaignLock getLockCampaign(String campaignId);

    List<CampaignLock> getCampaignsLock();

    Long getCount();
}
