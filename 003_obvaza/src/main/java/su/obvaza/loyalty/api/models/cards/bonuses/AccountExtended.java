package su.obvaza.loyalty.api.models.cards.bonuses;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Бонусный счёт вместе с привязанными к нему картами.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class AccountExtended extends Account {

    private List<BonusCardExtended> cards = new ArrayList<>();
}
