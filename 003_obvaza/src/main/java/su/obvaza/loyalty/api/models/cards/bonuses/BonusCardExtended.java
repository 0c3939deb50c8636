package su.obvaza.loyalty.api.models.cards.bonuses;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Карта бонусного сервера вместе с балансом.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class BonusCardExtended extends BonusCard {

    /** баланс в сотых долях единицы */
    private Long balance;
}
