/*
 * Gives read-only access to the collection of counters waiting to be uploaded: all of them, or
 * just how many.
 */
package su.obvaza.loyalty.service.campaign;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.ICounterToUnloadMongoRepositoryApi;
import su.obvaza.loyalty.api.models.CounterToUnload;

/**
 * Счётчики, ожидающие выгрузки на сервер счётчиков (коллекция countersToUnload).
 */
@Service
@RequiredArgsConstructor
public class CounterToUnloadMongoRepository implements ICounterToUnloadMongoRepositoryApi {

    private final MongoTemplate mongoTemplate;

    @Override
    public List<CounterToUnload> getCounters() {
        // Loads the whole collection in one call, with no paging.
        return mongoTemplate.findAll(CounterToUnload.class);
    }

    @Override
    public long count() {
        // An empty Query has no conditions, so every document is counted.
        return mongoTemplate.count(new Query(), CounterToUnload.class);
    }
}
