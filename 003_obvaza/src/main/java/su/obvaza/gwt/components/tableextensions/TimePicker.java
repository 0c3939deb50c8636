/*
 * Vaadin field for a LocalTime kept to the minute. The client sends HH:mm strings through
 * TimePickerServerRpc, and they are parsed and set as user-originated values. doSetValue writes
 * the formatted value back into the shared state.
 */
package su.obvaza.gwt.components.tableextensions;

import com.vaadin.ui.AbstractField;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import su.obvaza.gwt.components.tableextensions.client.TimePickerServerRpc;
import su.obvaza.gwt.components.tableextensions.client.TimePickerState;

/**
 * Поле выбора времени суток (часы и минуты)
 */
public class TimePicker extends AbstractField<LocalTime> {

    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("HH:mm");

    private LocalTime value;

    public TimePicker() {
        // Null or empty text clears the value; any other text must match HH:mm, or LocalTime.parse
        // throws DateTimeParseException.
        registerRpc((TimePickerServerRpc) time ->
                setValue(time == null || time.isEmpty() ? null : LocalTime.parse(time, TIME_FORMAT), true));
    }

    @Override
    public LocalTime getValue() {
        return value;
    }

    @Override
    protected void doSetValue(LocalTime value) {
        // Seconds and nanos are dropped so the value matches what the HH:mm state can show:
        // 10:15:42 becomes 10:15.
        this.value = value != null ? value.withSecond(0).withNano(0) : null;
        getState().time = this.value != null ? this.value.format(TIME_FORMAT) : null;
    }

    @Override
    protected TimePickerState getState() {
        return (TimePickerState) super.getState();
    }
}
