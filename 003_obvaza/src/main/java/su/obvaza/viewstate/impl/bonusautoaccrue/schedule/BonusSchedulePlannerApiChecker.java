/*
 * Probes the bonus accrual planner by asking for its status: it counts as reachable when the
 * reported state is not UNKNOWN, and otherwise checkApi throws ServiceLoyaltyException.
 */
package su.obvaza.viewstate.impl.bonusautoaccrue.schedule;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.IBonusImpactsPlannerControllerApi;
import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.LoyaltyUser;
import su.obvaza.loyalty.api.models.Schedule;
import su.obvaza.viewstate.impl.cards.CashServerApiChecker;

@Service
public class BonusSchedulePlannerApiChecker extends CashServerApiChecker {
    @Autowired
    private IBonusImpactsPlannerControllerApi restDataService;

    @Override
    protected void checkApi(LoyaltyUser loyaltyUser) throws ServiceLoyaltyException {
        // A WORKING, TERMINATED or any other known state passes the check without an exception.
        Schedule.WorkingState status = restDataService.getStatus(loyaltyUser);
        if (status == Schedule.WorkingState.UNKNOWN)
            throw new ServiceLoyaltyException("BonusImpactScheduler rest API can't be reached on Cash Server. Check the connection.");
    }
}
