package su.obvaza.gwt.components.tableextensions.client;

import com.vaadin.shared.AbstractFieldState;

public class TimePickerState extends AbstractFieldState {

    /**
     * Выбранное время в формате HH:mm, null — время не выбрано
     */
    public String time;
}
