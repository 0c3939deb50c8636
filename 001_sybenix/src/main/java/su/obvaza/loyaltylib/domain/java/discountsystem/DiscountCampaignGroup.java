package su.obvaza.loyaltylib.domain.java.discountsystem;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * Group of discount campaigns: the root of a discount system and its sub-groups.
 */
@Data
public class DiscountCampaignGroup {

    private String name;
    private InteractionType campaignInteraction;
    private String version;
    private Integer priority;
    private List<DiscountCampaignGroup> subGroups = new ArrayList<>();
    private List<DiscountCampaign> discountCampaigns = new ArrayList<>();
}
