/*
 * Collects active campaigns from Mongo and turns them into one campaign tree per DiscountScheme.
 * getActiveCampaigns reads each collection listed in CAMPAIGN_CLASSES. buildSchemes sorts the
 * given campaigns into schemes by campaign type and the scheme.seconddiscount property, stamps all
 * trees of one call with the same version, and passes each list to buildScheme. buildScheme orders
 * campaigns by priority, puts those that combine with all into the root, puts the rest into a
 * FIRST group, and gathers the members of a composite campaign into a MAX subgroup, converting
 * each campaign through DiscountTreeConverter.
 */
package su.obvaza.loyalty.service.unload;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.IPropertiesApi;
import su.obvaza.loyalty.api.models.AdvertisingCampaign;
import su.obvaza.loyalty.api.models.BonusAutoAccrueCampaign;
import su.obvaza.loyalty.api.models.BonusCampaign;
import su.obvaza.loyalty.api.models.Campaign;
import su.obvaza.loyalty.api.models.CampaignState;
import su.obvaza.loyalty.api.models.CompositeCampaign;
import su.obvaza.loyalty.api.models.CouponCampaign;
import su.obvaza.loyalty.api.models.LimitCampaign;
import su.obvaza.loyalty.api.models.utils.LoyaltyConstants;
import su.obvaza.loyalty.api.models.utils.LoyaltyConstants.CollectionName;
import su.obvaza.loyaltylib.domain.java.discountsystem.DiscountCampaignGroup;
import su.obvaza.loyaltylib.domain.java.discountsystem.InteractionType;

/**
 * Строит схемы для касс (деревья акций движка скидок) из активных акций.
 * В каждой схеме акции, которые суммируются с другими, действуют все вместе; из остальных действует
 * первая сработавшая по приоритету (от высшего к низшему). Акции составной акции собраны в её группу,
 * где действует максимальное воздействие.
 */
@Service
public class DiscountSchemeBuilder {

    private static final String SECOND_DISCOUNT_PROPERTY = "scheme.seconddiscount";
    private static final String PRIORITY_GROUP_NAME = "Акции, не суммирующиеся с другими";

    /**
     * Gives the class that documents of each collection are mapped to. The EnumMap iterates in
     * CollectionName declaration order, which fixes the order of the list getActiveCampaigns
     * returns.
     */
    private static final Map<CollectionName, Class<? extends Campaign>> CAMPAIGN_CLASSES = new EnumMap<>(CollectionName.class);

    static {
        CAMPAIGN_CLASSES.put(CollectionName.DISCOUNT, su.obvaza.loyalty.api.models.DiscountCampaign.class);
        CAMPAIGN_CLASSES.put(CollectionName.BONUS, BonusCampaign.class);
        CAMPAIGN_CLASSES.put(CollectionName.LIMIT, LimitCampaign.class);
        CAMPAIGN_CLASSES.put(CollectionName.ADVERTISING, AdvertisingCampaign.class);
        CAMPAIGN_CLASSES.put(CollectionName.BONUS_AUTO_ACCRUE, BonusAutoAccrueCampaign.class);
        CAMPAIGN_CLASSES.put(CollectionName.COUPON, CouponCampaign.class);
    }

    private final MongoTemplate mongoTemplate;
    private final IPropertiesApi propertiesApi;

    @Autowired
    public DiscountSchemeBuilder(MongoTemplate mongoTemplate, IPropertiesApi propertiesApi) {
        this.mongoTemplate = mongoTemplate;
        this.propertiesApi = propertiesApi;
    }

    /**
     * @return активные акции всех видов
     */
    public List<Campaign> getActiveCampaigns() {
        // One query object serves every collection; each find maps that collection's documents to
        // its class from CAMPAIGN_CLASSES.
        Query query = Query.query(Criteria.where("state").is(CampaignState.ACTIVE));
        List<Campaign> campaigns = new ArrayList<>();
        CAMPAIGN_CLASSES.forEach((collection, campaignClass) -> campaigns.addAll(
                mongoTemplate.find(query, campaignClass, LoyaltyConstants.CAMPAIGN_COLLECTION_NAMES.get(collection))));
        return campaigns;
    }

    /**
     * Раскладывает акции по схемам: скидочные, рекламные и купонные - в схему скидок (акции по валюте - во второй
     * дисконт, если он включён настройкой scheme.seconddiscount), бонусные - в начисление, списания - в списание,
     * автоначисления - в автоначисление бонусов.
     *
     * @return корневые группы всех схем (второго дисконта - только если он включён)
     */
    public Map<DiscountScheme, DiscountCampaignGroup> buildSchemes(Collection<? extends Campaign> campaigns) {
        // Boolean.parseBoolean gives false for a missing (null) value or for anything other than
        // true in any letter case, so the second discount is off unless it is set explicitly.
        boolean secondDiscount = Boolean.parseBoolean(
                propertiesApi.getProperties(SECOND_DISCOUNT_PROPERTY).get(SECOND_DISCOUNT_PROPERTY));
        Map<DiscountScheme, List<Campaign>> schemeCampaigns = new EnumMap<>(DiscountScheme.class);
        // Every enabled scheme gets a list up front, so a scheme with no campaigns still yields an
        // empty root group. The lookup in the next loop never returns null, because schemeOf picks
        // SECOND_DISCOUNT only when it is enabled.
        for (DiscountScheme scheme : DiscountScheme.values()) {
            if (scheme != DiscountScheme.SECOND_DISCOUNT || secondDiscount) {
                schemeCampaigns.put(scheme, new ArrayList<>());
            }
        }
        for (Campaign campaign : campaigns) {
            schemeCampaigns.get(schemeOf(campaign, secondDiscount)).add(campaign);
        }
        // All trees built in this call share one fourteen-digit stamp that runs from year to
        // second.
        String version = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        Map<DiscountScheme, DiscountCampaignGroup> schemes = new EnumMap<>(DiscountScheme.class);
        schemeCampaigns.forEach((scheme, list) -> schemes.put(scheme, buildScheme(scheme, list, version)));
        return schemes;
    }

    private static DiscountScheme schemeOf(Campaign campaign, boolean secondDiscount) {
        switch (campaign.getCampaignType()) {
            case BONUS:
                return DiscountScheme.BONUS_EARN;
            case LIMIT:
                return DiscountScheme.BONUS_LIMIT;
            case BONUS_AUTO_ACCRUE:
                return DiscountScheme.BONUS_PERIODIC;
            default:
                // Every other type, for example discount, advertising or coupon campaigns, goes to
                // the discount scheme. It goes to the second discount instead only when that
                // scheme is on and hasQualifierByValut returns true.
                return secondDiscount && campaign.hasQualifierByValut() ? DiscountScheme.SECOND_DISCOUNT : DiscountScheme.DISCOUNT;
        }
    }

    private DiscountCampaignGroup buildScheme(DiscountScheme scheme, List<Campaign> campaigns, String version) {
        DiscountCampaignGroup root = group(scheme.getTitle(), InteractionType.ALL, null);
        root.setVersion(version);
        DiscountCampaignGroup byPriority = group(PRIORITY_GROUP_NAME, InteractionType.FIRST, null);
        Map<String, DiscountCampaignGroup> composites = new HashMap<>();

        List<Campaign> sorted = new ArrayList<>(campaigns);
        // Highest priority comes first, campaigns without a priority come last, and ties are
        // broken by numeric id ascending. For example, A (priority 10, id 7), B (no priority, id
        // 2) and C (priority 5, id 3) sort as A, C, B. Ids must parse as long.
        sorted.sort(Comparator.comparing(DiscountTreeConverter::priority, Comparator.nullsLast(Comparator.reverseOrder()))
                .thenComparing(campaign -> Long.valueOf(campaign.getId())));
        for (Campaign campaign : sorted) {
            // The campaign's own flag decides its group only when it belongs to no composite found
            // in Mongo.
            DiscountCampaignGroup target = Boolean.TRUE.equals(campaign.getActualWithAll()) ? root : byPriority;
            if (campaign.getCompositeParentId() != null) {
                // This is one lookup per campaign; a parent id with no document leaves the
                // campaign in the target chosen above.
                CompositeCampaign composite = mongoTemplate.findById(campaign.getCompositeParentId(), CompositeCampaign.class);
                if (composite != null) {
                    target = composites.get(composite.getId());
                    if (target == null) {
                        // The first member of a composite creates its MAX group with the
                        // composite's priority. The composite's own actualWithAll, not the
                        // member's, decides whether that group hangs under the root or under the
                        // priority group.
                        target = group(composite.getCompositeName(), InteractionType.MAX, composite.getPriority());
                        composites.put(composite.getId(), target);
                        (Boolean.TRUE.equals(composite.getActualWithAll()) ? root : byPriority).getSubGroups().add(target);
                    }
                }
            }
            target.getDiscountCampaigns().add(DiscountTreeConverter.convert(campaign));
        }
        // Subgroups are sorted by descending priority with nulls last, so composite groups compete
        // in FIRST order as single campaigns do. List.sort is stable, so groups with equal
        // priority keep their creation order.
        byPriority.getSubGroups().sort(Comparator.comparing(DiscountCampaignGroup::getPriority,
                Comparator.nullsLast(Comparator.reverseOrder())));
        // An empty priority group is dropped; when it is present, it is appended after any
        // composite groups already under the root.
        if (!byPriority.getDiscountCampaigns().isEmpty() || !byPriority.getSubGroups().isEmpty()) {
            root.getSubGroups().add(byPriority);
        }
        return root;
    }

    private static DiscountCampaignGroup group(String name, InteractionType interaction, Integer priority) {
        DiscountCampaignGroup group = new DiscountCampaignGroup();
        group.setName(name);
        group.setCampaignInteraction(interaction);
        group.setPriority(priority);
        return group;
    }
}
