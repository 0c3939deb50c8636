/*
 * Spring component that passes two counter-sum queries to the counters controller, one by counter
 * name and one by counter id, each for a given card number. ClientStatusService wraps it per card
 * in a ClientCountersModule.
 */
package su.obvaza.viewstate.impl.cards.spel;

import java.math.BigDecimal;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.ICountersControllerApi;
import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;

@Component
public class CountersModule extends SpELModule {

    private final ICountersControllerApi countersControllerApi;

    @Autowired
    public CountersModule(@Lazy ICountersControllerApi countersControllerApi) {
        this.countersControllerApi = countersControllerApi;
    }

    /**
     * Asks the controller for the general sum of counters with this name on the card.
     */
    public BigDecimal calcSumCountersByName(String nameCounter, String cardNumber) throws ServiceLoyaltyException {
        return countersControllerApi.getGeneralSumCountersByName(nameCounter, cardNumber);
    }

    /**
     * Asks the controller for the sum of the single counter with this id on the card.
     */
    public BigDecimal sumCounter(String idCounter, String cardNumber) throws ServiceLoyaltyException {
        return countersControllerApi.getSumCounterById(idCounter, cardNumber);
    }

}
