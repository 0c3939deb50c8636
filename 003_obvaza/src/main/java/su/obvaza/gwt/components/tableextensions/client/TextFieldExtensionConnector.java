package su.obvaza.gwt.components.tableextensions.client;

import com.google.gwt.dom.client.Element;
import com.vaadin.client.ComponentConnector;
import com.vaadin.client.ServerConnector;
import com.vaadin.client.communication.RpcProxy;
import com.vaadin.client.extensions.AbstractExtensionConnector;
import com.vaadin.shared.ui.Connect;

import su.obvaza.gwt.components.tableextensions.TextFieldExtension;

/**
 * Перехватывает вставку из буфера обмена в поле и передаёт вставленный текст серверу:
 * что добавить в поле, решают обработчики вставки на сервере
 */
@Connect(TextFieldExtension.class)
public class TextFieldExtensionConnector extends AbstractExtensionConnector {

    private final TextFieldExtensionServerRpc rpc = RpcProxy.create(TextFieldExtensionServerRpc.class, this);

    @Override
    protected void extend(ServerConnector target) {
        listenPaste(((ComponentConnector) target).getWidget().getElement());
    }

    private void onPaste(String text) {
        if (text != null && !text.isEmpty()) {
            rpc.paste(text);
        }
    }

    private native void listenPaste(Element element) /*-{
        var self = this;
        element.addEventListener('paste', function (event) {
            var data = event.clipboardData || $wnd.clipboardData;
            if (!data) {
                return;
            }
            event.preventDefault();
            self.@su.obvaza.gwt.components.tableextensions.client.TextFieldExtensionConnector::onPaste(Ljava/lang/String;)(data.getData('text'));
        }, true);
    }-*/;
}
