/*
 * Shows condition templates in a grid with a toolbar for adding, editing and removing them, and
 * hands each action to a consumer supplied by the caller. The grid reads through a
 * ListDataProvider that wraps the protected conditionTemplates list. Subclasses and
 * updateConditionTemplates change the rows by mutating that list and then calling refreshAll. Add
 * and edit only notify their consumers, while remove first drops the selected template from the
 * list.
 */
package su.obvaza.viewstate.impl.constructor.condition;

import com.vaadin.data.ValueProvider;
import com.vaadin.data.provider.ListDataProvider;
import com.vaadin.server.FontAwesome;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.Button;
import com.vaadin.ui.Grid;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Notification;
import com.vaadin.ui.VerticalLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import su.obvaza.loyalty.api.models.template.ConditionTemplate;
import su.obvaza.loyalty.api.models.template.ConditionType;

public class ConditionTemplateTableView extends VerticalLayout {

    private final HorizontalLayout btnLayout = new HorizontalLayout();
    private final Button addConditionBtn = new Button();
    private final Button removeConditionBtn = new Button();
    private final Button updateConditionBtn = new Button();
    private final Grid<ConditionTemplate> grid = new Grid<>();
    /**
     * The list is shared with dataProvider and is changed only in place, since the field is final,
     * so the provider always sees the current contents.
     */
    protected final List<ConditionTemplate> conditionTemplates = new ArrayList<>();
    /**
     * The provider wraps conditionTemplates directly, so list changes reach the grid only after
     * refreshAll.
     */
    protected final ListDataProvider<ConditionTemplate> dataProvider = new ListDataProvider<>(conditionTemplates);

    public ConditionTemplateTableView(Consumer<ConditionTemplate> addCondition, Consumer<ConditionTemplate> updateCondition, Consumer<ConditionTemplate> removeCondition) {

        addConditionBtn.setDescription("Добавить условие");
        addConditionBtn.setIcon(FontAwesome.PLUS);
        addConditionBtn.addStyleName("small");

        removeConditionBtn.setDescription("Удалить условие");
        removeConditionBtn.setIcon(FontAwesome.REMOVE);
        removeConditionBtn.addStyleName("small");

        updateConditionBtn.setDescription("Редактировать условие");
        updateConditionBtn.setIcon(FontAwesome.EDIT);
        updateConditionBtn.addStyleName("small");

        btnLayout.setSpacing(true);
        btnLayout.setMargin(false);
        btnLayout.addComponent(addConditionBtn);
        btnLayout.addComponent(updateConditionBtn);
        btnLayout.addComponent(removeConditionBtn);

        setMargin(false);
        setSizeFull();

        addComponents(btnLayout, grid);
        // An expand ratio of 1 gives the grid all the height left after the toolbar row.
        setExpandRatio(grid, 1);

        grid.setWidth(100, Sizeable.Unit.PERCENTAGE);
        // Добавляем колонку с выражением условия (используем значение поля expression)
        grid.addColumn((ValueProvider<ConditionTemplate, String> & Serializable) template -> template.getExpression())
                .setCaption("Условие");
        // Добавляем скрытую колонку с типом условия (используем значение поля type)
        grid.addColumn((ValueProvider<ConditionTemplate, ConditionType> & Serializable) template -> template.getType())
                .setCaption("Тип").setHidden(true);
        grid.getEditor().setEnabled(false);
        grid.setDataProvider(dataProvider);

        // The fresh template goes only to the consumer and the list is left untouched, so any
        // insert into the grid must come from the caller or a subclass.
        addConditionBtn.addClickListener((Button.ClickListener & Serializable) event -> {
            ConditionTemplate conditionTemplate = getNewConditionTemplate();
            addCondition.accept(conditionTemplate);
        });
        updateConditionBtn.addClickListener((Button.ClickListener & Serializable) event -> {
            // asSingleSelect yields null when no row is selected, and that case leads to the
            // notification.
            ConditionTemplate conditionTemplate = grid.asSingleSelect().getValue();
            if(conditionTemplate != null) {
               updateCondition.accept(conditionTemplate);
            } else {
                Notification.show("Не выбрано ни одного условия");
            }
        });
        removeConditionBtn.addClickListener((Button.ClickListener & Serializable) event -> {
            ConditionTemplate conditionTemplate = grid.asSingleSelect().getValue();
            if(conditionTemplate != null) {
                // List.remove uses equals and drops only the first match, so of two equal
                // templates one stays.
                conditionTemplates.remove(conditionTemplate);
                dataProvider.refreshAll();
                removeCondition.accept(conditionTemplate);
                // The selection is cleared last so the removed item does not stay selected.
                grid.asSingleSelect().clear();
            } else {
                Notification.show("Отсутствуют или не выбраны условия для удаления", Notification.Type.WARNING_MESSAGE);
            }
        });
    }

    /**
     * Replaces the rows with the elements of the given list; a null list leaves the grid empty.
     * The elements are copied into the backing list, so later changes to the caller's list do not
     * reach the grid.
     */
    public void updateConditionTemplates(List<ConditionTemplate> conditionTemplates) {
        this.conditionTemplates.clear();
        dataProvider.getItems().clear();
        if (conditionTemplates != null) {
            this.conditionTemplates.addAll(conditionTemplates);
        }
        dataProvider.refreshAll();
    }

    /**
     * Default for a new row: COMMON type, a placeholder name and an empty expression.
     */
    private static ConditionTemplate getNewConditionTemplate() {
        ConditionTemplate conditionTemplate = new ConditionTemplate();
        conditionTemplate.setType(ConditionType.COMMON);
        conditionTemplate.setName("name");
        conditionTemplate.setExpression("");
        return conditionTemplate;
    }
}
