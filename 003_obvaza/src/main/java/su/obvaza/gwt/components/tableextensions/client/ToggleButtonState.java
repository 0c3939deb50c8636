/*
 * Vaadin field state that adds a primitive pressed flag, false by default.
 */
package su.obvaza.gwt.components.tableextensions.client;

import com.vaadin.shared.AbstractFieldState;

public class ToggleButtonState extends AbstractFieldState {

    /**
     * Кнопка нажата
     */
    public boolean pressed;
}
