// Stand-in for the AceEditor add-on (org.vaadin.aceeditor), written from this project's callers.
package org.vaadin.aceeditor;

import com.vaadin.ui.Component;
import com.vaadin.ui.CustomField;
import com.vaadin.ui.TextArea;

/**
 * A plain-text source editor: a field whose value is the text of a full-size text area.
 */
public class AceEditor extends CustomField<String> {

    private final TextArea textArea = new TextArea();

    public AceEditor() {
        textArea.setSizeFull();
    }

    @Override
    protected Component initContent() {
        return textArea;
    }

    @Override
    protected void doSetValue(String value) {
        textArea.setValue(value == null ? "" : value);
    }

    @Override
    public String getValue() {
        return textArea.getValue();
    }
}
