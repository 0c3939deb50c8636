package su.obvaza.gwt.components.tableextensions.client;

import com.vaadin.shared.communication.SharedState;

public class MaskedInputExtensionState extends SharedState {

    /**
     * Маска ввода в формате jquery.inputmask, например {@code 'Regex', {regex: '^[0-9]*$'}}
     */
    public String mask;
}
