/*
 * Reads the counters to unload and their count.
 */
package su.obvaza.loyalty.api;

import java.util.List;

import su.obvaza.loyalty.api.models.CounterToUnload;

public interface ICounterToUnloadMongoRepositoryApi {
    List<CounterToUnload> getCounters();

    long count();
}
