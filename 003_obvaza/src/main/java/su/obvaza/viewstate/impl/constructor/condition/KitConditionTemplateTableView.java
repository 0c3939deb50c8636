/*
 * Extends the condition template table into a kit editor panel with Cancel and Save in a
 * right-aligned footer. activate must run before either button is clicked, since it stores both
 * callbacks and loads the kit's templates into the shared list. Save passes the save callback a
 * deep clone of the kit carrying a copy of the current list, leaving the original kit's list as it
 * was. Cancel returns the kit that activate received. updateConditionTemplate swaps an edited
 * template into the list.
 */
package su.obvaza.viewstate.impl.constructor.condition;

import com.rits.cloning.Cloner;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.function.Consumer;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import su.obvaza.loyalty.api.models.template.ConditionTemplate;
import su.obvaza.loyalty.api.models.template.KitItem;

public class KitConditionTemplateTableView extends ConditionTemplateTableView {

    private static final Logger log = LoggerFactory.getLogger(KitConditionTemplateTableView.class);
    private KitItem kitItem;
    private final Cloner cloner = new Cloner();

    private Consumer<KitItem> saveConsumer;
    private Consumer<KitItem> cancelConsumer;

    public KitConditionTemplateTableView(Consumer<ConditionTemplate> addCondition, Consumer<ConditionTemplate> updateCondition, Consumer<ConditionTemplate> removeCondition) {
        super(addCondition, updateCondition, removeCondition);
        setMargin(true);
        HorizontalLayout footerLayout = new HorizontalLayout();
        footerLayout.setSpacing(true);
        Button saveConditions = new Button("Сохранить");
        saveConditions.addStyleName("primary btn-highlight-black");
        saveConditions.addClickListener((Button.ClickListener  & Serializable)event -> {
            Cloner cloner = new Cloner();
            // Only the clone receives the edited list; the kit given to activate keeps its own
            // list.
            KitItem item = cloner.deepClone(kitItem);
            // A new ArrayList is used so that later edits in this table do not alter the saved
            // kit's list, though the template objects themselves are shared.
            item.setConditionTemplates(new ArrayList<>(conditionTemplates));
            saveConsumer.accept(item);
        });
        Button cancelConditions = new Button("Отмена");
        // Returns the kit as received by activate, without the edits made in the table.
        cancelConditions.addClickListener((Button.ClickListener & Serializable)event -> cancelConsumer.accept(kitItem));
        footerLayout.addComponents(cancelConditions, saveConditions);
        footerLayout.setComponentAlignment(saveConditions, Alignment.MIDDLE_RIGHT);
        footerLayout.setComponentAlignment(cancelConditions, Alignment.MIDDLE_RIGHT);
        addComponent(footerLayout);
        setComponentAlignment(footerLayout, Alignment.MIDDLE_RIGHT);
    }

    public void activate(KitItem kitItem, Consumer<KitItem> saveConsumer, Consumer<KitItem> cancelConsumer) {
        this.saveConsumer = saveConsumer;
        this.cancelConsumer = cancelConsumer;
        // Resolves to the private KitItem overload, not the parent's List method.
        this.updateConditionTemplates(kitItem);
    }

    private void updateConditionTemplates(KitItem kitItem) {
        this.kitItem = kitItem;
        conditionTemplates.clear();
        // A null kit, or one without templates, leaves the table empty, yet it is still stored in
        // kitItem.
        if(kitItem != null && CollectionUtils.isNotEmpty(kitItem.getConditionTemplates())) {
            conditionTemplates.addAll(kitItem.getConditionTemplates());
        }
        dataProvider.refreshAll();
    }

    /**
     * Removes old by equals and appends changed, so an edited row moves to the bottom; if old is
     * absent, changed is just added.
     */
    public void updateConditionTemplate(ConditionTemplate old, ConditionTemplate changed) {
        conditionTemplates.remove(old);
        conditionTemplates.add(changed);
        dataProvider.refreshAll();
    }
}
