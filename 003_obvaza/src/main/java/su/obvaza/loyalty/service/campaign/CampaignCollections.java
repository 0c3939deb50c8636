/*
 * Resolves a campaign kind to where it is stored and which class maps it. The campaigns collection
 * comes from the shared name table, the templates collection is derived from it by renaming, and
 * the class comes from a fixed switch.
 */
package su.obvaza.loyalty.service.campaign;

import static su.obvaza.loyalty.api.models.utils.LoyaltyConstants.CAMPAIGN_COLLECTION_NAMES;

import su.obvaza.loyalty.api.models.AdvertisingCampaign;
import su.obvaza.loyalty.api.models.BonusAutoAccrueCampaign;
import su.obvaza.loyalty.api.models.BonusCampaign;
import su.obvaza.loyalty.api.models.Campaign;
import su.obvaza.loyalty.api.models.CouponCampaign;
import su.obvaza.loyalty.api.models.DiscountCampaign;
import su.obvaza.loyalty.api.models.LimitCampaign;
import su.obvaza.loyalty.api.models.utils.LoyaltyConstants.CollectionName;

/**
 * Коллекции, в которых хранятся акции и шаблоны акций каждого вида.
 */
final class CampaignCollections {

    private CampaignCollections() {
    }

    static String collectionName(CollectionName name) {
        return CAMPAIGN_COLLECTION_NAMES.get(name);
    }

    /**
     * @return коллекция шаблонов акций ("пакетов обновления"), например discountCampaignTemplates
     */
    static String templatesCollectionName(CollectionName name) {
        // Every occurrence of "Campaigns" is replaced, so the campaigns collection name must
        // contain that word for the two collections to differ.
        return collectionName(name).replace("Campaigns", "CampaignTemplates");
    }

    static Class<? extends Campaign> campaignClass(CollectionName name) {
        // A null kind makes this switch throw NullPointerException; a kind with no case here
        // reaches the default and throws IllegalArgumentException.
        switch (name) {
            case DISCOUNT:
                return DiscountCampaign.class;
            case BONUS:
                return BonusCampaign.class;
            case LIMIT:
                return LimitCampaign.class;
            case ADVERTISING:
                return AdvertisingCampaign.class;
            case BONUS_AUTO_ACCRUE:
                return BonusAutoAccrueCampaign.class;
            case COUPON:
                return CouponCampaign.class;
            default:
                throw new IllegalArgumentException("Unknown campaign collection " + name);
        }
    }

    /**
     * @return коллекция акции; null для строки составной акции
     */
    static CollectionName of(Campaign campaign) {
        if (campaign.getCampaignType() == Campaign.CampaignType.COMPOSITE) {
            return null;
        }
        // Relies on each non-composite CampaignType having a CollectionName constant of the same
        // name; valueOf throws IllegalArgumentException for a type without one.
        return CollectionName.valueOf(campaign.getCampaignType().name());
    }
}
