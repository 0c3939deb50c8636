package su.obvaza.stubs.delivery;

import java.time.LocalDate;
import java.util.List;
import java.util.Set;

import lombok.RequiredArgsConstructor;

import su.obvaza.loyalty.api.IDeliveryRestApi;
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
 * Stand-in for the delivery manager's delivery REST API ({@link IDeliveryRestApi}) over the in-process
 * {@link DeliveryManager}.
 */
@RequiredArgsConstructor
public class DeliveryRestApi implements IDeliveryRestApi {

    private final DeliveryManager manager;

    @Override
    public DeliverySearchResult getDelivery(Integer limit, Integer offset, String deliveryName, String orderName,
                                            LocalDate beginDate, LocalDate endDate, Long deliveryTypeId, Long adapterId,
                                            Set<DeliveryState> deliveryStates) {
        return manager.findDeliveries(limit, offset, deliveryName, orderName, beginDate, endDate, deliveryTypeId, adapterId,
                deliveryStates);
    }

    @Override
    public VODelivery getEntityById(Long id) {
        return manager.getDelivery(id);
    }

    @Override
    public VODelivery getDeliveryById(Long id) {
        return manager.getDelivery(id);
    }

    @Override
    public VODelivery getDeliveryWithParentId(Long parentId) {
        return manager.getDraft(parentId);
    }

    @Override
    public List<VODelivery> getAllDeliveryWithParentId(Long parentId) {
        return manager.getDrafts(parentId);
    }

    @Override
    public void save(VODelivery delivery) {
        manager.createDelivery(delivery);
    }

    @Override
    public void updateWithSession(VODelivery delivery, Integer lockSession) {
        manager.updateDelivery(delivery, lockSession);
    }

    @Override
    public void delete(Long id) {
        manager.deleteDelivery(id);
    }

    @Override
    public List<VODeliveryType> getAllDeliveryTypes() {
        return manager.getDeliveryTypes();
    }

    @Override
    public VODeliveryType getDeliveryTypeById(Long id) {
        return manager.getDeliveryType(id);
    }

    @Override
    public VODeliveryType getDeliveryTypeByName(DeliveryTypeEnum name) {
        return manager.getDeliveryType(name);
    }

    @Override
    public List<VODeliveryVariable> getDeliveryVariablesForType(VODeliveryType type) {
        return manager.getDeliveryVariables(type);
    }

    @Override
    public List<VOContentType> getContentTypesByDeliveryTypeId(Long deliveryTypeId) {
        return manager.getContentTypes(deliveryTypeId);
    }

    @Override
    public List<VOContentVariable> getVariablesWithContentTypeId(Long contentTypeId) {
        return manager.getContentVariables(contentTypeId);
    }

    @Override
    public List<VOConditionTemplate> getAllConditionTemplateByTypeDeliveryType(Long deliveryTypeId) {
        return manager.getConditionTemplates(deliveryTypeId);
    }

    @Override
    public List<VOAdapter> getAllAdapters() {
        return manager.getAdapters();
    }

    @Override
    public void postDeliverySetting(Settings settings) {
        manager.putSettings(settings.getProperties());
    }

    @Override
    public boolean isAccessServer() {
        return true;
    }
}
