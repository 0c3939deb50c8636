// Stand-in for the Clara add-on (org.vaadin.teemu.clara), written from this project's callers.
package org.vaadin.teemu.clara;

import com.vaadin.ui.Component;
import com.vaadin.ui.HasComponents;

import java.io.InputStream;

/**
 * Entry point: inflates an XML template (the dialect: elements = components from {@code urn:import:<package>},
 * attributes = setters, {@code urn:vaadin:parent} attributes = placement in the parent) and binds
 * {@code @UiField} / {@code @UiHandler} members of a controller.
 */
public final class Clara {

    private Clara() {
    }

    /**
     * Inflates a template without controller and attribute parsers.
     */
    public static Component create(InputStream xml) {
        return build().createFrom(xml);
    }

    public static ClaraBuilder build() {
        return new ClaraBuilder();
    }

    /**
     * Searches the component tree under (and including) {@code root} for the component with the given id.
     *
     * @return the component or {@code null}
     */
    public static Component findComponentById(Component root, String id) {
        if (root == null || id == null) {
            return null;
        }
        if (id.equals(root.getId())) {
            return root;
        }
        // layouts, panels and windows (content), split panels, tab sheets, custom components
        if (root instanceof HasComponents) {
            for (Component child : (HasComponents) root) {
                Component found = findComponentById(child, id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
