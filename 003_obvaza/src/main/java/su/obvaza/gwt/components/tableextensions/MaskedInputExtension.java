package su.obvaza.gwt.components.tableextensions;

import com.vaadin.server.AbstractClientConnector;
import com.vaadin.server.AbstractExtension;

import su.obvaza.gwt.components.tableextensions.client.MaskedInputExtensionState;

/**
 * Маска ввода для текстового поля: браузер не даёт ввести текст, не подходящий под маску
 */
public class MaskedInputExtension extends AbstractExtension {

    public MaskedInputExtension(AbstractClientConnector field, String mask) {
        getState().mask = mask;
        extend(field);
    }

    @Override
    protected MaskedInputExtensionState getState() {
        return (MaskedInputExtensionState) super.getState();
    }
}
