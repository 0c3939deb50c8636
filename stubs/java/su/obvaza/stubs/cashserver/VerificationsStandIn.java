package su.obvaza.stubs.cashserver;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import su.obvaza.loyalty.api.IVerificationsControllerApi;
import su.obvaza.loyalty.api.models.LoyaltyUser;
import su.obvaza.loyalty.api.models.cards.CardGroup;
import su.obvaza.loyalty.api.models.cards.Verification;

/**
 * Stand-in for the cash server's card verification REST controller ({@link IVerificationsControllerApi}): the card
 * verification rules, kept in the in-memory {@link CashServerState}. A deleted rule is also taken off the card groups
 * it was attached to. The network is not used.
 */
public class VerificationsStandIn implements IVerificationsControllerApi {

    private final CashServerState state;

    public VerificationsStandIn(CashServerState state) {
        this.state = state;
    }

    @Override
    public Verification getById(Integer id, LoyaltyUser user) {
        return CashServerState.copy(state.verification(id));
    }

    @Override
    public boolean exist(Integer id, LoyaltyUser user) {
        return state.verification(id) != null;
    }

    @Override
    public List<Verification> find(Integer page, Integer size, LoyaltyUser user) {
        List<Verification> all = state.verifications.stream()
                .sorted(Comparator.comparing(Verification::getIdverification)).collect(Collectors.toList());
        return CashServerState.page(all, page, size).stream().map(CashServerState::copy).collect(Collectors.toList());
    }

    @Override
    public Long getCount(LoyaltyUser user) {
        return (long) state.verifications.size();
    }

    /**
     * @return наибольший id; 0, если правил нет
     */
    @Override
    public Integer getMaxId(LoyaltyUser user) {
        return state.verifications.stream().mapToInt(Verification::getIdverification).max().orElse(0);
    }

    /**
     * Создаёт правило или заменяет правило с тем же id.
     */
    @Override
    public void save(Verification verification, LoyaltyUser user) {
        synchronized (state) {
            Verification stored = CashServerState.copy(verification);
            Verification old = state.verification(stored.getIdverification());
            if (old != null) {
                CashServerState.replace(state.verifications, old, stored);
            } else {
                state.verifications.add(stored);
            }
        }
    }

    @Override
    public void delete(Integer id, LoyaltyUser user) {
        synchronized (state) {
            Verification old = state.verification(id);
            if (old == null) {
                return;
            }
            CashServerState.remove(state.verifications, old);
            for (CardGroup group : state.cardGroups) {
                if (group.getCardGroupVerifications() != null
                        && group.getCardGroupVerifications().stream().anyMatch(v -> id.equals(v.getPk().getIdVerification()))) {
                    CardGroup updated = CashServerState.copy(group);
                    updated.getCardGroupVerifications().removeIf(v -> id.equals(v.getPk().getIdVerification()));
                    CashServerState.replace(state.cardGroups, group, updated);
                }
            }
        }
    }
}
