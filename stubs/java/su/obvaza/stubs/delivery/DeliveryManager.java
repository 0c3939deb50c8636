package su.obvaza.stubs.delivery;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.Value;
import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import su.obvaza.loyalty.api.exceptions.DeliveryClientException;
import su.obvaza.loyalty.api.exceptions.ServerException;
import su.obvaza.loyalty.api.models.DeliverySearchResult;
import su.obvaza.loyalty.api.models.Property;
import su.obvaza.loyalty.api.models.delivery.DeliveryState;
import su.obvaza.loyalty.api.models.delivery.DeliveryTypeEnum;
import su.obvaza.loyalty.api.models.delivery.content.ContentTypeEnum;
import su.obvaza.loyalty.api.models.delivery.vo.VODelivery;
import su.obvaza.loyalty.api.models.delivery.vo.VODeliveryActualVariable;
import su.obvaza.loyalty.api.models.delivery.vo.VODeliveryType;
import su.obvaza.loyalty.api.models.delivery.vo.VODeliveryVariable;
import su.obvaza.loyalty.api.models.delivery.vo.condition.VOCondition;
import su.obvaza.loyalty.api.models.delivery.vo.condition.VOConditionActualVariable;
import su.obvaza.loyalty.api.models.delivery.vo.condition.VOConditionTemplate;
import su.obvaza.loyalty.api.models.delivery.vo.condition.VOConditionTemplateVariable;
import su.obvaza.loyalty.api.models.delivery.vo.content.VOContent;
import su.obvaza.loyalty.api.models.delivery.vo.content.VOContentType;
import su.obvaza.loyalty.api.models.delivery.vo.content.VOContentVariable;
import su.obvaza.loyalty.api.models.delivery.vo.gateway.VOAdapter;
import su.obvaza.loyalty.api.models.delivery.vo.gateway.VOAdapterActualVariable;
import su.obvaza.loyalty.api.models.delivery.vo.gateway.VOAdapterVariable;
import su.obvaza.loyalty.api.models.delivery.vo.gateway.VOTemplateAdapter;
import su.obvaza.loyalty.api.models.delivery.vo.variable.VOVariable;

/**
 * Stand-in for the delivery manager server: its data and rules, behind the REST API stand-ins of this package.
 * Delivery types with their variables, condition templates and content types, template adapters (gateway kinds) and
 * adapters (gateway connections), deliveries with their draft copies, edit locks and the settings pushed by the program
 * are kept in memory, seeded from delivery-manager.json. Deliveries keep references to their type, adapter, templates
 * and variables, resolved on every read. Activating a delivery records its sending ({@link #getSendings()});
 * nothing is sent.
 */
public class DeliveryManager {
    private static final Logger log = LoggerFactory.getLogger(DeliveryManager.class);

    private final Map<Long, VOConditionTemplate> conditionTemplates = new LinkedHashMap<>();
    private final Map<Long, ContentTypeData> contentTypes = new LinkedHashMap<>();
    private final Map<Long, DeliveryTypeData> deliveryTypes = new LinkedHashMap<>();
    private final Map<Long, TemplateAdapterData> templateAdapters = new LinkedHashMap<>();
    private final Map<Long, VOAdapter> adapters = new LinkedHashMap<>();
    private final Map<Long, VODelivery> deliveries = new LinkedHashMap<>();
    /** черновик активной рассылки -> активная рассылка */
    private final Map<Long, Long> parents = new HashMap<>();
    /** сессия блокировки -> блокировка */
    private final Map<Integer, Lock> locks = new HashMap<>();
    /** настройки, переданные программой */
    private final Map<String, String> settings = new LinkedHashMap<>();
    private final List<Sending> sendings = new ArrayList<>();

    private long lastDeliveryId;
    private long lastAdapterId;
    /** последний идентификатор условия или содержимого рассылки */
    private long lastPartId;
    private int lastLockSession;

    public DeliveryManager(InputStream data) {
        SeedData seed;
        try (InputStream in = data) {
            // the dates of the models are not in the data file: no field mutators are inferred (java.time is not open)
            seed = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                    .disable(MapperFeature.INFER_PROPERTY_MUTATORS)
                    .readValue(in, SeedData.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        seed.getConditionTemplates().forEach(template -> conditionTemplates.put(template.getId(), template));
        seed.getContentTypes().forEach(type -> contentTypes.put(type.getId(), type));
        seed.getDeliveryTypes().forEach(type -> deliveryTypes.put(type.getId(), type));
        seed.getTemplateAdapters().forEach(template -> templateAdapters.put(template.getId(), template));
        seed.getAdapters().forEach(adapter -> {
            adapters.put(adapter.getId(), adapter);
            lastAdapterId = Math.max(lastAdapterId, adapter.getId());
        });
        seed.getDeliveries().forEach(delivery -> {
            if (delivery.getCreateDate() == null) {
                delivery.setCreateDate(LocalDate.now());
            }
            delivery.getConditions().forEach(condition -> lastPartId = Math.max(lastPartId, condition.getId()));
            delivery.getContents().forEach(content -> lastPartId = Math.max(lastPartId, content.getId()));
            deliveries.put(delivery.getId(), delivery);
            lastDeliveryId = Math.max(lastDeliveryId, delivery.getId());
        });
    }

    // ----------------------------------------- deliveries -----------------------------------------

    /**
     * Deliveries (not draft copies) filtered by name part, begin and end date, type, adapter and states, sorted by
     * name ("asc"/"desc") or else by id, one page of them.
     */
    public synchronized DeliverySearchResult findDeliveries(Integer limit, Integer offset, String deliveryName, String orderName,
                                                            LocalDate beginDate, LocalDate endDate, Long deliveryTypeId,
                                                            Long adapterId, Set<DeliveryState> deliveryStates) {
        endElapsed();
        Comparator<VODelivery> order = Comparator.comparing(VODelivery::getId);
        if ("asc".equals(orderName)) {
            order = Comparator.comparing(VODelivery::getDeliveryName, String.CASE_INSENSITIVE_ORDER);
        } else if ("desc".equals(orderName)) {
            order = Comparator.comparing(VODelivery::getDeliveryName, String.CASE_INSENSITIVE_ORDER).reversed();
        }
        List<VODelivery> found = deliveries.values().stream()
                .filter(d -> !parents.containsKey(d.getId()))
                .filter(d -> deliveryName == null || StringUtils.containsIgnoreCase(d.getDeliveryName(), deliveryName))
                .filter(d -> beginDate == null || beginDate.equals(d.getBeginDate()))
                .filter(d -> endDate == null || endDate.equals(d.getEndDate()))
                .filter(d -> deliveryTypeId == null || d.getDeliveryType() != null && deliveryTypeId.equals(d.getDeliveryType().getId()))
                .filter(d -> adapterId == null || d.getAdapter() != null && adapterId.equals(d.getAdapter().getId()))
                .filter(d -> deliveryStates == null || deliveryStates.contains(d.getDeliveryState()))
                .sorted(order)
                .collect(Collectors.toList());
        DeliverySearchResult result = new DeliverySearchResult();
        result.setTotalElements(found.size());
        found.stream()
                .skip(offset == null ? 0 : offset)
                .limit(limit == null ? found.size() : limit)
                .forEach(d -> result.getContent().add(view(d)));
        return result;
    }

    public synchronized VODelivery getDelivery(Long id) {
        endElapsed();
        return view(stored(id));
    }

    /**
     * @return the draft copy of the delivery, or null when it has none
     */
    public synchronized VODelivery getDraft(Long parentId) {
        List<VODelivery> drafts = getDrafts(parentId);
        return drafts.isEmpty() ? null : drafts.get(0);
    }

    public synchronized List<VODelivery> getDrafts(Long parentId) {
        endElapsed();
        return parents.entrySet().stream()
                .filter(entry -> entry.getValue().equals(parentId))
                .map(entry -> view(deliveries.get(entry.getKey())))
                .collect(Collectors.toList());
    }

    /**
     * Stores a new delivery under a new id (a draft, unless its state is given).
     */
    public synchronized void createDelivery(VODelivery delivery) {
        VODelivery copy = SerializationUtils.clone(delivery);
        copy.setId(++lastDeliveryId);
        if (copy.getCreateDate() == null) {
            copy.setCreateDate(LocalDate.now());
        }
        if (copy.getDeliveryState() == null) {
            copy.setDeliveryState(DeliveryState.DRAFT);
        }
        store(copy);
        log.info("Delivery {} '{}' created", copy.getId(), copy.getDeliveryName());
    }

    /**
     * Stores the edited delivery; it must be locked by that session. Its state and creation date stay as stored.
     */
    public synchronized void updateDelivery(VODelivery delivery, Integer lockSession) {
        Lock lock = locks.get(lockSession);
        if (lock == null || !lock.getDeliveryId().equals(delivery.getId())) {
            throw new DeliveryClientException("Рассылка " + delivery.getId() + " не заблокирована для редактирования");
        }
        VODelivery old = stored(delivery.getId());
        VODelivery copy = SerializationUtils.clone(delivery);
        copy.setDeliveryState(old.getDeliveryState());
        copy.setCreateDate(old.getCreateDate());
        store(copy);
        log.info("Delivery {} '{}' updated", copy.getId(), copy.getDeliveryName());
    }

    /**
     * Removes the delivery with its draft copy.
     */
    public synchronized void deleteDelivery(Long id) {
        stored(id);
        remove(id);
        new ArrayList<>(parents.entrySet()).stream()
                .filter(entry -> entry.getValue().equals(id))
                .forEach(entry -> remove(entry.getKey()));
        log.info("Delivery {} removed", id);
    }

    // ----------------------------------------- locks -----------------------------------------

    /**
     * @return a new lock session, or null when the delivery is locked already
     */
    public synchronized Integer lock(Long deliveryId) {
        VODelivery delivery = stored(deliveryId);
        if (locks.values().stream().anyMatch(lock -> lock.getDeliveryId().equals(deliveryId))) {
            return null;
        }
        locks.put(++lastLockSession, new Lock(deliveryId, SerializationUtils.clone(delivery)));
        return lastLockSession;
    }

    /**
     * Releases the lock, keeping the changes made under it.
     */
    public synchronized void commit(Integer lockSession) {
        if (locks.remove(lockSession) == null) {
            log.warn("No lock session {} to commit", lockSession);
        }
    }

    /**
     * Releases the lock and restores the delivery as it was when it was locked.
     */
    public synchronized void revert(Integer lockSession) {
        Lock lock = locks.remove(lockSession);
        if (lock == null) {
            throw new DeliveryClientException("Сессия блокировки " + lockSession + " не найдена");
        }
        if (deliveries.containsKey(lock.getDeliveryId())) {
            deliveries.put(lock.getDeliveryId(), lock.getSnapshot());
        }
    }

    // ----------------------------------------- states -----------------------------------------

    /**
     * Changes the state of the delivery:
     * DRAFT_ACTIVE of an active delivery makes its draft copy; ACTIVE of a draft copy puts the copy in place of its
     * delivery; ACTIVE records the sending and needs an active adapter and content; CLOSE removes the draft copy
     * (a closed draft copy is removed); DRAFT and CONFIRM of a draft copy are DRAFT_ACTIVE and CONFIRM_DRAFT_ACTIVE.
     *
     * @return the error text, or null when the state is changed
     */
    public synchronized String changeStatus(Long id, DeliveryState state) {
        VODelivery delivery = deliveries.get(id);
        if (delivery == null) {
            return "Рассылка не найдена, возможно, она удалена";
        }
        Long parentId = parents.get(id);
        switch (state) {
            case DRAFT_ACTIVE:
                if (parentId != null) {
                    delivery.setDeliveryState(DeliveryState.DRAFT_ACTIVE);
                    return null;
                }
                if (delivery.getDeliveryState() != DeliveryState.ACTIVE) {
                    return "Черновик можно создать только для активной рассылки";
                }
                if (parents.containsValue(id)) {
                    return "У рассылки уже есть черновик";
                }
                VODelivery draft = SerializationUtils.clone(delivery);
                draft.setId(++lastDeliveryId);
                draft.setDeliveryState(DeliveryState.DRAFT_ACTIVE);
                draft.setCreateDate(LocalDate.now());
                draft.getContents().forEach(content -> content.setId(null));
                draft.getConditions().forEach(condition -> condition.setId(null));
                store(draft);
                parents.put(draft.getId(), id);
                return null;
            case ACTIVE:
                VODelivery resolved = view(delivery);
                if (resolved.getAdapter() == null) {
                    return "Не указан внешний шлюз рассылки";
                }
                if (!Boolean.TRUE.equals(resolved.getAdapter().getActive())) {
                    return "Внешний шлюз «" + resolved.getAdapter().getName() + "» не активен";
                }
                if (resolved.getContents() == null || resolved.getContents().isEmpty()) {
                    return "Не задано содержимое рассылки";
                }
                if (parentId != null) {
                    remove(id);
                    delivery.setId(parentId);
                    delivery.setCreateDate(deliveries.get(parentId).getCreateDate());
                    deliveries.put(parentId, delivery);
                    resolved.setId(parentId);
                }
                delivery.setDeliveryState(DeliveryState.ACTIVE);
                Sending sending = new Sending(resolved.getId(), resolved.getDeliveryName(), resolved.getAdapter().getName(),
                        resolved.getContents().stream().map(content -> content.getContentType().getType()).collect(Collectors.toList()),
                        LocalDateTime.now());
                sendings.add(sending);
                log.info("Delivery sent (recorded, nothing is sent): {}", sending);
                return null;
            case CLOSE:
                if (parentId != null) {
                    remove(id);
                    return null;
                }
                delivery.setDeliveryState(DeliveryState.CLOSE);
                new ArrayList<>(parents.entrySet()).stream()
                        .filter(entry -> entry.getValue().equals(id))
                        .forEach(entry -> remove(entry.getKey()));
                return null;
            case DRAFT:
                delivery.setDeliveryState(parentId != null ? DeliveryState.DRAFT_ACTIVE : DeliveryState.DRAFT);
                return null;
            case CONFIRM:
                delivery.setDeliveryState(parentId != null ? DeliveryState.CONFIRM_DRAFT_ACTIVE : DeliveryState.CONFIRM);
                return null;
            default:
                delivery.setDeliveryState(state);
                return null;
        }
    }

    /**
     * @return the deliveries activated so far, in order
     */
    public synchronized List<Sending> getSendings() {
        return new ArrayList<>(sendings);
    }

    // ----------------------------------------- types, templates, settings -----------------------------------------

    public synchronized List<VODeliveryType> getDeliveryTypes() {
        return deliveryTypes.values().stream().map(DeliveryTypeData::toVO).collect(Collectors.toList());
    }

    public synchronized VODeliveryType getDeliveryType(Long id) {
        return deliveryType(id).toVO();
    }

    public synchronized VODeliveryType getDeliveryType(DeliveryTypeEnum type) {
        return deliveryTypes.values().stream()
                .filter(data -> data.getType() == type)
                .findFirst()
                .map(DeliveryTypeData::toVO)
                .orElseThrow(() -> new DeliveryClientException("Вид рассылки " + type + " не найден"));
    }

    public synchronized List<VODeliveryVariable> getDeliveryVariables(VODeliveryType type) {
        if (type == null) {
            throw new DeliveryClientException("Не указан вид рассылки");
        }
        return SerializationUtils.clone(new ArrayList<>(deliveryType(type.getId()).getVariables()));
    }

    public synchronized List<VOContentType> getContentTypes(Long deliveryTypeId) {
        return deliveryType(deliveryTypeId).getContentTypeIds().stream()
                .map(id -> contentTypes.get(id).toVO())
                .collect(Collectors.toList());
    }

    public synchronized List<VOContentVariable> getContentVariables(Long contentTypeId) {
        ContentTypeData type = contentTypes.get(contentTypeId);
        if (type == null) {
            throw new DeliveryClientException("Вид содержимого " + contentTypeId + " не найден");
        }
        return SerializationUtils.clone(new ArrayList<>(type.getVariables()));
    }

    public synchronized List<VOConditionTemplate> getConditionTemplates(Long deliveryTypeId) {
        return deliveryType(deliveryTypeId).getConditionTemplateIds().stream()
                .map(id -> SerializationUtils.clone(conditionTemplates.get(id)))
                .collect(Collectors.toList());
    }

    /**
     * Keeps the settings the program pushes.
     */
    public synchronized void putSettings(List<Property> properties) {
        properties.forEach(property -> settings.put(property.getName(), property.getValue()));
        log.info("{} settings received", properties.size());
    }

    // ----------------------------------------- adapters -----------------------------------------

    public synchronized List<VOAdapter> getAdapters() {
        return adapters.values().stream().map(this::view).collect(Collectors.toList());
    }

    public synchronized VOAdapter getAdapter(Long id) {
        return view(storedAdapter(id));
    }

    public synchronized void createAdapter(VOAdapter adapter) {
        VOAdapter copy = SerializationUtils.clone(adapter);
        copy.setId(++lastAdapterId);
        adapters.put(copy.getId(), copy);
        log.info("Adapter {} '{}' created", copy.getId(), copy.getName());
    }

    public synchronized void updateAdapter(VOAdapter adapter) {
        storedAdapter(adapter.getId());
        adapters.put(adapter.getId(), SerializationUtils.clone(adapter));
        log.info("Adapter {} '{}' updated", adapter.getId(), adapter.getName());
    }

    /**
     * @return true, if no delivery uses the adapter
     */
    public synchronized boolean isAdapterFree(Long id) {
        return deliveries.values().stream()
                .noneMatch(d -> d.getAdapter() != null && id.equals(d.getAdapter().getId()));
    }

    public synchronized void deleteAdapter(Long id) {
        storedAdapter(id);
        if (!isAdapterFree(id)) {
            throw new ServerException("Подключение " + id + " используется рассылками");
        }
        adapters.remove(id);
        log.info("Adapter {} removed", id);
    }

    public synchronized List<VOTemplateAdapter> getTemplateAdapters() {
        return templateAdapters.values().stream().map(TemplateAdapterData::toVO).collect(Collectors.toList());
    }

    public synchronized List<VOAdapterVariable> getAdapterVariables(Long templateAdapterId) {
        return SerializationUtils.clone(new ArrayList<>(templateAdapter(templateAdapterId).getVariables()));
    }

    // ----------------------------------------- internals -----------------------------------------

    private VODelivery stored(Long id) {
        VODelivery delivery = deliveries.get(id);
        if (delivery == null) {
            throw new DeliveryClientException("Рассылка " + id + " не найдена");
        }
        return delivery;
    }

    private VOAdapter storedAdapter(Long id) {
        VOAdapter adapter = adapters.get(id);
        if (adapter == null) {
            throw new DeliveryClientException("Подключение " + id + " не найдено");
        }
        return adapter;
    }

    private DeliveryTypeData deliveryType(Long id) {
        DeliveryTypeData type = deliveryTypes.get(id);
        if (type == null) {
            throw new DeliveryClientException("Вид рассылки " + id + " не найден");
        }
        return type;
    }

    private TemplateAdapterData templateAdapter(Long id) {
        TemplateAdapterData template = templateAdapters.get(id);
        if (template == null) {
            throw new DeliveryClientException("Шаблон адаптера " + id + " не найден");
        }
        return template;
    }

    /**
     * Stores the copy of a delivery, giving ids to its new conditions and contents.
     */
    private void store(VODelivery delivery) {
        if (delivery.getConditions() == null) {
            delivery.setConditions(new ArrayList<>());
        }
        if (delivery.getContents() == null) {
            delivery.setContents(new ArrayList<>());
        }
        delivery.getConditions().stream().filter(c -> c.getId() == null).forEach(c -> c.setId(++lastPartId));
        delivery.getContents().stream().filter(c -> c.getId() == null).forEach(c -> c.setId(++lastPartId));
        deliveries.put(delivery.getId(), delivery);
    }

    private void remove(Long id) {
        deliveries.remove(id);
        parents.remove(id);
    }

    /**
     * Active deliveries past their end date end.
     */
    private void endElapsed() {
        LocalDate today = LocalDate.now();
        deliveries.values().stream()
                .filter(d -> d.getDeliveryState() == DeliveryState.ACTIVE && d.getEndDate() != null && d.getEndDate().isBefore(today))
                .forEach(d -> d.setDeliveryState(DeliveryState.END_TIME));
    }

    /**
     * @return a copy of the stored delivery with its type, adapter, templates and variables as they are now
     */
    private VODelivery view(VODelivery stored) {
        VODelivery delivery = SerializationUtils.clone(stored);
        DeliveryTypeData type = delivery.getDeliveryType() == null ? null : deliveryTypes.get(delivery.getDeliveryType().getId());
        delivery.setDeliveryType(type == null ? null : type.toVO());
        VOAdapter adapter = delivery.getAdapter() == null ? null : adapters.get(delivery.getAdapter().getId());
        delivery.setAdapter(adapter == null ? null : view(adapter));
        if (type != null && delivery.getDeliveryActualVariables() != null) {
            for (VODeliveryActualVariable variable : delivery.getDeliveryActualVariables()) {
                VODeliveryVariable current = find(type.getVariables(), variable.getDeliveryVariable());
                if (current != null) {
                    variable.setDeliveryVariable(current);
                }
            }
        }
        for (VOCondition condition : delivery.getConditions()) {
            VOConditionTemplate template = condition.getConditionTemplate() == null
                    ? null : conditionTemplates.get(condition.getConditionTemplate().getId());
            if (template != null) {
                condition.setConditionTemplate(SerializationUtils.clone(template));
                if (condition.getConditionActualVariables() != null) {
                    Set<VOConditionActualVariable> variables = new LinkedHashSet<>();
                    for (VOConditionActualVariable variable : condition.getConditionActualVariables()) {
                        VOConditionTemplateVariable current = find(template.getConditionTemplateVariables(),
                                variable.getConditionTemplateVariable());
                        if (current != null) {
                            variable.setConditionTemplateVariable(current);
                        }
                        variables.add(variable);
                    }
                    condition.setConditionActualVariables(variables);
                }
            }
        }
        for (VOContent content : delivery.getContents()) {
            ContentTypeData contentType = content.getContentType() == null ? null : contentTypes.get(content.getContentType().getId());
            if (contentType != null) {
                content.setContentType(contentType.toVO());
            }
        }
        return delivery;
    }

    /**
     * @return a copy of the stored adapter with its template adapter and variables as they are now
     */
    private VOAdapter view(VOAdapter stored) {
        VOAdapter adapter = SerializationUtils.clone(stored);
        TemplateAdapterData template = adapter.getTemplateAdapter() == null
                ? null : templateAdapters.get(adapter.getTemplateAdapter().getId());
        adapter.setTemplateAdapter(template == null ? null : template.toVO());
        if (template != null && adapter.getActualVariables() != null) {
            Set<VOAdapterActualVariable> variables = new LinkedHashSet<>();
            for (VOAdapterActualVariable variable : adapter.getActualVariables()) {
                VOAdapterVariable current = find(template.getVariables(), variable.getAdapterVariable());
                if (current != null) {
                    variable.setAdapterVariable(current);
                }
                variables.add(variable);
            }
            adapter.setActualVariables(variables);
        }
        return adapter;
    }

    /**
     * @return a copy of the variable of that name among the variables, or null
     */
    private static <V extends VOVariable> V find(List<V> variables, VOVariable variable) {
        if (variable == null) {
            return null;
        }
        return variables.stream()
                .filter(v -> v.getName().equals(variable.getName()))
                .findFirst()
                .map(SerializationUtils::clone)
                .orElse(null);
    }

    /**
     * A delivery activated: what would be sent, through which gateway, when.
     */
    @Value
    public static class Sending {
        Long deliveryId;
        String deliveryName;
        String adapterName;
        List<ContentTypeEnum> contentTypes;
        LocalDateTime time;
    }

    @Value
    private static class Lock {
        Long deliveryId;
        /** рассылка, как она была при блокировке */
        VODelivery snapshot;
    }

    @Data
    private static class SeedData {
        private List<VOConditionTemplate> conditionTemplates;
        private List<ContentTypeData> contentTypes;
        private List<DeliveryTypeData> deliveryTypes;
        private List<TemplateAdapterData> templateAdapters;
        private List<VOAdapter> adapters;
        private List<VODelivery> deliveries;
    }

    @Data
    private static class DeliveryTypeData {
        private Long id;
        private String name;
        private DeliveryTypeEnum type;
        private List<VODeliveryVariable> variables;
        private List<Long> conditionTemplateIds;
        private List<Long> contentTypeIds;

        VODeliveryType toVO() {
            VODeliveryType vo = new VODeliveryType();
            vo.setId(id);
            vo.setName(name);
            vo.setType(type);
            return vo;
        }
    }

    @Data
    private static class ContentTypeData {
        private Long id;
        private String name;
        private ContentTypeEnum type;
        private List<VOContentVariable> variables;

        VOContentType toVO() {
            VOContentType vo = new VOContentType();
            vo.setId(id);
            vo.setName(name);
            vo.setType(type);
            return vo;
        }
    }

    @Data
    private static class TemplateAdapterData {
        private Long id;
        private String name;
        private List<VOAdapterVariable> variables;

        VOTemplateAdapter toVO() {
            VOTemplateAdapter vo = new VOTemplateAdapter();
            vo.setId(id);
            vo.setName(name);
            return vo;
        }
    }
}
