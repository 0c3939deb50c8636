/*
 * Shows a delivery's conditions in a single-select grid and lets the user add, edit or remove
 * them. showCondition points the controller at a delivery and its condition list. Every change to
 * that list ends in updateForm, which refills the grid's data provider and switches between the
 * grid with its toolbar and the empty placeholder. Adding and editing hand a deep clone to
 * EditDeliveryConditionController and register a close handler that swaps the saved result into
 * the list.
 */
package su.obvaza.viewstate.impl.delivery.condition;

import com.rits.cloning.Cloner;
import com.vaadin.data.ValueProvider;
import com.vaadin.data.provider.DataProvider;
import com.vaadin.data.provider.ListDataProvider;
import com.vaadin.ui.Button;
import com.vaadin.ui.Grid;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Notification;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.components.grid.SingleSelectionModel;
import com.vaadin.ui.renderers.HtmlRenderer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.models.delivery.spec.VOEntity;
import su.obvaza.loyalty.api.models.delivery.vo.VODelivery;
import su.obvaza.loyalty.api.models.delivery.vo.condition.VOCondition;
import su.obvaza.loyalty.boot.webapp.ClaraWireCallback;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.vaadin.ui.components.BigStrangeButton;

@Component
@Scope("prototype")
@ClaraWired(templates = "delivery/delivery-table-condition.xml")
public class DeliveryConditionTableController implements ClaraWireCallback {

    @UiField
    private VerticalLayout deliveryConditionRoot;

    @UiField
    private Grid<VOCondition> conditionGrid;

    @UiField
    private HorizontalLayout deliveryConditionToolbar;

    @UiField
    private Button addDeliveryCondition;

    @UiField
    private Button editDeliveryCondition;

    @UiField
    private Button removeDeliveryCondition;

    @UiField
    private VerticalLayout noDeliveryCondition;

    @UiField
    private BigStrangeButton addDeliveryConditionBig;

    /**
     * Working list of conditions. After showCondition it holds whatever delivery.getConditions()
     * returned, or a fresh empty list when that was null, and getConditions hands it back to
     * callers.
     */
    private List<VOCondition> conditions;

    /**
     * Grid data provider. updateForm refills its backing collection from conditions rather than
     * replacing the provider.
     */
    private ListDataProvider<VOCondition> conditionListDataProvider;

    private VODelivery delivery;

    private final EditDeliveryConditionController editDeliveryConditionController;

    @Autowired
    public DeliveryConditionTableController(EditDeliveryConditionController editDeliveryConditionController) {
        this.editDeliveryConditionController = editDeliveryConditionController;
    }

    @Override
    public void claraReadyPhase() {
        addDeliveryConditionBig.addClickListener(this::addDeliveryCondition);
        conditionGrid.setSelectionMode(Grid.SelectionMode.SINGLE);
        conditions = new ArrayList<>();
        // The provider starts out backed by this same list. showCondition later repoints
        // conditions, so the two become separate lists and updateForm copies from one into the
        // other.
        conditionListDataProvider = DataProvider.ofCollection(conditions);

        ((SingleSelectionModel) conditionGrid.getSelectionModel()).setDeselectAllowed(false);

        // The single column renders condition names as HTML. Its caption is blank because the
        // header is hidden below.
        conditionGrid.addColumn((ValueProvider<VOCondition, String> & Serializable) VOEntity::getName, new HtmlRenderer())
                .setCaption("")
                .setHidable(false);

        conditionGrid.setHeaderVisible(false);
        conditionGrid.setDataProvider(conditionListDataProvider);

        addDeliveryCondition.addClickListener((Button.ClickListener & Serializable) event -> addDeliveryCondition());
        editDeliveryCondition.addClickListener((Button.ClickListener & Serializable) event -> editDeliveryCondition());
        removeDeliveryCondition.addClickListener((Button.ClickListener & Serializable) event -> removeDeliveryCondition());
    }

    private void removeDeliveryCondition() {
        VOCondition editCondition = conditionGrid.asSingleSelect().getValue();
        if (editCondition == null) {
            Notification.show("Не выбрано условие для удаления!", Notification.Type.WARNING_MESSAGE);
            return;
        }

        // List.remove drops the first element equal to the selection, then the grid is rebuilt. If
        // the list becomes empty, the placeholder replaces the grid.
        conditions.remove(editCondition);
        updateForm();
    }

    public void showCondition(VODelivery delivery) {
        this.delivery = delivery;
        // A null list from the delivery is replaced by an empty one so later add and remove calls
        // have a list to work on. That new list is not set on the delivery here.
        conditions = delivery.getConditions();
        if (conditions == null) {
            conditions = new ArrayList<>();
        }
        updateForm();
    }

    private void updateForm() {
        // Clearing before re-adding makes the grid mirror conditions exactly, e.g. after removing
        // one of three conditions the grid shows the remaining two.
        conditionListDataProvider.getItems().clear();

        // An empty list hides the grid and toolbar and shows the noDeliveryCondition placeholder
        // instead.
        Boolean isVisible = conditions != null && !conditions.isEmpty();
        deliveryConditionToolbar.setVisible(isVisible);
        noDeliveryCondition.setVisible(!isVisible);
        conditionGrid.setVisible(isVisible);

        if (isVisible) {
            conditionListDataProvider.getItems().addAll(conditions);
        }

        conditionListDataProvider.refreshAll();
    }

    private void addDeliveryCondition() {
        // A new empty condition goes through the same edit path. Because it is not in the list,
        // the close handler's remove normally finds nothing and the saved condition is appended.
        VOCondition condition = new VOCondition();
        editDeliveryCondition(condition);
    }

    private void editDeliveryCondition() {
        VOCondition editContent = conditionGrid.asSingleSelect().getValue();
        if (editContent == null) {
            Notification.show("Не выбран контент для редактирования!", Notification.Type.WARNING_MESSAGE);
            return;
        }
        editDeliveryCondition(editContent);
    }

    private void editDeliveryCondition(VOCondition voCondition) {
        Cloner cloner = new Cloner();
        // The editor works on a deep copy, so edits that are cancelled never reach the listed
        // condition.
        VOCondition clone = cloner.deepClone(voCondition);
        editDeliveryConditionController.editDeliveryCondition(delivery.getDeliveryType(), clone);
        // The handler is registered after the editor opens because it only runs when the editor
        // saves. Cancel never calls it, which leaves the list untouched.
        editDeliveryConditionController.setCloseEventHandler(condition -> {
            // The original is removed and the saved copy appended, so an edited condition moves to
            // the end of the grid.
            conditions.remove(voCondition);
            conditions.add(condition);
            updateForm();
        });
    }


    public VerticalLayout getDeliveryConditionRoot() {
        return deliveryConditionRoot;
    }

    public List<VOCondition> getConditions() {
        return conditions;
    }
}
