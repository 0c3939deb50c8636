/*
 * Builds the loyalty menu's entries once, when the class loads, into one shared static list. Each
 * entry ties a rights section to the slide-panel location it opens and to its caption. The static
 * block fills the list before any caller can read it. Nothing here sorts or guards the list, so
 * readers see insertion order, and any change made through the public reference is seen by every
 * user.
 */
package su.obvaza.viewstate.impl.menu;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import su.obvaza.loyalty.api.models.RightsSection;
import su.obvaza.viewstate.impl.SlidePanelService;

public final class LoyaltyMenuService {

    /**
     * The constructor is private and throws, so the class cannot be instantiated even through
     * reflection; all its state is static.
     */
    private LoyaltyMenuService() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    @Getter
    public static final List<Item> MENU_ITEMS = new ArrayList<>();

    static {
        // Entries are added in the same order as the MenuOrder ranks, 10 through 120, so the list
        // order already matches that ranking. Each location here needs a matching case in
        // WebViewOpener.open, or opening it only logs an error.
        MENU_ITEMS.add(Item.builder()
                .section(RightsSection.DISCOUNT).location(SlidePanelService.Location.DISCOUNT_TABLE)
                .menuCaption(MenuCaption.DISCOUNT_CAMPAIGN)
                .enabled(true)
                .visible(true)
                .build());

        // From here on, enabled and visible come from the builder defaults, which are true, the
        // same values the first entry sets explicitly.
        MENU_ITEMS.add(Item.builder()
                .section(RightsSection.BONUS).location(SlidePanelService.Location.BONUS_TABLE)
                .menuCaption(MenuCaption.BONUS_CAMPAIGN)
                .build());

        MENU_ITEMS.add(Item.builder()
                .section(RightsSection.LIMIT).location(SlidePanelService.Location.LIMIT_TABLE)
                .menuCaption(MenuCaption.LIMIT_BONUS_CAMPAIGN)
                .build());

        MENU_ITEMS.add(Item.builder()
                .section(RightsSection.ADVERT).location(SlidePanelService.Location.ADVERTISING_TABLE)
                .menuCaption(MenuCaption.ADVERT_CAMPAIGN)
                .build());

        MENU_ITEMS.add(Item.builder()
                .section(RightsSection.BONUS_AUTO_ACCRUE).location(SlidePanelService.Location.BONUS_AUTO_ACCRUE_TABLE)
                .menuCaption(MenuCaption.BONUS_AUTO_ACCRUE_CAMPAIGN)
                .build());

        MENU_ITEMS.add(Item.builder()
                .section(RightsSection.COUPON).location(SlidePanelService.Location.COUPON_TABLE)
                .menuCaption(MenuCaption.COUPON_CAMPAIGN)
                .build());

        MENU_ITEMS.add(Item.builder()
                .section(RightsSection.CARD).location(SlidePanelService.Location.CARDS_MAIN_FORM)
                .menuCaption(MenuCaption.CARDS)
                .build());

        MENU_ITEMS.add(Item.builder()
                .section(RightsSection.CERTIFICATE).location(SlidePanelService.Location.CERTIFICATE_GROUP_TABLE)
                .menuCaption(MenuCaption.CERTIFICATE)
                .build());

        MENU_ITEMS.add(Item.builder()
                .section(RightsSection.DELIVERY).location(SlidePanelService.Location.DELIVERY_TABLE)
                .menuCaption(MenuCaption.DELIVERY)
                .build());

        MENU_ITEMS.add(Item.builder()
                .section(RightsSection.ADMIN).location(SlidePanelService.Location.ADMINISTRATION)
                .menuCaption(MenuCaption.ADMIN)
                .build());

        MENU_ITEMS.add(Item.builder()
                .section(RightsSection.LOYALTY_CHECKER).location(SlidePanelService.Location.LOYALTY_CHECKER_TABLE)
                .menuCaption(MenuCaption.LOYALTY_CHECKER)
                .build());

        MENU_ITEMS.add(Item.builder()
                .section(RightsSection.NPS).location(SlidePanelService.Location.NPS_MAIN)
                .menuCaption(MenuCaption.NPS)
                .build());
    }
}
