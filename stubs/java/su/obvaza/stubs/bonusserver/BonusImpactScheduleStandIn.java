package su.obvaza.stubs.bonusserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import su.obvaza.loyalty.api.IBonusImpactScheduleControllerApi;
import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.LoyaltyUser;
import su.obvaza.loyalty.api.models.Schedule;

/**
 * Stand-in for the bonus server's accrual schedules REST API ({@link IBonusImpactScheduleControllerApi}):
 * the schedules are kept in memory in the order they were saved and get ids 1, 2, ...
 */
public class BonusImpactScheduleStandIn implements IBonusImpactScheduleControllerApi {

    private final Map<String, Schedule> schedules = new LinkedHashMap<>();
    private final AtomicLong lastId = new AtomicLong();

    @Override
    public synchronized Long getCount(LoyaltyUser user) {
        return (long) schedules.size();
    }

    @Override
    public synchronized List<Schedule> getSchedulesByPage(int page, int limit, LoyaltyUser user) {
        List<Schedule> result = new ArrayList<>();
        schedules.values().stream()
                .skip((long) page * limit)
                .limit(limit)
                .forEach(schedule -> result.add(copy(schedule)));
        return result;
    }

    @Override
    public synchronized void save(Schedule schedule, LoyaltyUser user) {
        Schedule saved = copy(schedule);
        saved.setId(String.valueOf(lastId.incrementAndGet()));
        schedules.put(saved.getId(), saved);
    }

    @Override
    public synchronized void update(String id, Schedule schedule, LoyaltyUser user) {
        find(id);
        Schedule updated = copy(schedule);
        updated.setId(id);
        schedules.put(id, updated);
    }

    @Override
    public synchronized void delete(String id, LoyaltyUser user) {
        find(id);
        schedules.remove(id);
    }

    /**
     * Все расписания (копии) для планировщика.
     */
    synchronized List<Schedule> getAll() {
        List<Schedule> result = new ArrayList<>();
        schedules.values().forEach(schedule -> result.add(copy(schedule)));
        return result;
    }

    private Schedule find(String id) {
        Schedule schedule = schedules.get(id);
        if (schedule == null) {
            throw new ServiceLoyaltyException("Расписание " + id + " не найдено");
        }
        return schedule;
    }

    static Schedule copy(Schedule source) {
        Schedule copy = new Schedule();
        copy.setId(source.getId());
        copy.setTerminalId(source.getTerminalId());
        copy.setActionId(source.getActionId());
        copy.setExpression(source.getExpression());
        copy.setShopLabels(new ArrayList<>(source.getShopLabels()));
        copy.setCampaigns(new ArrayList<>(source.getCampaigns()));
        copy.setCountEndPoints(source.getCountEndPoints());
        copy.setCountProcessedEndPoints(source.getCountProcessedEndPoints());
        return copy;
    }
}
