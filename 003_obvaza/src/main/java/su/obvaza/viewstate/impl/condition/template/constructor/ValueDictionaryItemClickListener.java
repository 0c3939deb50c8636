/*
 * Handles double clicks in the dictionary tree and ignores single clicks. An item with children is
 * a section, and it is expanded or collapsed. A leaf has its "attName" value inserted into the
 * expression field at the cursor; the cursor is then placed after the insertion and the field gets
 * focus.
 */
package su.obvaza.viewstate.impl.condition.template.constructor;

import com.vaadin.v7.event.ItemClickEvent;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.TreeTable;

import org.apache.commons.lang3.StringUtils;

/**
 * Двойной щелчок по элементу словаря выражений вставляет его в выражение в позицию курсора;
 * двойной щелчок по разделу словаря раскрывает или сворачивает раздел
 */
public class ValueDictionaryItemClickListener implements ItemClickEvent.ItemClickListener {

    private static final String PROPERTY_ATTNAME = "attName";

    private final TextField expressionField;
    private final TreeTable dictionaryTable;

    public ValueDictionaryItemClickListener(TextField expressionField, TreeTable dictionaryTable) {
        this.expressionField = expressionField;
        this.dictionaryTable = dictionaryTable;
    }

    @Override
    public void itemClick(ItemClickEvent event) {
        if (!event.isDoubleClick()) {
            return;
        }
        Object itemId = event.getItemId();
        if (dictionaryTable.hasChildren(itemId)) {
            dictionaryTable.setCollapsed(itemId, !dictionaryTable.isCollapsed(itemId));
            return;
        }
        // defaultString turns null into "", so a leaf without a value inserts nothing but still
        // moves the focus. The cast assumes the property holds a String.
        String element = StringUtils.defaultString((String) event.getItem().getItemProperty(PROPERTY_ATTNAME).getValue());
        String expression = StringUtils.defaultString(expressionField.getValue());
        // The cursor is clamped to the range from 0 to the expression length. Example: expression
        // "a+b", cursor 2 and element "X" give "a+Xb" with the cursor at 3. A cursor of 10 is
        // clamped to 3, and the element is appended at the end.
        int position = Math.max(0, Math.min(expressionField.getCursorPosition(), expression.length()));
        expressionField.setValue(expression.substring(0, position) + element + expression.substring(position));
        expressionField.setCursorPosition(position + element.length());
        expressionField.focus();
    }
}
