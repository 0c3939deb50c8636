package su.obvaza.stubs.counters;

import java.math.BigDecimal;
import java.util.List;
import java.util.function.Predicate;

import lombok.AllArgsConstructor;
import lombok.Getter;

import su.obvaza.loyalty.api.ICountersControllerApi;
import su.obvaza.loyalty.api.ICountersDataApi;
import su.obvaza.loyalty.api.models.ServerInfo;

/**
 * Stand-in for the counters server's REST API ({@link ICountersDataApi}, {@link ICountersControllerApi}):
 * the values of the counters per card kept in memory; a sum by id adds up the values of that counter for
 * the card, a sum by name the values of all the card's counters with that name.
 */
public class CountersStandIn implements ICountersDataApi, ICountersControllerApi {

    private final List<CounterValue> values;
    private final ServerInfo serverInfo;

    public CountersStandIn(List<CounterValue> values, ServerInfo serverInfo) {
        this.values = values;
        this.serverInfo = serverInfo;
    }

    @Override
    public boolean isAccessServer() {
        return true;
    }

    @Override
    public ServerInfo getServerInfo() {
        return serverInfo;
    }

    @Override
    public BigDecimal getGeneralSumCountersByName(String counterName, String cardNumber) {
        return sum(value -> value.getName().equals(counterName) && value.getCardNumber().equals(cardNumber));
    }

    @Override
    public BigDecimal getSumCounterById(String counterId, String cardNumber) {
        return sum(value -> value.getId().equals(counterId) && value.getCardNumber().equals(cardNumber));
    }

    private BigDecimal sum(Predicate<CounterValue> filter) {
        return values.stream().filter(filter).map(CounterValue::getValue).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /**
     * Значение счётчика по карте.
     */
    @Getter
    @AllArgsConstructor
    public static class CounterValue {
        private final String id;
        private final String name;
        private final String cardNumber;
        private final BigDecimal value;
    }
}
