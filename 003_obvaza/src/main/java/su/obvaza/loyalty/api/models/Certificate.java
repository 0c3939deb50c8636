package su.obvaza.loyalty.api.models;

import lombok.EqualsAndHashCode;
import lombok.ToString;

import su.obvaza.loyalty.api.models.cards.bonuses.BonusCardExtended;

/**
 * Подарочный сертификат (карта бонусного сервера с балансом).
 */
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = true)
public class Certificate extends BonusCardExtended {
}
