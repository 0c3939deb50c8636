/*
 * Keeps campaigns in a Vaadin tree container whose parent links come from two configurable item
 * properties, an id property and a parent-id property, rather than from explicit calls. Each added
 * bean has its matching properties copied in and is then linked under the item whose id equals its
 * parent value. fromCampaignPage refills the tree with the main campaign of each pair and stores
 * the draft of each pair in a separate map under the same key. Bulk loading goes through addAll,
 * which mutes per-item change events and fires a single item-set change at the end.
 */
package su.obvaza.loyalty.utils;

import com.vaadin.v7.data.Item;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.util.BeanItem;
import com.vaadin.v7.data.util.HierarchicalContainer;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import su.obvaza.loyalty.api.models.Campaign;
import su.obvaza.loyalty.api.models.CampaignPage;

/**
 * дополнительные методы для дерева
 */
public class ExtendedHierarchicalContainer extends HierarchicalContainer {

    private static final Logger log = LoggerFactory.getLogger(ExtendedHierarchicalContainer.class);

    /**
     * Property id whose value identifies an item; parent values are matched against it.
     */
    private Object idPID;
    /**
     * Property id holding the id of an item's parent; a null value means a top-level item.
     */
    private Object parentPID;

    /**
     * Базовый констеруктор
     *
     * @param idPID     свойство идентификатора
     * @param parentPID свойство родителя
     */
    public ExtendedHierarchicalContainer(Object idPID, Object parentPID) {
        this.idPID = idPID;
        this.parentPID = parentPID;
    }

    @Override
    public Item addItem(Object object) {
        // The bean object itself becomes the item id, so lookups elsewhere iterate item ids and
        // read properties from them.
        Item item = super.addItem(object);
        setChildrenAllowed(object, false);
        BeanItem<Object> bi = new BeanItem<>(object);
        // Only bean properties that also exist as container properties are copied; other bean
        // properties are ignored.
        for (Object propid : bi.getItemPropertyIds()) {
            String propertyName = (String) propid;
            if (this.getContainerPropertyIds().contains(propertyName)) {
                Property property = item.getItemProperty(propertyName);
                property.setValue(bi.getItemProperty(propertyName).getValue());
            }
        }
        Property parentPid = null;
        if (item.getItemProperty(parentPID) != null) {
            parentPid = item.getItemProperty(parentPID);
            if (parentPid.getValue() != null) {
                // Links only to a parent already present, so a child added before its parent stays
                // at the top level unless the composite branch below picks it up.
                Object parent = getParentCustom(parentPid.getValue());
                if (parent != null) {
                    // Задаем свойство как иметь вложенность
                    setChildrenAllowed(parent, true);
                    // Переносим в другую ноду
                    setParent(object, parent);
                }
            }
        }
        // Для комплексных кампаний и новых компаний
        if (parentPid != null && parentPid.getValue() == null && item.getItemProperty("campaignType") != null && item.getItemProperty("campaignType").getValue() != null && item.getItemProperty("campaignType").getValue().equals(Campaign.CampaignType.COMPOSITE)) {
            // Children added before this composite are moved under it; if none exist yet, it is
            // closed again so the tree shows no expand marker.
            setChildrenAllowed(object, true);
            if (!setChildrenAllowed(item.getItemProperty(idPID).getValue(), object)) {
                setChildrenAllowed(object, false);
            }
        }
        return item;
    }

    /**
     * Drafts keyed like the campaign map of the last loaded page; emptied by removeAllItems.
     */
    private Map<String, Campaign> drafts = new HashMap<>();

    /**
     * Записывает основные и черновые кампании.
     *
     * @param page данные с сервера.
     */
    public void fromCampaignPage(CampaignPage page) {
        removeAllItems();
        //новые элементы таблицы
        addAll(page.getCampaigns().values().stream().map(Pair::getLeft).collect(Collectors.toList()));
        // A fresh map replaces the field, so a map obtained earlier from getDrafts stays cleared
        // rather than receiving the new drafts.
        Map<String, Campaign> drafts = new HashMap<>();
        for (Map.Entry<String, Pair<Campaign, Campaign>> entry : page.getCampaigns().entrySet()) {
            //черновики
            drafts.put(entry.getKey(), entry.getValue().getRight());
        }
        this.drafts = drafts;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean removeAllItems() {
        // Clearing drafts here keeps them in step with the displayed items on every full reset.
        drafts.clear();
        //удаляет ОтображаемыеКампании
        return super.removeAllItems();
    }

    /**
     * Чтобы ускорить процедуру добавления, отключить уведомления об изменении.
     *
     * @param source Кампании.
     */
    public void addAll(Collection<? extends Object> source) {
        try {
            //Отключить
            Field changeDisabledCount = HierarchicalContainer.class.getDeclaredField("contentChangedEventsDisabledCount");
            changeDisabledCount.setAccessible(true);
            changeDisabledCount.set(this, source.size());
            //Добавить элементы.
            for (Object item : source) {
                addItem(item);
            }
            //Включить
            changeDisabledCount.set(this, 0);
            //Запустить changeEvent
            fireItemSetChange();
        } catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
            // If the field lookup or the first set fails, no items from source are added.
            log.error("Can not update table.", e);
        }
    }

    /**
     * Возвращает запись родителя с этим идентификатором
     *
     * @param parentId параметр поиска
     * @return parent
     */
    public Object getParentCustom(Object parentId) {
        Object parent = null;
        // Scans all items without stopping early, so when several share the id the last one
        // iterated is returned; null means no match.
        for (Object campaign : getItemIds()) {
            Object idPid = getItem(campaign).getItemProperty(idPID).getValue();
            if (parentId.equals(idPid)) {
                parent = campaign;
            }
        }
        return parent;
    }

    /**
     * Возвращает true если есть вложенные записи
     *
     * @param parentId параментр поиска
     * @return true или false
     */
    public Boolean isChildren(Object parentId) {
        // Returns on the first item whose parent value equals parentId.
        for (Object campaign : getItemIds()) {
            Object id = getItem(campaign).getItemProperty(parentPID).getValue();
            if (parentId.equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Назначает свойство как иметь вложенные записи
     *
     * @param parentId параментр поиска
     * @param parent   назначаемый родитель
     * @return true или false
     */
    public Boolean setChildrenAllowed(Object parentId, Object parent) {
        Boolean find = false;
        for (Object campaign : getItemIds()) {
            Object id = getItem(campaign).getItemProperty(parentPID).getValue();
            if (parentId.equals(id)) {
                setParent(campaign, parent);
                find = true;
            }
        }
        return find;
    }

    public Map<String, Campaign> getDrafts() {
        return drafts;
    }
}
