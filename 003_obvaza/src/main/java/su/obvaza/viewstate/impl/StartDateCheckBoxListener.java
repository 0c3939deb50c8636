package su.obvaza.viewstate.impl;

import com.vaadin.data.HasValue;
import com.vaadin.ui.DateField;

import java.time.LocalDate;

public class StartDateCheckBoxListener implements HasValue.ValueChangeListener<Boolean> {

    private DateField start;
    private DateField end;

    public StartDateCheckBoxListener(DateField start, DateField end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public void valueChange(HasValue.ValueChangeEvent<Boolean> event) {
        // пользователь хочет убрать дату начала из таблицы?
        if (event.getValue()) {
            start.setValue(null);
            start.setEnabled(false);
        } else {
            // пользоваться хочет вернуть дату в таблицу.
            // если он в дату окончания вствил дату..
            if (end.getValue() != null) {
                // ничего не установлено, тогда ставим дату любую не позднее окончания действия
                if (start.getValue() == null) {
                    start.setValue(end.getValue());
                }
            } else {
                // если даты начала и конца нет в поле проставим установи начало как сегодня
                if (start.getValue() == null) {
                    start.setValue(LocalDate.now());
                }
            }
            start.setEnabled(true);
        }
    }
}
