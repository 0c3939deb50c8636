/*
 * Session-scoped provider for bonus campaigns whose source records are EarnedBonuse entries
 * carrying a campaign code, name and amount. After a page of campaigns is fetched and mapped,
 * enrichVOCampaigns copies each earned amount onto the campaign whose id equals its code. For
 * codes with no match in the page, it appends a placeholder entry built from the record itself
 * with a null campaign type.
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

import su.obvaza.loyalty.api.IBonusCampaignMongoBaseApi;
import su.obvaza.loyalty.api.ICampaignMongoBaseApi;
import su.obvaza.loyalty.api.models.BonusCampaign;
import su.obvaza.loyalty.api.models.loyaltychecker.EarnedBonuse;
import su.obvaza.viewstate.impl.loyaltychecker.vo.VOBonusCampaign;

/**
 * Session scope gives each user session its own instance, so the earned list set here is not
 * shared between users.
 */
@Component
@Scope(value = "session", proxyMode = ScopedProxyMode.NO)
public class BonusCampaignDataProvider extends BaseCampaignDataProvider<VOBonusCampaign, BonusCampaign, EarnedBonuse> {

    private final IBonusCampaignMongoBaseApi bonusCampaignMongoApi;
    private List<EarnedBonuse> earnedBonusCampaigns;

    @Autowired
    public BonusCampaignDataProvider(DozerBeanMapper dozerBeanMapper, IBonusCampaignMongoBaseApi bonusCampaignMongoApi) {
        super(dozerBeanMapper);
        this.bonusCampaignMongoApi = bonusCampaignMongoApi;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected ICampaignMongoBaseApi<BonusCampaign> getCampaignApi() {
        // The raw cast makes the bonus API fit the generic signature required by the base class;
        // the check is unchecked.
        return (ICampaignMongoBaseApi) bonusCampaignMongoApi;
    }

    @Override
    protected List<EarnedBonuse> getCampaigns() {
        return earnedBonusCampaigns;
    }

    @Override
    protected List<VOBonusCampaign> enrichVOCampaigns(List<VOBonusCampaign> bonusCampaigns) {
        // Each earned record is matched by a linear search of the page: e.g. records A and B
        // against a page holding only A set A's amount and append a placeholder for B.
        for (EarnedBonuse earnedBonuse : earnedBonusCampaigns) {
            Optional<VOBonusCampaign> optional = bonusCampaigns.stream()
                    .filter(voCampaign -> StringUtils.equals(voCampaign.getId(), earnedBonuse.getCampaignCode()))
                    .findFirst();
            if (optional.isPresent()) {
                optional.get().setAmount(earnedBonuse.getAmount());
            } else {
                // Campaign not returned by the API: add a placeholder entry with the earned amount
                VOBonusCampaign dummyInstance = new VOBonusCampaign();
                dummyInstance.setCampaignName(earnedBonuse.getCampaignName());
                dummyInstance.setCampaignType(null);
                dummyInstance.setAmount(earnedBonuse.getAmount());
                dummyInstance.setId(earnedBonuse.getCampaignCode());
                // The placeholder joins the same list, so a later record with the same code finds
                // it and overwrites its amount rather than adding a second entry.
                bonusCampaigns.add(dummyInstance);
            }
        }
        return bonusCampaigns;
    }

    @Override
    protected void setCampaigns(List<EarnedBonuse> campaigns) {
        // Stores the caller's list reference as given; later changes to that list show up in the
        // next fetch and size.
        earnedBonusCampaigns = campaigns;
    }

}
