package su.obvaza.stubs.bonusserver;

import java.util.ArrayList;
import java.util.List;

import su.obvaza.loyalty.api.IAccountScheduledImpactControllerApi;
import su.obvaza.loyalty.api.models.AccountingScheduledImpact;
import su.obvaza.loyalty.api.models.LoyaltyUser;

/**
 * Stand-in for the bonus server's REST API of the scheduled accrual history
 * ({@link IAccountScheduledImpactControllerApi}): the planner stand-in adds a record per accrued account,
 * the history is read newest first.
 */
public class AccountScheduledImpactStandIn implements IAccountScheduledImpactControllerApi {

    private final List<AccountingScheduledImpact> history = new ArrayList<>();

    @Override
    public synchronized Long getCount(LoyaltyUser user) {
        return (long) history.size();
    }

    @Override
    public synchronized List<AccountingScheduledImpact> getByPage(int page, int limit, LoyaltyUser user) {
        List<AccountingScheduledImpact> result = new ArrayList<>();
        for (int i = history.size() - 1 - page * limit; i >= 0 && result.size() < limit; i--) {
            result.add(history.get(i));
        }
        return result;
    }

    synchronized void add(AccountingScheduledImpact impact) {
        history.add(impact);
    }
}
