/*
 * Highlights a button when a newly reported state differs from the accepted one, and accepts that
 * state when the button is clicked. The highlight adds a style and swaps the tooltip for one
 * asking the user to run an update to get current product names; reset accepts a state with no
 * highlight.
 */
package su.obvaza.loyalty.vaadin.utils;

import com.vaadin.ui.Button;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

public class StateButton {


    private final Button button;

    private String currentState;
    private String newState;
    private String buttonDescription;

    private static final String NAME_DIFFERENT_STATE_STYLE = "blueShadowOutline";

    public StateButton(Button button) {
        this.button = button;
        // The intersection cast makes the lambda Serializable; a click promotes newState to
        // currentState and clears the highlight.
        this.button.addClickListener((Button.ClickListener & Serializable) event -> {
            currentState = newState;
            removeHighlight();
        });
    }


    public void setState(String state) {
        // The first call only records the state; then, with current "A", setState("B") stores "B"
        // as pending and highlights.
        if (currentState != null && !currentState.equals(state)) {
            newState = state;
        } else {
            currentState = state;
        }
        if (StringUtils.equals(state, currentState)) {
            removeHighlight();
        } else {
            highlight();
        }
    }

    public void reset(String state) {
        newState = state;
        currentState = state;
        removeHighlight();
    }

    private void highlight() {
        // removeHighlight restores this saved text, which is null until highlight has run once.
        buttonDescription = button.getDescription();
        button.setDescription("Выполните обновление чтобы получить актуальные наименования товаров");
        button.addStyleName(NAME_DIFFERENT_STATE_STYLE);
    }

    private void removeHighlight() {
        button.setDescription(buttonDescription);
        button.removeStyleName(NAME_DIFFERENT_STATE_STYLE);
    }
}
