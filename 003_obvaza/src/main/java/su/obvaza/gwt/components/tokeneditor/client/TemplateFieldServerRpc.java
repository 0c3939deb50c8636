/*
 * RPC from the client connector to TemplateField that carries the edited template text.
 */
package su.obvaza.gwt.components.tokeneditor.client;

import com.vaadin.shared.communication.ServerRpc;

public interface TemplateFieldServerRpc extends ServerRpc {

    /**
     * Пользователь изменил текст шаблона
     */
    void textChanged(String text);
}
