package su.obvaza.gwt.components.tableextensions.client;

import com.vaadin.shared.communication.SharedState;

public class OwnStyleExtensionState extends SharedState {

    /**
     * CSS-правила, которые применяются к расширяемому компоненту
     */
    public String ownStyles = "";
}
