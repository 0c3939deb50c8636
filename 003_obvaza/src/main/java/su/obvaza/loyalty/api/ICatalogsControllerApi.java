package su.obvaza.loyalty.api;

import java.util.List;

import su.obvaza.loyalty.api.models.LoyaltyUser;
import su.obvaza.loyalty.api.models.catalogs.Catalog;

public interface ICatalogsControllerApi {
    /**
     * @return идентификаторы каталогов из списка, которые есть на кассовом сервере
     */
    List<Integer> getExistsCatalogsIds(List<Integer> ids, LoyaltyUser user);

    /**
     * Выгружает каталоги на кассовый сервер.
     */
    void postCatalogs(List<Catalog> catalogs, LoyaltyUser user);
}
