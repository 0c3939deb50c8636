package su.obvaza.gwt.components.tableextensions.client;

import com.vaadin.shared.communication.ServerRpc;

public interface TextFieldExtensionServerRpc extends ServerRpc {

    /**
     * Пользователь вставил текст из буфера обмена в поле
     */
    void paste(String text);
}
