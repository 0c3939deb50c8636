package su.obvaza.loyalty.api;

import java.util.List;

import su.obvaza.loyalty.api.models.LoyaltyUser;

public interface ICatalogsControllerApi {
    /**
     * @return идентификаторы каталогов из списка, которые есть на кассовом сервере
     */
    List<Integer> getExistsCatalogsIds(List<Integer> ids, LoyaltyUser user);
}
