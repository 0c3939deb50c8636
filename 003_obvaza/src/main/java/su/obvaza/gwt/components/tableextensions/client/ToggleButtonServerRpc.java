package su.obvaza.gwt.components.tableextensions.client;

import com.vaadin.shared.communication.ServerRpc;

public interface ToggleButtonServerRpc extends ServerRpc {

    /**
     * Пользователь нажал или отжал кнопку
     */
    void setPressed(boolean pressed);
}
