package su.obvaza.stubs.cashserver;

import static su.obvaza.stubs.cashserver.CashServerState.matches;
import static su.obvaza.stubs.cashserver.CashServerState.page;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

import su.obvaza.loyalty.api.ICardDataApi;
import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.LoyaltyUser;
import su.obvaza.loyalty.api.models.cards.Card;
import su.obvaza.loyalty.api.models.cards.CardSearchResult;
import su.obvaza.loyalty.api.models.cards.GroupCardResponse;

/**
 * Stand-in for the cash server's card REST API ({@link ICardDataApi}): search, create, edit and delete cards, one by
 * one or in bulk, over the in-memory {@link CashServerState}; every change goes into the card's history of changes.
 * Cards are returned with the data of their group. Card numbers are unique. The network is not used; unused query
 * parts of the REST API ({@code search}, {@code sort}) are ignored.
 */
public class CardDataStandIn implements ICardDataApi {

    /** поля, которые групповое редактирование не меняет */
    private static final List<String> NOT_UPDATED = Arrays.asList("idcard", "number", "cardgroup", "client");

    private final CashServerState state;

    public CardDataStandIn(CashServerState state) {
        this.state = state;
    }

    @Override
    public Card getCard(LoyaltyUser user, String id) {
        return state.cardWithGroup(state.card(id));
    }

    @Override
    public List<Card> findCard(LoyaltyUser user, String search, int page, int size, String sort, boolean desc,
                               Integer cardGroupId, String clientId) {
        return page(find(null, null, cardGroupId, clientId), page, size).stream()
                .map(state::cardWithGroup).collect(Collectors.toList());
    }

    @Override
    public CardSearchResult findCardByPage(LoyaltyUser user, String search, Integer page, Integer size, String number,
                                           Boolean numberLike, Integer cardGroupId, String clientId) {
        List<Card> found = find(number, numberLike, cardGroupId, clientId);
        CardSearchResult result = new CardSearchResult();
        result.setTotalElements(found.size());
        result.setTotalPages(CashServerState.totalPages(found.size(), size));
        page(found, page, size).forEach(card -> result.getContent().add(state.cardWithGroup(card)));
        return result;
    }

    /**
     * Карты по номеру (numberLike - по части номера), группе и владельцу.
     */
    private List<Card> find(String number, Boolean numberLike, Integer cardGroupId, String clientId) {
        return state.cards.stream()
                .filter(card -> matches(card.getNumber(), number, numberLike, false))
                .filter(card -> cardGroupId == null || cardGroupId.equals(card.getIdcardgroup()))
                .filter(card -> clientId == null || clientId.equals(card.getIdclient()))
                .collect(Collectors.toList());
    }

    /**
     * Создаёт карту; id - переданный, если он свободен, иначе следующий.
     */
    @Override
    public void postCard(LoyaltyUser user, Card card) {
        synchronized (state) {
            if (StringUtils.isEmpty(card.getNumber())) {
                throw new ServiceLoyaltyException("Не задан номер карты");
            }
            if (state.cardByNumber(card.getNumber()) != null) {
                throw new ServiceLoyaltyException("Карта с номером " + card.getNumber() + " уже существует");
            }
            Card stored = CashServerState.stripped(card);
            if (stored.getIdcard() == null || state.card(stored.getIdcard()) != null) {
                stored.setIdcard(CashServerState.nextId(state.cards.stream().map(Card::getIdcard)));
            }
            state.cards.add(stored);
            state.recordHistory(state.cardHistory, stored.getIdcard(), null, stored, user);
        }
    }

    @Override
    public void putCard(LoyaltyUser user, Card card) {
        synchronized (state) {
            Card old = state.card(card.getIdcard());
            if (old == null) {
                throw new ServiceLoyaltyException("Карта не найдена: " + card.getIdcard());
            }
            Card sameNumber = state.cardByNumber(card.getNumber());
            if (StringUtils.isEmpty(card.getNumber()) || sameNumber != null && sameNumber != old) {
                throw new ServiceLoyaltyException("Карта с номером " + card.getNumber() + " уже существует");
            }
            Card stored = CashServerState.stripped(card);
            CashServerState.replace(state.cards, old, stored);
            state.recordHistory(state.cardHistory, stored.getIdcard(), old, stored, user);
        }
    }

    @Override
    public void deleteCard(LoyaltyUser user, String id) {
        synchronized (state) {
            Card old = state.card(id);
            if (old == null) {
                throw new ServiceLoyaltyException("Карта не найдена: " + id);
            }
            CashServerState.remove(state.cards, old);
            state.recordHistory(state.cardHistory, id, old, null, user);
        }
    }

    /**
     * Создаёт карты; по каждому номеру - SUCCESS или EXIST (карта с таким номером уже есть).
     */
    @Override
    public List<GroupCardResponse> createCards(LoyaltyUser user, List<Card> cards) {
        List<GroupCardResponse> responses = new ArrayList<>();
        synchronized (state) {
            for (Card card : cards) {
                boolean exists = state.cardByNumber(card.getNumber()) != null;
                if (!exists) {
                    postCard(user, card);
                }
                responses.add(response(card.getNumber(), exists ? "EXIST" : "SUCCESS"));
            }
        }
        return responses;
    }

    /**
     * Меняет у карт с этими номерами поля fields на значения из card; по каждому номеру - SUCCESS или NOT_FOUND.
     */
    @Override
    public List<GroupCardResponse> updateCards(LoyaltyUser user, Card card, List<String> numbers, List<String> fields) {
        BeanWrapper source = new BeanWrapperImpl(card);
        List<GroupCardResponse> responses = new ArrayList<>();
        synchronized (state) {
            for (String number : numbers) {
                Card old = state.cardByNumber(number);
                if (old == null) {
                    responses.add(response(number, "NOT_FOUND"));
                    continue;
                }
                Card updated = CashServerState.copy(old);
                BeanWrapper target = new BeanWrapperImpl(updated);
                fields.stream()
                        .filter(field -> !NOT_UPDATED.contains(field) && target.isWritableProperty(field))
                        .forEach(field -> target.setPropertyValue(field, source.getPropertyValue(field)));
                if (!Objects.equals(old, updated)) {
                    CashServerState.replace(state.cards, old, updated);
                    state.recordHistory(state.cardHistory, updated.getIdcard(), old, updated, user);
                }
                responses.add(response(number, "SUCCESS"));
            }
        }
        return responses;
    }

    private static GroupCardResponse response(String number, String status) {
        GroupCardResponse response = new GroupCardResponse();
        response.setNumber(number);
        response.setStatus(status);
        return response;
    }
}
