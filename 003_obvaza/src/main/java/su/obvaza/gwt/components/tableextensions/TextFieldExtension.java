/*
 * Server side of a paste-forwarding extension. The client connector sends pasted text over
 * TextFieldExtensionServerRpc, and the lambda registered here passes it to every handler added
 * through addPasteHandler, in the order they were added.
 */
package su.obvaza.gwt.components.tableextensions;

import com.vaadin.server.AbstractClientConnector;
import com.vaadin.server.AbstractExtension;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import su.obvaza.gwt.components.tableextensions.client.TextFieldExtensionServerRpc;

/**
 * Передаёт текст, вставленный в поле из буфера обмена, обработчикам вставки
 */
public class TextFieldExtension extends AbstractExtension {

    private final List<PasteHandler> pasteHandlers = new ArrayList<>();

    public TextFieldExtension() {
        registerRpc((TextFieldExtensionServerRpc) text -> {
            // Iterates over a copy, so a handler that adds another handler during the call does
            // not cause ConcurrentModificationException; the new handler receives only later
            // pastes.
            for (PasteHandler handler : new ArrayList<>(pasteHandlers)) {
                handler.handle(text);
            }
        });
    }

    @Override
    public void extend(AbstractClientConnector target) {
        super.extend(target);
    }

    public void addPasteHandler(PasteHandler handler) {
        pasteHandlers.add(handler);
    }

    @FunctionalInterface
    public interface PasteHandler extends Serializable {
        void handle(String value);
    }
}
