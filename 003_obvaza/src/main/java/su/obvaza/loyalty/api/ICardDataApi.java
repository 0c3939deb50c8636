/*
 * Card operations on behalf of a user. It fetches, searches, creates, updates and deletes single
 * cards, and creates or updates many cards at once, with the results returned as GroupCardResponse
 * lists.
 */
package su.obvaza.loyalty.api;

import java.util.List;

import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.LoyaltyUser;
import su.obvaza.loyalty.api.models.cards.Card;
import su.obvaza.loyalty.api.models.cards.CardSearchResult;
import su.obvaza.loyalty.api.models.cards.GroupCardResponse;

public interface ICardDataApi {
    Card getCard(LoyaltyUser user, String id) throws ServiceLoyaltyException;

    /**
     * Returns a bare list with sort and desc control, while findCardByPage returns a search
     * result, filters by number and allows null paging.
     */
    List<Card> findCard(LoyaltyUser user, String search, int page, int size, String sort, boolean desc, Integer cardGroupId,
                        String clientId) throws ServiceLoyaltyException;

    CardSearchResult findCardByPage(LoyaltyUser user, String search, Integer page, Integer size, String number, Boolean numberLike,
                                    Integer cardGroupId, String clientId) throws ServiceLoyaltyException;

    void postCard(LoyaltyUser user, Card card) throws ServiceLoyaltyException;

    void putCard(LoyaltyUser user, Card card) throws ServiceLoyaltyException;

    void deleteCard(LoyaltyUser user, String id) throws ServiceLoyaltyException;

    List<GroupCardResponse> createCards(LoyaltyUser user, List<Card> cards);

    /**
     * Takes one template card, the card numbers to update and the names of the fields involved.
     */
    List<GroupCardResponse> updateCards(LoyaltyUser user, Card card, List<String> numbers, List<String> fields);
}
