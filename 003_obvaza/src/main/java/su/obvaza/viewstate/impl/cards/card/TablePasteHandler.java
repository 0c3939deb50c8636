/*
 * Handles text pasted into a table's text field. The text is split into rows by ExcelUtils, and
 * each row goes to a callback that tries to add it to the table. The handler then reports how many
 * rows were added and refreshes the table and its footer once. The maxCount limit is checked only
 * before the paste starts.
 */
package su.obvaza.viewstate.impl.cards.card;

import com.vaadin.ui.Notification;
import com.vaadin.v7.data.util.BeanItemContainer;
import com.vaadin.v7.ui.Table;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import su.obvaza.gwt.components.tableextensions.TextFieldExtension;
import su.obvaza.viewstate.impl.ExcelUtils;

public class TablePasteHandler implements TextFieldExtension.PasteHandler {

    private static final Logger log = LoggerFactory.getLogger(TablePasteHandler.class);

    private BeanItemContainer container;
    private Integer maxCount;
    private Table table;
    private String maxSizeMessage;
    private AddTableRowCallback addTableRowCallback;

    public TablePasteHandler(BeanItemContainer container, Integer maxCount, Table table, String maxSizeMessage, AddTableRowCallback addTableRowCallback) {
        this.container = container;
        this.maxCount = maxCount;
        this.table = table;
        this.maxSizeMessage = maxSizeMessage;
        this.addTableRowCallback = addTableRowCallback;
    }

    @Override
    public void handle(String value) {
        // If the container already holds maxCount items or more, a warning ends with the limit and
        // nothing is added, for example "…" followed by 50.
        if (container.size() >= maxCount) {
            Notification.show(maxSizeMessage + maxCount, Notification.Type.WARNING_MESSAGE);
            return;
        }
        if (value != null && !value.trim().isEmpty()) {
            List<String> rows = ExcelUtils.handlePasteStrings(value);
            int count = 0;
            for (String row : rows) {
                // Each row is added with notifications and auto-update off, and it counts only
                // when the callback returns true. With no callback the count stays 0.
                if (addTableRowCallback != null && addTableRowCallback.addTableRow(row, false, false)) {
                    count++;
                }
            }

            // If rows were parsed but none were added, the user is told all entries already exist.
            // Otherwise the count is shown, for example 2 out of 3 pasted rows.
            if (!rows.isEmpty() && count == 0) {
                Notification.show("Все записи уже есть в списке");
            } else {
                Notification.show("Вставлено записей: " + count);
            }
            // The refresh and footer update run once here because each row was added with
            // autoUpdate false.
            table.refreshRowCache();
            if (addTableRowCallback != null) {
                addTableRowCallback.updateFooter();
            }
        }

    }

    /**
     * Lets the handler add one pasted row and later refresh the footer after a batch.
     */
    public interface AddTableRowCallback {

        Boolean addTableRow(String code, boolean notificationsShow, boolean autoUpdate);

        void updateFooter();

    }

}
