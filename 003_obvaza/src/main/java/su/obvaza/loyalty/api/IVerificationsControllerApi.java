/*
 * Create, read, update and delete operations on Verification records keyed by an Integer id, each
 * made for a LoyaltyUser. find returns one page chosen by page number and size. getCount and
 * getMaxId report the total count and the highest id.
 */
package su.obvaza.loyalty.api;

import java.util.List;

import su.obvaza.loyalty.api.models.LoyaltyUser;
import su.obvaza.loyalty.api.models.cards.Verification;

public interface IVerificationsControllerApi {
    Verification getById(Integer id, LoyaltyUser user);

    boolean exist(Integer id, LoyaltyUser user);

    List<Verification> find(Integer page, Integer size, LoyaltyUser user);

    Long getCount(LoyaltyUser user);

    Integer getMaxId(LoyaltyUser user);

    void save(Verification verification, LoyaltyUser user);

    void delete(Integer id, LoyaltyUser user);
}
