/*
 * Ranks each rights section for menu placement with values 10 apart, so a new entry can go between
 * two existing ones without renumbering.
 */
package su.obvaza.viewstate.impl.menu;

import java.util.Arrays;

import lombok.Getter;
import su.obvaza.loyalty.api.models.RightsSection;

@Getter
public enum MenuOrder {
    DISCOUNT(RightsSection.DISCOUNT, 10),
    BONUS(RightsSection.BONUS, 20),
    LIMIT(RightsSection.LIMIT, 30),
    ADVERT(RightsSection.ADVERT, 40),
    BONUS_AUTO_ACCRUE(RightsSection.BONUS_AUTO_ACCRUE, 50),
    COUPON(RightsSection.COUPON, 60),
    CARD(RightsSection.CARD, 70),
    CERTIFICATE(RightsSection.CERTIFICATE, 80),
    DELIVERY(RightsSection.DELIVERY, 90),
    ADMIN(RightsSection.ADMIN, 100),
    LOYALTY_CHECKER(RightsSection.LOYALTY_CHECKER, 110),
    NPS(RightsSection.NPS, 120),

    ;
    private final RightsSection section;
    private final int order;

    MenuOrder(RightsSection section, int order) {
        this.section = section;
        this.order = order;
    }

    /**
     * Scans the constants in declaration order and returns the first rank whose section is
     * identical. A null or unlisted section matches nothing, so for example null gives -1.
     */
    public static int getOrderBySection(RightsSection section) {
        return Arrays.stream(values())
                .filter(menuOrder -> menuOrder.section == section)
                .map(MenuOrder::getOrder)
                .findFirst()
                .orElse(-1); // Если section не найден, возвращаем -1
    }
}
