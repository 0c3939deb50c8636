/*
 * Configures a Vaadin 7 compatibility Table from a bean class. Fields carrying VaadinTableColumn
 * become columns, sorted by their order value, with headers and widths taken from the annotation.
 * Both public methods delegate to decorate. The first builds a fresh BeanItemContainer and takes
 * visibility from the annotations; the second reuses a given container and keeps the table's
 * current collapsed state. Hidden columns are collapsed rather than dropped, so they stay in the
 * table's column set.
 */
package su.obvaza.loyalty.vaadin.utils.tablehelper;

import com.vaadin.v7.data.Container;
import com.vaadin.v7.data.util.BeanItemContainer;
import com.vaadin.v7.ui.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Обработчик для отображения беанов в виде таблицы. Столбцы таблицы задаются полями беана,
 * отмеченными аннотацией {@link VaadinTableColumn}.
 *
 */
public class VaadinTableManager {

    /**
     * Генерация таблицы на основе полей класса, помеченных аннотацией {@link VaadinTableColumn}.
     *
     * @param table        таблица
     * @param beanType     класс, на основе которого генерируется таблица
     */
    public static Container processTableAndBeanType(Table table, Class<?> beanType) {
        // Raw BeanItemContainer for beanType; it starts empty and is returned so items can be
        // added to it.
        Container bic = new BeanItemContainer(beanType);
        return  decorate(table, bic, beanType, true);
    }

    /**
     * Применение настроек к уже сгенерированной таблице
     *
     * @param table        таблица
     * @param bic          контейнер таблицы
     * @param beanType     класс, данные по которому находятся в таблице
     */
    public static Container decorateExistingContainer(Table table, Container bic, Class<?> beanType) {
        // Reuses bic as given instead of creating a container, so the items it already holds stay
        // in place.
        return decorate(table, bic, beanType, false);
    }

    /**
     * firstRun picks the source of visibility: true uses each annotation's visible flag, false
     * uses which columns the table currently has collapsed. Only fields declared directly on
     * beanType count, since getDeclaredFields excludes inherited fields.
     */
    private static Container decorate(Table table, Container bic, Class<?> beanType, boolean firstRun) {
        Field[] fields = beanType.getDeclaredFields();
        List<String> visibleColumns = new ArrayList<>();
        List<Field> annotatedFields = new ArrayList<>();
        List<String> annotatedFieldNames = new ArrayList<>();

        if (fields != null) {
            Arrays.stream(fields)
                    .filter(field -> field.isAnnotationPresent(VaadinTableColumn.class))
                    .forEach(field -> {
                        annotatedFields.add(field);
                        VaadinTableColumn annotation =field.getAnnotation(VaadinTableColumn.class);
                        String columnName = field.getName();
                        if(annotation.visible()) {
                            visibleColumns.add(columnName);
                        }
                    });
        }
        // Sorts ascending by order. List.sort is stable, so ties, including fields left at
        // Integer.MAX_VALUE, keep their getDeclaredFields order. Example: orders 2, MAX, 1 become
        // 1, 2, MAX.
        annotatedFields.sort((o1, o2) -> {
            int order1 =o1.getAnnotation(VaadinTableColumn.class).order();
            int order2 =o2.getAnnotation(VaadinTableColumn.class).order();
            if (order1 < order2) {
                return -1;
            } else if (order1 > order2) {
                return 1;
            } else {
                return 0;
            }
        });
        annotatedFields.forEach(field -> annotatedFieldNames.add(field.getName()));

        // Collapsed state is read before the table is reconfigured below, so a column the user
        // collapsed stays collapsed even if its annotation says visible.
        if (!firstRun) {
            visibleColumns.clear();
            annotatedFieldNames.stream()
                    .filter(column -> !table.isColumnCollapsed(column))
                    .forEach(visibleColumns::add);
        }

        // Must precede setColumnCollapsed below, which Table rejects with IllegalStateException
        // while collapsing is disallowed.
        table.setColumnCollapsingAllowed(true);
        table.setContainerDataSource(bic);
        // Only annotated fields become columns, in sorted order; any other bean properties in the
        // container are not shown.
        table.setVisibleColumns(annotatedFieldNames.toArray());
        // Example: on a first run with field a marked visible and field b not visible, both become
        // columns and only b is collapsed.
        annotatedFieldNames.stream()
                .filter(column -> !visibleColumns.contains(column))
                .forEach(column -> table.setColumnCollapsed(column, true));

        annotatedFields.forEach(field -> {
            if (field.isAnnotationPresent(VaadinTableColumn.class)) {
                VaadinTableColumn annotation = field.getAnnotation(VaadinTableColumn.class);
                String columnName = field.getName();
                String header = annotation.header();
                if (header == null) {
                    header = columnName;
                }
                table.setColumnHeader(columnName, header);

                // A width of 0 leaves the table's default width; any other value is passed to
                // setColumnWidth unchanged.
                int width = annotation.width();
                if (width != 0) {
                    table.setColumnWidth(columnName, width);
                }
            }
        });
        return bic;
    }
}
