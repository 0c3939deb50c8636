/*
 * Shows the outcome of a group operation in a modal window. The window holds a two-level tree
 * table that files each key/result pair under a success or a failure group row, a summary label
 * and three buttons. claraReadyPhase must run first, since it builds the window, the result list
 * and the table columns from the template-bound components. After that, showWindow can be called
 * repeatedly, clearing and refilling the same table and list each time. Subclasses supply the key
 * column header, the object name and the group-row labels.
 */
package su.obvaza.viewstate.impl.group.result;

import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;
import com.vaadin.v7.ui.TreeTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.boot.webapp.ClaraWireCallback;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.utils.AwesomeIconAttributeParser;
import su.obvaza.viewstate.impl.cards.vo.MultiCardStatus;

@ClaraWired(templates = "base-group-operation-result-view.xml", attributeParsers = AwesomeIconAttributeParser.class)
public abstract class AbstractShowAssetsResults implements ClaraWireCallback {

    /**
     * Callback for the exit and clear-and-close buttons; the close button calls neither.
     * clearAndClose does nothing by default, so a handler that only implements exit ignores the
     * clear-and-close button.
     */
    public interface CloseWindowEventHandler {

        void exit();

        default void clearAndClose() {
        }
    }

    /**
     * Keys filed under the success group by the latest showWindow call. The list is cleared, not
     * replaced, so getSuccessResult always hands out the same list object.
     */
    protected List<String> successResult;
    protected Window window;

    @UiField
    protected VerticalLayout showAssetsResultRoot;
    @UiField
    protected TreeTable generateResultsTable;
    @UiField
    protected Button exitBtn;
    @UiField
    protected Button closeBtn;
    @UiField
    protected Button clearAndCloseBtn;
    @UiField
    protected Label info;
    @UiField
    private HorizontalLayout buttonsLayout;

    /**
     * Replaced on every showWindow call and may be null, which both notifying listeners check.
     */
    protected CloseWindowEventHandler closeEventHandler;

    /**
     * Group-row labels: showWindow appends " - " and the count, so a message left null reads as
     * "null - 3".
     */
    public abstract String getSuccessTableMessage();

    public abstract String getFailTableMessage();

    public abstract void setSuccessTableMessage(String msg);

    public abstract void setFailTableMessage(String msg);

    @Override
    public void claraReadyPhase() {
        window = new Window("Результат выполнения групповой операции");
        window.center();
        window.addStyleName("AssetsResultsWindow");
        window.setModal(true);
        window.setResizable(true);
        window.center();
        window.setClosable(false);
        window.setHeight("75%");
        window.setWidth("50%");
        window.setContent(showAssetsResultRoot);

        // The intersection casts make the listener lambdas serializable. Exit and clear-and-close
        // close the window before notifying the handler.
        exitBtn.addClickListener((Button.ClickListener & Serializable) clickEvent -> {
            window.close();
            if (closeEventHandler != null) {
                closeEventHandler.exit();
            }
        });
        closeBtn.addClickListener((Button.ClickListener & Serializable) clickEvent -> window.close());
        clearAndCloseBtn.addClickListener((Button.ClickListener & Serializable) clickEvent -> {
            window.close();
            if (closeEventHandler != null) {
                closeEventHandler.clearAndClose();
            }
        });
        successResult = new ArrayList<>();
        info.setSizeUndefined();

        // Group rows in showWindow pass one cell per property, so these two columns fix that array
        // at two values.
        generateResultsTable.addContainerProperty("Key", String.class, null);
        generateResultsTable.addContainerProperty("Value", String.class, null);

        generateResultsTable.setColumnCollapsingAllowed(false);
        generateResultsTable.setPageLength(10);
        generateResultsTable.setColumnHeader("Key", getKeyColumnHeader());
        generateResultsTable.setColumnHeader("Value", "Результат выполнения");

        exitBtn.setDescription("Покинуть форму групповой операции " + getObjectName());
        closeBtn.setDescription("Закрыть окно и перейти к текущему списку " + getObjectName());
    }

    /**
     * Adds group rows with ids 0 and 1, then files each entry under 0 when its value equals the
     * SUCCESS description and under 1 otherwise. For example, {A: that description, B: any error}
     * gives each group a count of 1 and the summary "1 из 2". The window is detached from any
     * earlier parent so it can be added to the given UI again.
     */
    public void showWindow(Map<String, String> editResults, UI ui, CloseWindowEventHandler closeEventHandler) {
        this.closeEventHandler = closeEventHandler;
        generateResultsTable.removeAllItems();
        successResult.clear();

        Object successfulParentGroupItem = generateResultsTable.addItem(new Object[]{null, null}, 0);
        Object failedParentGroupItem = generateResultsTable.addItem(new Object[]{null, null}, 1);

        int successCount = 0;
        int failedCount = 0;

        for (Map.Entry<String, String> entry : editResults.entrySet()) {
            Object item = generateResultsTable.addItem();
            generateResultsTable.getItem(item).getItemProperty("Key").setValue(entry.getKey());
            generateResultsTable.getItem(item).getItemProperty("Value").setValue(entry.getValue());
            generateResultsTable.setChildrenAllowed(item, false);
            if (MultiCardStatus.SUCCESS.getDescription().equals(entry.getValue())) {
                generateResultsTable.setParent(item, 0);
                successResult.add(entry.getKey());
                successCount++;
            } else {
                generateResultsTable.setParent(item, 1);
                failedCount++;
            }
        }
        generateResultsTable.getItem(successfulParentGroupItem).getItemProperty("Key").setValue(getSuccessTableMessage() + " - " + successCount);
        generateResultsTable.getItem(failedParentGroupItem).getItemProperty("Key").setValue(getFailTableMessage() + " - " + failedCount);
        setInfo(successResult.size(), editResults.size());

        window.center();
        if (window.getParent() != null) {
            window.setParent(null);
        }
        ui.addWindow(window);
    }

    /**
     * Called by showWindow with the success and total counts; subclasses override it to change the
     * text or to add work.
     */
    public void setInfo(Integer success, Integer size) {
        info.setValue("Успешно обработано " + getObjectName() + ": " + success + " из " + size);
    }

    public abstract String getKeyColumnHeader();

    public abstract String getObjectName();

    public List<String> getSuccessResult() {
        return successResult;
    }

    public Window getWindow() {
        return window;
    }

    public Button getCloseBtn() {
        return closeBtn;
    }

    public Button getClearAndCloseBtn() {
        return clearAndCloseBtn;
    }

    public HorizontalLayout getButtonsLayout() {
        return buttonsLayout;
    }

}
