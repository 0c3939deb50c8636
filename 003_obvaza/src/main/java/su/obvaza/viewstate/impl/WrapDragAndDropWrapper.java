/*
 * Wraps a component for drag and drop and keeps its own reference to it, exposing it directly and
 * through the composition root.
 */
package su.obvaza.viewstate.impl;

import com.vaadin.ui.Component;
import com.vaadin.ui.DragAndDropWrapper;

public class WrapDragAndDropWrapper extends DragAndDropWrapper {
    private Component component;
    public WrapDragAndDropWrapper(Component root) {
        super(root);
        this.component = root;
    }

    public Component getElement() {
        return getCompositionRoot();
    }

    public Component getComponent() {
        return component;
    }
}
