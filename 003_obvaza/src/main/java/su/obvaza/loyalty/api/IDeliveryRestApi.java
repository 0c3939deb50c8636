/*
 * Contract of the delivery manager client. It searches deliveries with paging and filters, fetches
 * them by id or parent id, and saves, updates under a lock session or deletes them. It reads
 * delivery types with their variables, content types with their variables, condition templates and
 * adapters. It also posts settings and inherits the accessibility check.
 */
package su.obvaza.loyalty.api;

import java.time.LocalDate;
import java.util.List;
import java.util.Set;

import su.obvaza.loyalty.api.exceptions.DeliveryClientException;
import su.obvaza.loyalty.api.exceptions.DeliveryUnknownException;
import su.obvaza.loyalty.api.models.DeliverySearchResult;
import su.obvaza.loyalty.api.models.Settings;
import su.obvaza.loyalty.api.models.delivery.DeliveryState;
import su.obvaza.loyalty.api.models.delivery.DeliveryTypeEnum;
import su.obvaza.loyalty.api.models.delivery.vo.VODelivery;
import su.obvaza.loyalty.api.models.delivery.vo.VODeliveryType;
import su.obvaza.loyalty.api.models.delivery.vo.VODeliveryVariable;
import su.obvaza.loyalty.api.models.delivery.vo.condition.VOConditionTemplate;
import su.obvaza.loyalty.api.models.delivery.vo.content.VOContentType;
import su.obvaza.loyalty.api.models.delivery.vo.content.VOContentVariable;
import su.obvaza.loyalty.api.models.delivery.vo.gateway.VOAdapter;

/**
 * Клиент менеджера рассылок.
 */
public interface IDeliveryRestApi extends ServerAccessibilityChecker {
    /**
     * limit and offset page the search. Name, order name, begin and end dates, delivery type id,
     * adapter id and a set of states filter it, and the result comes back as a
     * DeliverySearchResult.
     */
    DeliverySearchResult getDelivery(Integer limit, Integer offset, String deliveryName, String orderName, LocalDate beginDate,
                                     LocalDate endDate, Long deliveryTypeId, Long adapterId, Set<DeliveryState> deliveryStates)
            throws DeliveryClientException, DeliveryUnknownException;

    /**
     * getEntityById and getDeliveryById below have the same signature.
     */
    VODelivery getEntityById(Long id) throws DeliveryClientException, DeliveryUnknownException;

    VODelivery getDeliveryById(Long id) throws DeliveryClientException, DeliveryUnknownException;

    /**
     * Returns one delivery for the parent, while getAllDeliveryWithParentId returns a list and
     * declares no checked exceptions.
     */
    VODelivery getDeliveryWithParentId(Long parentId) throws DeliveryClientException, DeliveryUnknownException;

    List<VODelivery> getAllDeliveryWithParentId(Long parentId);

    /**
     * save takes no session, while updateWithSession needs the Integer session from
     * IDeliveryLockApi.lockDelivery.
     */
    void save(VODelivery delivery);

    void updateWithSession(VODelivery delivery, Integer lockSession);

    void delete(Long id) throws DeliveryClientException, DeliveryUnknownException;

    List<VODeliveryType> getAllDeliveryTypes() throws DeliveryClientException, DeliveryUnknownException;

    VODeliveryType getDeliveryTypeById(Long id) throws DeliveryClientException, DeliveryUnknownException;

    /**
     * Looks up a type by its enum name, alongside the lookup by id.
     */
    VODeliveryType getDeliveryTypeByName(DeliveryTypeEnum name)
            throws DeliveryClientException, DeliveryUnknownException;

    /**
     * Variables are looked up with the type object itself, while content types are looked up by
     * type id.
     */
    List<VODeliveryVariable> getDeliveryVariablesForType(VODeliveryType type)
            throws DeliveryClientException, DeliveryUnknownException;

    List<VOContentType> getContentTypesByDeliveryTypeId(Long deliveryTypeId)
            throws DeliveryClientException, DeliveryUnknownException;

    List<VOContentVariable> getVariablesWithContentTypeId(Long contentTypeId)
            throws DeliveryClientException, DeliveryUnknownException;

    /**
     * Condition templates are listed by delivery type id.
     */
    List<VOConditionTemplate> getAllConditionTemplateByTypeDeliveryType(Long deliveryTypeId)
            throws DeliveryClientException, DeliveryUnknownException;

    List<VOAdapter> getAllAdapters() throws DeliveryClientException, DeliveryUnknownException;

    /**
     * Declares only DeliveryClientException, unlike the reads that also declare
     * DeliveryUnknownException.
     */
    void postDeliverySetting(Settings settings) throws DeliveryClientException;
}
