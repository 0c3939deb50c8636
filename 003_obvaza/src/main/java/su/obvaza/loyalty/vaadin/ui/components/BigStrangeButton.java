/*
 * A Vaadin JavaScript component whose client script calls the server function "onClick". Each call
 * runs every registered ClickListener in the order it was added. The button text sits in the
 * shared state, so setText reaches the client through state synchronisation.
 */
package su.obvaza.loyalty.vaadin.ui.components;

import com.vaadin.annotations.JavaScript;
import com.vaadin.ui.AbstractJavaScriptComponent;

import java.util.ArrayList;
import java.util.List;

import su.obvaza.loyalty.vaadin.ui.components.bigbutton.BigStrangeButtonState;
import su.obvaza.loyalty.vaadin.ui.components.bigbutton.ClickListener;

/**
 * Большая кнопка с текстом; клиент сообщает о нажатии функцией "onClick"
 */
@JavaScript(value = { "bigbutton/bigstrangebutton.js" })
public class BigStrangeButton extends AbstractJavaScriptComponent {

    private final List<ClickListener> clickListeners = new ArrayList<>();

    public BigStrangeButton() {
        super();
        addFunction("onClick", arguments -> {
            // Iterating over a copy lets a listener add another listener during a click without a
            // ConcurrentModificationException; the new listener first runs on the next click.
            for (ClickListener clickListener : new ArrayList<>(clickListeners)) {
                clickListener.click();
            }
        });
    }

    public void setText(String text) {
        getState().text = text;
    }

    public void addClickListener(ClickListener clickListener) {
        clickListeners.add(clickListener);
    }

    @Override
    protected BigStrangeButtonState getState() {
        return (BigStrangeButtonState) super.getState();
    }
}
