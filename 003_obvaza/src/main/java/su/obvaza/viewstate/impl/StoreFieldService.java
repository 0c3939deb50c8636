package su.obvaza.viewstate.impl;

import com.vaadin.data.HasValue;
import com.vaadin.ui.Component;
import com.vaadin.v7.ui.AbstractField;

import java.util.ArrayList;
import java.util.List;

import su.obvaza.viewstate.impl.cards.VaadinComponentTraverser;

public final class StoreFieldService {

    /**
     * Найти все поля, которые проставлены примесью read-only
     *
     * @param root интерфейс, в котором нужно получить только нексторые поля
     * @return список Component, которые только для чтения
     */
    public static List<Component> storeReadOnlyFields(Component root) {
        List<Component> list = new ArrayList<>();
        VaadinComponentTraverser.traverseComponentTree(root, component -> {

            if (component instanceof HasValue
                && (component.getStyleName().contains("read-only") || ((HasValue) component).isReadOnly())) {
                list.add(component);
            }
            // старая (v7) оболочка поля
            if (component instanceof AbstractField
                && (component.getStyleName().contains("read-only") || ((AbstractField) component).isReadOnly())) {
                list.add(component);
            }
        });
        return list;
    }

    /**
     * Установить все поля, которые принято быть readonly.
     *
     * @param readOnlyComponents все поля, которые нужно быть ReadOnly
     */
    public static void applyReadOnlyFields(List<Component> readOnlyComponents) {
        for (Component component : readOnlyComponents) {
            if (component instanceof HasValue) {
                ((HasValue) component).setReadOnly(true);
            }
            if (component instanceof AbstractField) {
                ((AbstractField) component).setReadOnly(true);
            }
        }
    }

    /**
     * Все отключённые компоненты.
     *
     * @param root - интерфейс, в котором нужно получить отключённые компоненты
     * @return список Component, которые отключены
     */
    public static List<Component> storeDisabledFields(Component root) {
        List<Component> list = new ArrayList<>();
        VaadinComponentTraverser.traverseComponentTree(root, component -> {

            if (!component.isEnabled()) {
                list.add(component);
            }
        });
        return list;
    }

    /**
     * Отключение всех сохранённых компонентов.
     *
     * @param disabledComponents компоненты, которые нужно отключить
     */
    public static void applyDisabledField(List<Component> disabledComponents) {
        for (Component component : disabledComponents) {
            component.setEnabled(false);
        }
    }

}
