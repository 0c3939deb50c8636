/*
 * GWT toggle button widget: a focusable div holding a wrap span and a caption span, styled as a
 * Vaadin button. A click, Enter or Space flips the pressed flag, updates the classes and
 * aria-pressed, and then calls the registered ToggleHandler.
 */
package su.obvaza.gwt.components.tableextensions.client;

import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.SpanElement;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.FocusWidget;

/**
 * Кнопка с фиксацией: нажатие переключает её состояние; нажатая кнопка выглядит как основная кнопка Valo
 */
public class VToggleButton extends FocusWidget {

    public static final String CLASSNAME = "v-button";

    /**
     * Реакция на переключение кнопки пользователем
     */
    public interface ToggleHandler {
        void toggled(boolean pressed);
    }

    private final SpanElement captionElement = Document.get().createSpanElement();
    private boolean pressed;
    private ToggleHandler toggleHandler;

    public VToggleButton() {
        super(Document.get().createDivElement());
        setStylePrimaryName(CLASSNAME);
        addStyleName("v-togglebutton");
        getElement().setAttribute("role", "button");
        // Tab index 0 lets the div take keyboard focus, which the Enter and Space handling needs.
        getElement().setTabIndex(0);

        SpanElement wrap = Document.get().createSpanElement();
        wrap.setClassName(CLASSNAME + "-wrap");
        captionElement.setClassName(CLASSNAME + "-caption");
        wrap.appendChild(captionElement);
        getElement().appendChild(wrap);

        // Sinks click and keydown so they reach onBrowserEvent without any handler being added.
        sinkEvents(Event.ONCLICK | Event.ONKEYDOWN);
    }

    @Override
    public void onBrowserEvent(Event event) {
        super.onBrowserEvent(event);
        // A disabled button skips the toggle after the base handling, so user input cannot change
        // its pressed state.
        if (!isEnabled()) {
            return;
        }
        if (event.getTypeInt() == Event.ONCLICK
                || event.getTypeInt() == Event.ONKEYDOWN
                && (event.getKeyCode() == KeyCodes.KEY_ENTER || event.getKeyCode() == KeyCodes.KEY_SPACE)) {
            // Stops the browser's default action, such as Space scrolling the page.
            event.preventDefault();
            // The flag flips before the handler runs, so the handler receives the new value.
            setPressed(!pressed);
            if (toggleHandler != null) {
                toggleHandler.toggled(pressed);
            }
        }
    }

    public void setToggleHandler(ToggleHandler toggleHandler) {
        this.toggleHandler = toggleHandler;
    }

    public boolean isPressed() {
        return pressed;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
        // When pressed, the widget gets the primary-button class for its look and a
        // toggle-specific class; aria-pressed exposes the state to assistive technology.
        setStyleName("v-button-primary", pressed);
        setStyleName("v-togglebutton-pressed", pressed);
        getElement().setAttribute("aria-pressed", String.valueOf(pressed));
    }

    public void setCaption(String caption) {
        captionElement.setInnerText(caption != null ? caption : "");
    }
}
