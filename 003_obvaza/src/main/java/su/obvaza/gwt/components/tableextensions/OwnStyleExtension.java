/*
 * Server side of an extension that attaches CSS rules to one component. addOwnStyles appends text
 * to the shared ownStyles string, and the client connector rebuilds the page styles whenever that
 * state changes. Blank input is ignored and leaves the state untouched.
 */
package su.obvaza.gwt.components.tableextensions;

import com.vaadin.server.AbstractClientConnector;
import com.vaadin.server.AbstractExtension;

import org.apache.commons.lang3.StringUtils;

import su.obvaza.gwt.components.tableextensions.client.OwnStyleExtensionState;

/**
 * Собственные CSS-правила компонента, которые браузер применяет к этому компоненту
 */
public class OwnStyleExtension extends AbstractExtension {

    @Override
    public void extend(AbstractClientConnector target) {
        super.extend(target);
    }

    /**
     * Добавляет CSS-правила к уже заданным
     */
    public void addOwnStyles(String styles) {
        if (StringUtils.isBlank(styles)) {
            return;
        }
        // The read uses getState(false), so reading alone does not mark the state dirty; the write
        // through getState() does. Example: current "color: red;" plus "p {x}" gives "color:
        // red;\np {x}".
        String current = getState(false).ownStyles;
        getState().ownStyles = StringUtils.isEmpty(current) ? styles : current + "\n" + styles;
    }

    @Override
    protected OwnStyleExtensionState getState() {
        return (OwnStyleExtensionState) super.getState();
    }

    @Override
    protected OwnStyleExtensionState getState(boolean markAsDirty) {
        return (OwnStyleExtensionState) super.getState(markAsDirty);
    }
}
