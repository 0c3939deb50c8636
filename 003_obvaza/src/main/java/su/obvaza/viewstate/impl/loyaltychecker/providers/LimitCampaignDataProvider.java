/*
 * Supplies limit campaign rows for the loyalty check view, per session. The shared base class
 * receives the mapper and reaches the limit API through getCampaignApi. Spent-bonus entries are
 * held in spentBonusCampaigns, which setCampaigns and setSpentBonusCampaigns both write.
 * enrichVOCampaigns merges those entries into the campaign rows by campaign code: it updates
 * matching rows and appends new ones.
 */
package su.obvaza.viewstate.impl.loyaltychecker.providers;

import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.dozer.DozerBeanMapper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.ICampaignMongoBaseApi;
import su.obvaza.loyalty.api.ILimitCampaignMongoBaseApi;
import su.obvaza.loyalty.api.models.LimitCampaign;
import su.obvaza.loyalty.api.models.loyaltychecker.SpentBonuse;
import su.obvaza.viewstate.impl.loyaltychecker.vo.VOLimitCampaign;

@Component
@Scope(value = "session", proxyMode = ScopedProxyMode.NO)
public class LimitCampaignDataProvider extends BaseCampaignDataProvider<VOLimitCampaign, LimitCampaign, SpentBonuse> {

    private final ILimitCampaignMongoBaseApi limitCampaignMongoApi;
    /**
     * Spent-bonus entries of the current check; enrichVOCampaigns needs them set to a non-null
     * list.
     */
    private List<SpentBonuse> spentBonusCampaigns;

    @Autowired
    public LimitCampaignDataProvider(DozerBeanMapper dozerBeanMapper,
                             ILimitCampaignMongoBaseApi limitCampaignMongoApi) {
        super(dozerBeanMapper);
        this.limitCampaignMongoApi = limitCampaignMongoApi;
    }

    @Override
    protected ICampaignMongoBaseApi<LimitCampaign> getCampaignApi() {
        // The raw-type cast exposes the limit API as the generic base interface, with an unchecked
        // warning.
        return (ICampaignMongoBaseApi) limitCampaignMongoApi;
    }

    @Override
    protected List<SpentBonuse> getCampaigns() {
        return spentBonusCampaigns;
    }

    @Override
    protected void setCampaigns(List<SpentBonuse> campaigns) {
        this.spentBonusCampaigns = campaigns;
    }

    @Override
    protected List<VOLimitCampaign> enrichVOCampaigns(List<VOLimitCampaign> campaigns) {
        // Each entry updates the first row whose id equals its campaign code, null-safely.
        // Example: rows X and Y with entries Y and Z update Y's sum and name and append Z.
        for (SpentBonuse spentBonuse : spentBonusCampaigns) {
            Optional<VOLimitCampaign> optional = campaigns.stream().filter(
                    voCampaign -> StringUtils.equals(voCampaign.getId(), spentBonuse.getCampaignCode())).findFirst();
            if (optional.isPresent()) {
                optional.get().setDiscountSum(spentBonuse.getDiscountSum());
                optional.get().setCampaignName(spentBonuse.getCampaignName());
            } else {
                VOLimitCampaign dummyInstance = new VOLimitCampaign();
                dummyInstance.setCampaignName(spentBonuse.getCampaignName());
                dummyInstance.setCampaignType(null);

                dummyInstance.setName(spentBonuse.getDiscountName());
                dummyInstance.setDiscountSum(spentBonuse.getDiscountSum());
                dummyInstance.setId(spentBonuse.getCampaignCode());
                campaigns.add(dummyInstance);
            }
        }
        // The input list is returned after being changed in place.
        return campaigns;
    }

    /**
     * Writes the same field as setCampaigns, so whichever runs last wins.
     */
    public void setSpentBonusCampaigns(List<SpentBonuse> spentBonusCampaigns) {
        this.spentBonusCampaigns = spentBonusCampaigns;
    }
}
