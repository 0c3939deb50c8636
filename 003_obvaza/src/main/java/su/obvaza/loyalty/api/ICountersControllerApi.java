/*
 * Card counter totals as BigDecimal, either summed by counter name or for one counter id.
 */
package su.obvaza.loyalty.api;

import java.math.BigDecimal;

public interface ICountersControllerApi {
    BigDecimal getGeneralSumCountersByName(String counterName, String cardNumber);

    BigDecimal getSumCounterById(String counterId, String cardNumber);
}
