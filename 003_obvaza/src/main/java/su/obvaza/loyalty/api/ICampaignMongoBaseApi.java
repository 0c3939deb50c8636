/*
 * Generic campaign storage contract. T narrows only the result of the paged id lookup; the other
 * lookups return plain Campaign. Besides saving, fetching and removing campaigns, it keeps
 * campaign templates, finds campaigns and templates by condition or result template id, and
 * creates a campaign from a template id.
 */
package su.obvaza.loyalty.api;

import java.util.Collection;
import java.util.List;

import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.Campaign;
import su.obvaza.loyalty.api.models.CampaignState;
import su.obvaza.loyalty.api.models.utils.ObjectConverterType;

public interface ICampaignMongoBaseApi<T extends Campaign> {
    Campaign getCampaign(String id);

    /**
     * The only method here that declares a checked exception.
     */
    void saveCampaign(Campaign campaign) throws ServiceLoyaltyException;

    void removeCampaign(String id);

    List<Campaign> getCampaignsByStates(List<CampaignState> states);

    /**
     * offset and limit page through the given ids, sortField orders them, and converterType picks
     * how the stored objects are converted.
     */
    List<T> getCampaignsByIdsByPage(Collection<String> ids, int offset, int limit, String sortField,
                                    ObjectConverterType converterType);

    List<Campaign> getCampaignsByConditionTemplateId(String conditionTemplateId);

    List<Campaign> getCampaignsByResultTemplateId(String resultTemplateId);

    List<Campaign> getTemplatesByConditionTemplateId(String conditionTemplateId);

    List<Campaign> getTemplatesByResultTemplateId(String resultTemplateId);

    Campaign getTemplateCampaign(String id);

    List<Campaign> getTemplateCampaigns();

    void createTemplateCampaign(Campaign campaign);

    Campaign createCampaignOfCampaignTemplate(String templateId);

    void removeCampaignTemplate(Campaign campaign);

    /**
     * Exposes the name of the collection that holds the campaigns.
     */
    String getCampaignsCollectionName();
}
