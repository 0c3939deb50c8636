/*
 * Contract for managing gateway adapters. It lists, fetches, creates, updates and deletes
 * adapters, says whether one may be deleted, and reads template adapters with their variables. It
 * also inherits the server accessibility check.
 */
package su.obvaza.loyalty.api;

import java.util.List;

import su.obvaza.loyalty.api.exceptions.ClientException;
import su.obvaza.loyalty.api.exceptions.DeliveryClientException;
import su.obvaza.loyalty.api.exceptions.DeliveryUnknownException;
import su.obvaza.loyalty.api.exceptions.ServerException;
import su.obvaza.loyalty.api.models.delivery.vo.gateway.VOAdapter;
import su.obvaza.loyalty.api.models.delivery.vo.gateway.VOAdapterVariable;
import su.obvaza.loyalty.api.models.delivery.vo.gateway.VOTemplateAdapter;

public interface IAdapterRestApi extends ServerAccessibilityChecker {
    List<VOAdapter> getEntities() throws DeliveryClientException, DeliveryUnknownException;

    VOAdapter getEntityById(Long id) throws DeliveryClientException, DeliveryUnknownException;

    /**
     * save and update declare no checked exceptions, unlike the reads and delete.
     */
    void save(VOAdapter adapter);

    void update(VOAdapter adapter);

    /**
     * Tells whether delete may be used for this id. It can fail only with ClientException, while
     * delete also declares delivery and server exceptions.
     */
    boolean isDeleteAllowed(Long id) throws ClientException;

    void delete(Long id) throws DeliveryClientException, DeliveryUnknownException, ServerException;

    List<VOTemplateAdapter> getTemplateAdapterAll() throws DeliveryClientException, DeliveryUnknownException;

    List<VOAdapterVariable> getAdapterVariablesForTemplateAdapter(Long templateAdapterId)
            throws DeliveryClientException, DeliveryUnknownException;
}
