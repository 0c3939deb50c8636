/*
 * Shows the results of removing several campaigns, keyed by Campaign instead of by string. It adds
 * a third column for the campaign name and provides showRemoveWindow, which mirrors the base
 * showWindow. It decides success by an exact match with "Успешно удалено" and records campaign ids
 * in the shared success list. setInfo is replaced by a removal summary, so the object name only
 * reaches the base button descriptions.
 */
package su.obvaza.viewstate.impl.group.result;

import com.vaadin.ui.UI;

import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.models.Campaign;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
public class RemoveCampaignResultsView extends AbstractShowAssetsResults {
    /**
     * Marks a row as successful and also starts the summary text.
     */
    private static final String SUCCESS_MESSAGE = "Успешно удалено";
    private static final String KEY_NAME = "KeyName";

    private String successTableMessage;
    private String failTableMessage;

    @Override
    public void claraReadyPhase() {
        super.claraReadyPhase();

        // Added after the base columns, so rows now carry Key, Value and KeyName cells.
        generateResultsTable.addContainerProperty(KEY_NAME, String.class, null);
        generateResultsTable.setColumnHeader(KEY_NAME, "Название");
        generateResultsTable.setColumnHeader("Value", "Результат удаления");

        getWindow().setCaption("Результат выполнения группового удаления");
        getWindow().addStyleName("AssetsResultsWindow");
        getWindow().setHeight("75%");
        getWindow().setWidth("620px");

    }

    /**
     * Requires claraReadyPhase first; the group rows pass three null cells to match the three
     * columns. Two campaigns, one valued "Успешно удалено" and one with any other text, give each
     * group a count of 1 and the summary "Успешно удалено 1 акций из 2." The window is detached
     * before it is re-added so it can be reopened.
     */
    public void showRemoveWindow(Map<Campaign, String> editResults, UI ui, CloseWindowEventHandler closeEventHandler) {
        this.closeEventHandler = closeEventHandler;
        generateResultsTable.removeAllItems();
        successResult.clear();

        Object successfulParentGroupItem = generateResultsTable.addItem(new Object[]{null, null, null}, 0);
        Object failedParentGroupItem = generateResultsTable.addItem(new Object[]{null, null, null}, 1);

        Integer successCount = 0;
        Integer failedCount = 0;

        for (Map.Entry<Campaign, String> entry : editResults.entrySet()) {
            Object item = generateResultsTable.addItem();
            // The id cell and the success list both take the campaign id, while the name goes in
            // its own column.
            generateResultsTable.getItem(item).getItemProperty("Key").setValue(entry.getKey().getId());
            generateResultsTable.getItem(item).getItemProperty(KEY_NAME).setValue(entry.getKey().getName());
            generateResultsTable.getItem(item).getItemProperty("Value").setValue(entry.getValue());
            generateResultsTable.setChildrenAllowed(item, false);
            if (SUCCESS_MESSAGE.equals(entry.getValue())) {
                generateResultsTable.setParent(item, 0);
                successResult.add(entry.getKey().getId());
                successCount++;
            } else {
                generateResultsTable.setParent(item, 1);
                failedCount++;
            }
        }
        generateResultsTable.getItem(successfulParentGroupItem).getItemProperty("Key").setValue(getSuccessTableMessage() + " - " + successCount);
        generateResultsTable.getItem(failedParentGroupItem).getItemProperty("Key").setValue(getFailTableMessage() + " - " + failedCount);
        setInfo(successCount, editResults.size());

        window.center();
        if (window.getParent() != null) {
            window.setParent(null);
        }
        ui.addWindow(window);
    }

    @Override
    public void setInfo(Integer success, Integer size) {
        // Replaces the base text and does not use getObjectName.
        info.setValue(SUCCESS_MESSAGE + " " + success + " акций из " + size + ".");
    }

    @Override
    public String getKeyColumnHeader() {
        return "Идентификатор";
    }

    @Override
    public String getObjectName() {
        return "удаления акций";
    }

    @Override
    public String getSuccessTableMessage() {
        return successTableMessage;
    }

    @Override
    public void setSuccessTableMessage(String successTableMessage) {
        this.successTableMessage = successTableMessage;
    }

    @Override
    public String getFailTableMessage() {
        return failTableMessage;
    }

    @Override
    public void setFailTableMessage(String failTableMessage) {
        this.failTableMessage = failTableMessage;
    }
}
