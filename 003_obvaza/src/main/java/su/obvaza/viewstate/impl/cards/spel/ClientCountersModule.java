/*
 * Binds a shared CountersModule to a single card, so a status expression can ask for counter sums
 * without passing a card number. Both methods forward to that module with the card's number added.
 */
package su.obvaza.viewstate.impl.cards.spel;

import java.math.BigDecimal;

import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.cards.Card;

/**
 * It uses the default SpELModule constructor, so SpELExpression binds it under its simple class
 * name, #ClientCountersModule.
 */
public class ClientCountersModule extends SpELModule {
    private final CountersModule countersModule;
    private final Card card;

    public ClientCountersModule(CountersModule countersModule, Card card) {
        this.countersModule = countersModule;
        this.card = card;
    }

    public BigDecimal calcSumCountersByName(String nameCounter) throws ServiceLoyaltyException {
        return countersModule.calcSumCountersByName(nameCounter, card.getNumber());
    }

    public BigDecimal sumCounter(String idCounter) throws ServiceLoyaltyException {
        return countersModule.sumCounter(idCounter, card.getNumber());
    }

}
