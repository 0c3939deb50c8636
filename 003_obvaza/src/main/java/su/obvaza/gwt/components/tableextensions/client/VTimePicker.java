package su.obvaza.gwt.components.tableextensions.client;

import com.google.gwt.user.client.ui.TextBox;

/**
 * Поле выбора времени суток: браузерное поле {@code <input type="time">} с оформлением текстового поля
 */
public class VTimePicker extends TextBox {

    public static final String CLASSNAME = "v-textfield";

    public VTimePicker() {
        getElement().setAttribute("type", "time");
        setStylePrimaryName(CLASSNAME);
        addStyleName("v-timepicker");
    }

    /**
     * Время в формате HH:mm, null — время не выбрано
     */
    public String getTime() {
        String value = getValue();
        if (value == null || value.isEmpty()) {
            return null;
        }
        return value.length() > 5 ? value.substring(0, 5) : value;
    }

    public void setTime(String time) {
        setValue(time != null ? time : "", false);
    }
}
