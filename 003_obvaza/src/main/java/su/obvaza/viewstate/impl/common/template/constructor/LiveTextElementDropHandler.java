/*
 * Reorders pills inside one CssLayout when a wrapped pill is dropped onto another pill's wrapper.
 * Drops whose source is not a WrapDragAndDropWrapper are accepted but change nothing.
 */
package su.obvaza.viewstate.impl.common.template.constructor;

import com.vaadin.event.Transferable;
import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.event.dd.DropHandler;
import com.vaadin.event.dd.DropTarget;
import com.vaadin.event.dd.acceptcriteria.AcceptAll;
import com.vaadin.event.dd.acceptcriteria.AcceptCriterion;
import com.vaadin.ui.Component;
import com.vaadin.ui.CssLayout;

import java.util.Iterator;

import su.obvaza.viewstate.impl.WrapDragAndDropWrapper;

public class LiveTextElementDropHandler implements DropHandler {

    private CssLayout cssTextLayout;

    public LiveTextElementDropHandler(CssLayout cssTextLayout) {
        this.cssTextLayout = cssTextLayout;
    }

    @Override
    public void drop(DragAndDropEvent event) {
        Transferable t = event.getTransferable();
        DropTarget target = event.getTargetDetails().getTarget();
        Component newItem = t.getSourceComponent();
        // This is the dragged inner component; its parent is the wrapper that actually gets moved.
        Component cmp = (Component) t.getData("component");
        WrapDragAndDropWrapper component = null;
        if (cmp != null){
            component = (WrapDragAndDropWrapper) cmp.getParent();
        }


        if (newItem instanceof WrapDragAndDropWrapper) {

            int index = 0;

            Iterator<Component> itr = cssTextLayout.iterator();
            Component ob = null;
            // Counts the layout's children up to and including the target, skipping the dragged
            // one; e.g. in [A,B,C,D], dragging A onto C gives 2.
            while (ob != target && itr.hasNext()) {
                ob = itr.next();
                if (ob != newItem) {
                    index++;
                }
            }

            // If the target is not among the children, or the layout is empty, there is nothing to
            // move.
            if (ob == null || ob != target) {
                return;
            }



            if (index > cssTextLayout.getComponentCount()) {
                index = cssTextLayout.getComponentCount() - 1;
            }
            if (index < 0) {
                index = 0;
            }

            int indElem = cssTextLayout.getComponentIndex(component);
            // Moving backwards places the pill before the target: dragging D onto B in [A,B,C,D]
            // gives index 2, decremented to 1, yielding [A,D,B,C]. Moving forwards lands after it,
            // so dragging A onto C gives [B,C,A,D].
            if (index < indElem) {
                index--;
            }
            if (indElem != -1) { // чтобы случайно не удалить
                cssTextLayout.removeComponent(cssTextLayout.getComponent(indElem));
                cssTextLayout.addComponent(component, index);
            }
        }
    }

    @Override
    public AcceptCriterion getAcceptCriterion() {
        return AcceptAll.get();
    }
}
