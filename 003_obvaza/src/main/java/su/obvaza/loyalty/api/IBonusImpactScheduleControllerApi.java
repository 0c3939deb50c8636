/*
 * Schedule management for bonus impacts on behalf of a user: a count and a page for listing, then
 * save, update by id and delete by id.
 */
package su.obvaza.loyalty.api;

import java.util.List;

import su.obvaza.loyalty.api.models.LoyaltyUser;
import su.obvaza.loyalty.api.models.Schedule;

public interface IBonusImpactScheduleControllerApi {
    Long getCount(LoyaltyUser user);

    List<Schedule> getSchedulesByPage(int page, int limit, LoyaltyUser user);

    void save(Schedule schedule, LoyaltyUser user);

    void update(String id, Schedule schedule, LoyaltyUser user);

    void delete(String id, LoyaltyUser user);
}
