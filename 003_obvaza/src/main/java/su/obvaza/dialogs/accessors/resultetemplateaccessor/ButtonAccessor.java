/*
 * Base for accessors whose editor is a button: the chosen object lives in the button's data, and
 * subclasses set its caption. wrap must come before any other call.
 */
package su.obvaza.dialogs.accessors.resultetemplateaccessor;

import com.vaadin.ui.Button;

public abstract class ButtonAccessor implements Accessor<Button> {
    private Button button;

    public void wrap(Button component) {
        button = component;
    }

    public Button unwrap() {
        return button;
    }

    public Object getValue() {
        return button.getData();
    }

    public void setValue(Object value) {
        button.setData(value);
    }

    protected void setCaption(String caption)
    {
        button.setCaption(caption);
    }

    public boolean isValid() {
        return true;
    }
}
