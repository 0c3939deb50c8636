package su.obvaza.gwt.components.tableextensions.client;

import com.vaadin.shared.communication.ServerRpc;

public interface TimePickerServerRpc extends ServerRpc {

    /**
     * Пользователь выбрал время (HH:mm) или очистил его (null)
     */
    void timeChanged(String time);
}
