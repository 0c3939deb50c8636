/*
 * Controls a user's bonus impact planner. It reports the working state and current schedule,
 * recreates, pauses or resumes the planner, and executes one impact by action id and terminal id
 * with tags.
 */
package su.obvaza.loyalty.api;

import su.obvaza.loyalty.api.models.LoyaltyUser;
import su.obvaza.loyalty.api.models.Schedule;

public interface IBonusImpactsPlannerControllerApi {
    Schedule.WorkingState getStatus(LoyaltyUser user);

    Schedule getCurrentSchedule(LoyaltyUser user);

    void recreate(LoyaltyUser user);

    boolean pause(LoyaltyUser user);

    boolean resume(LoyaltyUser user);

    boolean executeImpact(String actionId, String terminalId, String[] tags, LoyaltyUser user);
}
